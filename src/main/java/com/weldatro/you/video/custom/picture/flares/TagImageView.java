/*
 * Reports where an ImageView actually draws its picture. It maps the drawable's intrinsic bounds
 * through the image matrix and adds padding, so callers can line overlays up with the visible
 * picture.
 */
package com.weldatro.you.video.custom.picture.flares;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells where inside it the picture is drawn.
 */
public class TagImageView extends ImageView {

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture's rectangle in this view's coordinates; empty without a picture. */
    public RectF getDrawImageRect() {
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Intrinsic size is the drawable's own size before the view's scaling.
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
            // The image matrix excludes padding; ImageView offsets by it when drawing, so it is
            // added here.
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        return rect;
    }
}
