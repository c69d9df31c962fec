// Stand-in for MediaPlayer-Extended's MediaPlayer (net.protyposis.android.mediaplayer, not served here): the
// player that the VideoView beside it plays through. It wraps android.media.MediaPlayer; its listeners, its seek
// mode and setVolume are the members the app calls.
package net.protyposis.android.mediaplayer;

public class MediaPlayer {

    /** FAST_EXACT lands on the asked frame itself, not on the sync frame before it. */
    public enum SeekMode {
        /**
         * Only FAST_EXACT exists here; the library's SeekMode offers further modes.
         */
        FAST_EXACT
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mediaPlayer);
    }

    final android.media.MediaPlayer player = new android.media.MediaPlayer();

    /** Volume of both channels, from 0 (mute) to 1. */
    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }
}
