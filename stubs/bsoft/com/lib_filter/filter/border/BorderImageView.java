// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): an ImageView that marks itself
// chosen with a border of the given colour, drawn as the mask picture tinted in that colour when a mask is
// set, else as a line of the given width in dp.
package bsoft.com.lib_filter.filter.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBorder;
    private float borderWidth = 1;
    private boolean useMask;
    private Bitmap mask;

    public BorderImageView(Context context) {
        super(context);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderColor(int color) {
        paint.setColor(color);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setMask(boolean useMask, Bitmap mask) {
        this.useMask = useMask;
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBorder) return;
        if (useMask && mask != null) {
            canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        } else {
            float width = borderWidth * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            canvas.drawRect(width / 2, width / 2, getWidth() - width / 2, getHeight() - width / 2, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
