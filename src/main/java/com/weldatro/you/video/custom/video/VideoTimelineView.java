/*
 * Reads the video's duration in setVideoPath and draws a strip of thumbnails between two trim
 * handles. The thumbnails load lazily: the first draw with a known size and duration starts a
 * background task, and its result is kept only if it is still the current task. Handle positions
 * are fractions of the strip width. Touches map x back to a fraction, clamp it against the other
 * handle and report it in milliseconds. reset clears all of this and runs before each new path.
 */
package com.weldatro.you.video.custom.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldatro.you.video.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of frames from a video with two trim handles. The handles stand at fractions 0..1 of
 * the video's length; dragging one tells the listener which handle moved and its place in ms.
 */
public class VideoTimelineView extends View {
    /**
     * The smallest distance between the handles as a fraction: 2 percent, or 200 ms of a 10000 ms
     * video.
     */
    private static final float MIN_GAP = 0.02f;

    public interface OnProgressChangeListener {
        void onProgressChanged(boolean leftProgressChanged, long progress);
    }

    private final Paint paint = new Paint();
    private final Rect rect = new Rect();
    /**
     * Width in pixels of each handle, drawn outside the strip at either end; the strip is inset by
     * this width on both sides.
     */
    private final int handleWidth;
    private String videoPath;
    private long videoLength;
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    /** 1 while the left handle is dragged, 2 for the right one, 0 otherwise. */
    private int dragging;
    private List<Bitmap> frames;
    /**
     * Non-null from the start of loading until reset, which also keeps onDraw from starting a
     * second load.
     */
    private AsyncTask<Integer, Void, List<Bitmap>> frameTask;
    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = DimensionUtils.dpToPx(context, 12);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /** The video's length in ms, 0 when it cannot be read. */
    public long getVideoLength() {
        return videoLength;
    }

    public void reset() {
        if (frameTask != null) {
            // Cancelling without interrupting lets the loop stop at its next isCancelled check; a
            // result that still arrives is dropped in onPostExecute, because frameTask no longer
            // points at that task.
            frameTask.cancel(false);
            frameTask = null;
        }
        videoPath = null;
        videoLength = 0;
        frames = null;
        leftProgress = 0f;
        rightProgress = 1f;
        invalidate();
    }

    public void setVideoPath(String path) {
        reset();
        videoPath = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration makes parseLong throw, which lands in the catch just like a bad
            // path and leaves the length at 0.
            videoLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            videoLength = 0;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Any failure while releasing is ignored, so it cannot replace the result already
            // read.
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 56 dp plus vertical padding; resolveSize lets an exact or smaller parent height
        // win.
        int height = DimensionUtils.dpToPx(getContext(), 56) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private int stripStart() {
        return getPaddingLeft() + handleWidth;
    }

    private int stripWidth() {
        // Never below 1, so fractions can be divided by it before layout gives the view a width.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth);
    }

    private int xOf(float progress) {
        // For example, with no padding, 36 px handles and a width of 1000, the strip starts at 36
        // and is 928 px wide, so progress 0.5 sits at x = 36 + 464 = 500.
        return stripStart() + Math.round(progress * stripWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int start = stripStart();
        int end = start + stripWidth();
        int frameSize = bottom - top;
        // Loads once per video: existing frames or a running task block a repeat, and a length or
        // size of 0 skips loading.
        if (frames == null && frameTask == null && videoPath != null && videoLength > 0 && frameSize > 0) {
            // Square thumbnails as tall as the strip, enough to cover it: a 928 px strip with 56
            // px frames gives (928 + 55) / 56 = 17.
            loadFrames((stripWidth() + frameSize - 1) / frameSize, frameSize);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(start, top, end, bottom, paint);
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                if (frames.get(i) != null) {
                    // The last cell is cut short at the strip end, and the bitmap is scaled into
                    // whatever width remains.
                    rect.set(start + i * frameSize, top, Math.min(end, start + (i + 1) * frameSize), bottom);
                    canvas.drawBitmap(frames.get(i), null, rect, null);
                }
            }
        }
        int left = xOf(leftProgress);
        int right = xOf(rightProgress);
        // Translucent black dims the parts trimmed away on both sides.
        paint.setColor(0x99000000);
        canvas.drawRect(start, top, left, bottom, paint);
        canvas.drawRect(right, top, end, bottom, paint);
        paint.setColor(0xFFFFC107);
        // Each handle sits outside the kept range, the left one ending at left and the right one
        // starting at right; lines along the top and bottom join them.
        canvas.drawRect(left - handleWidth, top, left, bottom, paint);
        canvas.drawRect(right, top, right + handleWidth, bottom, paint);
        int line = Math.max(1, handleWidth / 4);
        canvas.drawRect(left, top, right, top + line, paint);
        canvas.drawRect(left, bottom - line, right, bottom, paint);
    }

    /** Reads count frames spread over the video, scaled to size x size, off the UI thread. */
    private void loadFrames(final int count, final int size) {
        // The path and length are copied so that the background work does not see a later reset.
        final String path = videoPath;
        final long length = videoLength;
        frameTask = new AsyncTask<Integer, Void, List<Bitmap>>() {
            @Override
            protected List<Bitmap> doInBackground(Integer... params) {
                List<Bitmap> result = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        // Frames are spaced evenly from the start, in microseconds: 6000 ms over 6
                        // frames gives 0, 1000000 and so on up to 5000000 us.
                        long timeUs = length * 1000 * i / count;
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // A frame that cannot be decoded is kept as a null entry, so the indices
                        // still match strip positions; onDraw skips these entries.
                        result.add(frame == null ? null : Bitmap.createScaledBitmap(frame, size, size, true));
                    }
                } catch (RuntimeException e) {
                    // frames that cannot be read stay blank
                } finally {
                    release(retriever);
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Bitmap> result) {
                // Only the latest task may publish, so frames from a reset or replaced video are
                // dropped.
                if (frameTask == this) {
                    frames = result;
                    invalidate();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Distances to the centre of each handle: the left handle is drawn to the left of
                // its position and the right one to the right of it.
                float toLeft = Math.abs(x - (xOf(leftProgress) - handleWidth / 2f));
                float toRight = Math.abs(x - (xOf(rightProgress) + handleWidth / 2f));
                float slop = handleWidth * 2;
                // Within twice the handle width of either handle, the nearer handle is picked, the
                // left one on a tie; farther away nothing is dragged and the touch is not
                // consumed.
                dragging = Math.min(toLeft, toRight) > slop ? 0 : toLeft <= toRight ? 1 : 2;
                if (dragging != 0 && getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once a handle is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    return false;
                }
                // A position beyond the strip gives a fraction below 0 or above 1, which the
                // clamps below bring back into range.
                float progress = (x - stripStart()) / stripWidth();
                if (dragging == 1) {
                    // Clamped to 0 and to MIN_GAP before the right handle, so the handles never
                    // cross.
                    leftProgress = Math.max(0f, Math.min(progress, rightProgress - MIN_GAP));
                    progress = leftProgress;
                } else {
                    rightProgress = Math.min(1f, Math.max(progress, leftProgress + MIN_GAP));
                    progress = rightProgress;
                }
                if (listener != null) {
                    // For example, the right handle at 0.75 of an 8000 ms video reports false and
                    // 6000.
                    listener.onProgressChanged(dragging == 1, (long) (progress * videoLength));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports whether this view owned the gesture, then clears the drag.
                boolean handled = dragging != 0;
                dragging = 0;
                return handled;
        }
        return false;
    }
}
