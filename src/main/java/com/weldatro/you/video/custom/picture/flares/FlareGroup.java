/*
 * A lens flare as a list of Part discs. Each Part knows its colour, its place along the line from
 * the light source to the picture's centre, and its size, and draws itself given the light
 * position, the area and an overall opacity. FlareView walks the list in order, so later discs
 * paint over earlier ones.
 */
package com.weldatro.you.video.custom.picture.flares;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * A lens flare: translucent discs along the line from the light through the picture's centre.
 */
public class FlareGroup extends Flare {

    /**
     * One disc: its colour (with its own alpha), its place on the line (0 at the light, 1 at the centre) and
     * its radius as a fraction of the picture's shorter side.
     */
    public static class Part {
        private final int color;
        private final float position;
        private final float radius;

        public Part(int color, float position, float radius) {
            this.color = color;
            this.position = position;
            this.radius = radius;
        }

        /** Draws the disc in a w x h area with the light at (lightX, lightY), at opacity 0..100. */
        public void draw(Canvas canvas, Paint paint, float lightX, float lightY, int w, int h, int opacity) {
            // setColor also sets alpha, so it must come before setAlpha. Otherwise the scaled
            // alpha would be overwritten.
            paint.setColor(color);
            // The disc's own alpha is scaled by opacity; for example alpha 176 at opacity 50 gives
            // 88.
            paint.setAlpha(Math.round(Color.alpha(color) * opacity / 100f));
            // Linear interpolation from the light toward the centre. Positions above 1 run past
            // the centre, and 2 lands on the light's mirror point across it.
            canvas.drawCircle(lightX + (w / 2f - lightX) * position, lightY + (h / 2f - lightY) * position,
                    radius * Math.min(w, h), paint);
        }
    }

    /**
     * Kept as passed in and returned as is by getGroup; callers share the same list.
     */
    private final List<Part> group;

    public FlareGroup(List<Part> group) {
        this.group = group;
    }

    public List<Part> getGroup() {
        return group;
    }
}
