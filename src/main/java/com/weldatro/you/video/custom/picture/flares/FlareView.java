/*
 * A transparent overlay that paints the current flare's parts in list order. The light sits at a
 * quarter of the view's width and height. setFlareGroup and setGroupAlpha redraw it, and
 * getFlareBitmap renders the same drawing into a new bitmap at view size for saving. Size changes
 * are forwarded to an optional listener so the owner can react to layout.
 */
package com.weldatro.you.video.custom.picture.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * The flare layer laid over the picture: draws the chosen flare, with its light in the upper left quarter,
 * at the chosen opacity (0..100).
 */
public class FlareView extends View {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSizeChangedListener sizeChangedListener;
    private List<FlareGroup.Part> group;
    /**
     * Opacity passed to every Part, 0 to 100; 100 keeps each disc's own alpha.
     */
    private int groupAlpha = 100;

    public FlareView(Context context) {
        super(context);
    }

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setFlareGroup(List<FlareGroup.Part> group) {
        this.group = group;
        invalidate();
    }

    public void setGroupAlpha(int alpha) {
        groupAlpha = alpha;
        invalidate();
    }

    /** The flare layer at this view's size on a transparent ground; null before a flare is chosen or laid out. */
    public Bitmap getFlareBitmap() {
        // Null if no flare is chosen or the view has not been laid out; Bitmap.createBitmap
        // rejects a zero size.
        if (group == null || getWidth() == 0 || getHeight() == 0) return null;
        // ARGB_8888 starts fully transparent, so only the discs carry colour; the caller owns the
        // result.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawFlare(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fires after the framework records the new size.
        if (sizeChangedListener != null) sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (group != null) drawFlare(canvas);
    }

    private void drawFlare(Canvas canvas) {
        for (FlareGroup.Part part : group) {
            // Example for 800x600: light at (200, 150), centre at (400, 300); a part at position 2
            // sits at (600, 450).
            part.draw(canvas, paint, getWidth() / 4f, getHeight() / 4f, getWidth(), getHeight(), groupAlpha);
        }
    }
}
