/*
 * Checks that createFrame(photo, 0, amount) returns a blurred copy of the photo at the photo's
 * size. A higher amount spreads the blur further, the source bitmap is left untouched, and a null
 * photo gives null. The photo is half black and half white, so the blur shows up as grey values on
 * the red channel.
 */
package com.weldatro.you.video.custom.picture.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameGeneratorTest {

    @Test
    public void frameIsABlurredCopyOfThePhotoAtItsSizeSofterAsTheAmountGrows() {
        // Black on the left half, white on the right: a sharp edge between x 29 and 30.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                photo.setPixel(x, y, Color.WHITE);
            }
        }
        FrameGenerator generator = new FrameGenerator();

        Bitmap light = generator.createFrame(photo, 0, 15);
        Bitmap strong = generator.createFrame(photo, 0, 100);

        assertEquals(60, light.getWidth());
        assertEquals(40, light.getHeight());
        // x 28 and x 31 lie on either side of the edge, so the blur should pull both toward grey:
        // the left reading stays above 30, the right stays below 225, and left stays darker than
        // right.
        int edgeLeft = Color.red(light.getPixel(28, 20));
        int edgeRight = Color.red(light.getPixel(31, 20));
        assertTrue(edgeLeft > 30 && edgeLeft < edgeRight && edgeRight < 225);
        // x 2 is 28 pixels from the edge. At amount 15 it stays nearly black (red below 10), while
        // at amount 100 white reaches it (red above 30), so the blur spreads further as the amount
        // grows.
        assertTrue(Color.red(light.getPixel(2, 20)) < 10);
        assertTrue(Color.red(strong.getPixel(2, 20)) > 30);
        // The source pixel next to the edge is still pure black, so the blur is written into a new
        // bitmap and not into the photo.
        assertEquals(Color.BLACK, photo.getPixel(29, 20));
        assertNull(generator.createFrame(null, 0, 15));
    }
}
