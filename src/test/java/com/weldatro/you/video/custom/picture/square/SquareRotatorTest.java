/*
 * Checks how SquareRotator measures a two-finger twist. The second finger going down fixes a
 * reference line from finger 0 to finger 1. Each later move reports, through the listener, the
 * counter-clockwise turn of the current line against that reference as seen on screen. Lifting the
 * second finger resets the angle to 0, and moves made without a fresh pointer-down report nothing.
 */
package com.weldatro.you.video.custom.picture.square;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SquareRotatorTest {

    /** A two-finger event with the fingers at (x0, y0) and (x1, y1). */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        // Both event times are 0, and the trailing arguments give meta state 0, button state 0, x
        // and y precision 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void angleIsTheCounterClockwiseTurnOfTheFingersSinceTheSecondWentDown() {
        final List<Float> angles = new ArrayList<>();
        SquareRotator rotator = new SquareRotator(new SquareRotator.RotateListener() {
            @Override
            public void onRotate(SquareRotator r) {
                angles.add(r.getAngle());
            }
        });
        // The pointer index 1 shifted into the action marks the second finger's down, which sets
        // the reference line.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        rotator.onTouch(twoFingers(secondDown, 100, 100, 200, 200));
        // The line from the first finger to the second turns from down-right to up-right.
        rotator.onTouch(twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 0));
        // Left of the first finger: 225 degrees counter-clockwise reads as the shorter 135 clockwise.
        rotator.onTouch(twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 0, 100));

        assertEquals(2, angles.size());
        // Screen y grows downward, so (100,100) is down-right and (100,-100) is up-right: a
        // quarter turn counter-clockwise on screen, reported as 90.
        assertEquals(90f, angles.get(0), 0.01f);
        // The listener fired only for the two moves, not for the pointer-down, and the second
        // reading is folded to the shorter turn in the opposite direction.
        assertEquals(-135f, angles.get(1), 0.01f);

        rotator.onTouch(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 0, 100));
        // The second finger going up resets the angle to 0.
        assertEquals(0f, rotator.getAngle(), 0f);
        rotator.onTouch(twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 200));
        // With no new pointer-down, the next two-finger move produces no callback.
        assertEquals(2, angles.size());
    }
}
