// Stand-in for MediaPlayer-Extended's VideoView (net.protyposis.android.mediaplayer, not served here): a
// SurfaceView that plays a Uri through android.media.MediaPlayer, fitted to the video's aspect ratio, at the asked
// playback speed (PlaybackParams, applied while it plays) and seek mode (FAST_EXACT seeks to the exact frame).
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "VideoView";

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.SeekMode seekMode;
    private float playbackSpeed = 1f;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Opens the video and prepares it; the OnPreparedListener is told when it can play. */
    public void setVideoURI(Uri uri) {
        release();
        mediaPlayer = new MediaPlayer();
        android.media.MediaPlayer player = mediaPlayer.player;
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                requestLayout();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mediaPlayer);
                }
            }
        });
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + uri, e);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setSeekMode(MediaPlayer.SeekMode seekMode) {
        this.seekMode = seekMode;
    }

    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void start() {
        // A start before preparation is dropped, not remembered until the video is ready as the
        // library's VideoView does.
        if (prepared) {
            mediaPlayer.player.start();
            applySpeed();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.player.pause();
        }
    }

    public void seekTo(int msec) {
        // A seek before preparation is likewise dropped, not kept for when preparing ends.
        if (!prepared) {
            return;
        }
        // Below API 26, FAST_EXACT falls back to a plain seekTo, which lands on a sync frame,
        // whereas the library seeks to the exact frame on every level.
        if (seekMode == MediaPlayer.SeekMode.FAST_EXACT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.player.seekTo(msec, android.media.MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.player.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.player.getCurrentPosition() : 0;
    }

    private void applySpeed() {
        // Below API 23 the speed is silently ignored, whereas the library changes playback speed
        // there too through its own decoding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.player.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.player.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (prepared) {
            int videoWidth = mediaPlayer.player.getVideoWidth();
            int videoHeight = mediaPlayer.player.getVideoHeight();
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else {
                    width = height * videoWidth / videoHeight;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.player.setDisplay(null);
        }
    }
}
