/*
 * Tracks a two-finger turn from the touch events passed to onTouch. When the second finger goes
 * down, the starting line angle is recorded. Each later move computes the turn since then and
 * calls the listener, which reads it with getAngle. Any finger going up, or a cancel, ends the
 * turn and zeroes the angle.
 */
package com.weldatro.you.video.custom.picture.square;

import android.view.MotionEvent;

/**
 * Two-finger rotation: the angle, in degrees and counter-clockwise positive on screen, by which
 * the line between the first two fingers has turned since the second finger went down.
 */
public class SquareRotator {
    private final RotateListener listener;
    /**
     * True from the second finger down until the next finger up or cancel; moves are reported only
     * while it is set.
     */
    private boolean rotating;
    private float startAngle;
    private float angle;

    public SquareRotator(RotateListener listener) {
        this.listener = listener;
    }

    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The pointer count includes the finger just pressed, so only the second
                    // finger starts a turn, and a third finger leaves the start angle as it is.
                    startAngle = lineAngle(event);
                    angle = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // For example, a start of 170 and a line now at -170 gives -340, which the
                    // fold below turns into 20.
                    angle = lineAngle(event) - startAngle;
                    // The turn is kept within -180..180, so crossing the atan2 seam does not jump
                    // by a full turn.
                    if (angle > 180) angle -= 360;
                    if (angle < -180) angle += 360;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                angle = 0;
                break;
        }
        // The result tells the caller whether a turn is under way after this event.
        return rotating;
    }

    public float getAngle() {
        return angle;
    }

    private static float lineAngle(MotionEvent event) {
        // Screen y grows downward, so it is negated to count counter-clockwise turns as positive.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
    }

    public interface RotateListener {
        void onRotate(SquareRotator rotator);
    }
}
