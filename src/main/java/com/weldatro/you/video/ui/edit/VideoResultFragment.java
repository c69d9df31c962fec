/*
 * Previews a source video at an adjustable playback speed, with an optional separate music track,
 * and then saves the combined result. setupPlayer wires the video view and a time bar whose scale
 * is divided by the speed, and setupControls wires the play button and the speed bar; both run in
 * onViewCreated after inflation. Picking music opens another screen; the returned track is cut to
 * the chosen range with FFmpeg on a worker thread and played through a looping MediaPlayer while
 * the video is muted. Saving passes the music path, speed and source path to VideoProcessor and,
 * on success, swaps in SavedVideoFragment.
 */
package com.weldatro.you.video.ui.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrono.ffmpeg.wrapper.FFmpegWrapper;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.video.VideoFunActivity;
import com.weldatro.you.video.custom.video.MyVideoView;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DebugLog;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.FileUtils;
import com.weldatro.you.video.util.ShareUtils;
import com.weldatro.you.video.util.VideoProcessor;

public class VideoResultFragment extends BaseAlertFragment implements View.OnClickListener, VideoProcessor.SpeedCallback {
    private static final String TAG = VideoResultFragment.class.getSimpleName();
    /**
     * Key in the arguments bundle, not the saved state, under which onPause stores the video
     * position in ms; onStart, onPrepared and cutAndLoadMusic read it back, defaulting to 0.
     */
    private static final String CURRENT_POS_KEY = "current_pos";
    private MyVideoView videoView = null;
    AppCompatSeekBar timeSeekBar;
    /**
     * Speed multiplier shared by the time bar scaling, the player and the save call; it is set
     * from the speed bar through progressToSpeed.
     */
    private float playbackSpeed = 1.0f;
    private MediaPlayer audioPlayer;
    AppCompatImageView playButton;
    TextView speedText;
    AppCompatSeekBar speedSeekBar;
    /**
     * Polls once a second while playing: onPlay posts it, and onPause and onCompletion remove it.
     * The position is divided by the speed to fit the scaled bar, so 4000 ms at 2.0x gives
     * progress 2000.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            timeSeekBar.setProgress((int) (videoView.getCurrentPosition() / playbackSpeed));
            timeSeekBar.postDelayed(progressUpdater, 1000);
        }
    };
    /**
     * Extras returned by the music picker; null means no music. The start and end times in ms, the
     * picker id under id_music_sql, and music_path are read from it, and cutAndLoadMusic
     * overwrites music_path with the cut file.
     */
    private Bundle musicBundle;
    private WaitFragment waitFragment;
    SavingFragment savingFragment;
    private Handler handler = new Handler();
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(tickRunnable, 1000);
        }
    };
    private Runnable audioSyncRunnable = new Runnable() {
        @Override
        public void run() {
            audioPlayer.seekTo(getAudioStart());
            if (videoView.isPlaying()) {
                handler.postDelayed(audioSyncRunnable, getAudioEnd() - getAudioStart());
            }
        }
    };
    private boolean completed = false;

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + savedInstanceState);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.main_editor_layout, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        setupPlayer();
        setupControls();
        setupToolbar();
    }

    private void setupToolbar() {
        VideoFunActivity activity = (VideoFunActivity) getActivity();
        activity.getSupportActionBar().show();
        Toolbar toolbar = activity.getToolbar();
        toolbar.setTitle(R.string.editor);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arguments survive stop and start, so returning to the fragment resumes at the position
        // saved in onPause.
        int currentPos = getArguments().getInt(CURRENT_POS_KEY, 0);
        videoView.seekTo(currentPos);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Writing into the Bundle that getArguments() returns keeps the position for onStart and
        // onPrepared without any onSaveInstanceState handling.
        getArguments().putInt(CURRENT_POS_KEY, videoView.getCurrentPosition());
    }

    private void setupPlayer() {
        if (waitFragment == null) {
            waitFragment = new WaitFragment();
        }
        // The wait dialog stays up until the video is prepared; cutAndLoadMusic reuses the same
        // instance.
        waitFragment.show(getActivity().getSupportFragmentManager(), null);

        timeSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.time_seekbar);
        videoView = (MyVideoView) getView().findViewById(R.id.surface_view);
        // The source path comes from the arguments under bundle_path_path; the save action reads
        // the same key.
        String path = getArguments().getString("bundle_path_path");
        videoView.setVideoURI(Uri.parse(path));
        // Player controls stay disabled until onPrepared enables them again.
        videoView.setDisableControllerBtn(true);

        videoView.setOnPreparedListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                Log.d(TAG, "onPrepare");

                if(waitFragment.isShowing()) waitFragment.dismissAllowingStateLoss();
                videoView.setDisableControllerBtn(false);
                videoView.setSeekMode(net.protyposis.android.mediaplayer.MediaPlayer.SeekMode.FAST_EXACT);
                // When music was chosen before preparation, the video's own sound is muted so only
                // the separate track is heard.
                if (musicBundle != null) {
                    videoView.getMediaPlayer().setVolume(0);
                }
                // This unscaled max is replaced a few lines later by setSpeedFromProgress, which
                // divides it by the current speed.
                timeSeekBar.setMax(videoView.getDuration());
                timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags seek. setProgress calls from progressUpdater must not seek
                        // back into the player. The bar runs on the speed-scaled timeline.
                        if (fromUser) {
                            // For example, dragging to progress 2000 at 2.0x seeks the video to
                            // 4000 ms.
                            videoView.seekTo((int) (progress * playbackSpeed));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Both players are paused while the user drags; onStopTrackingTouch
                        // restarts only the video.
                        if (audioPlayer != null && audioPlayer.isPlaying())
                            audioPlayer.pause();
                        if (videoView.isPlaying())
                            videoView.pause();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        videoView.start();
                    }
                });
                videoView.seekTo(getArguments().getInt(CURRENT_POS_KEY, 0));
                // Applies whatever speed the bar already shows, so a speed picked before
                // preparation takes effect and the time bar gets its scaled max.
                setSpeedFromProgress(speedSeekBar.getProgress());

            }
        });

        videoView.setMediaListener(new MyVideoView.MediaListener() {
            @Override
            public void onPlay() {
                Log.d(TAG, "AAAAAAAAAAAAAAAAAAAAA");
                if (audioPlayer != null) {
                    // The audio player is driven only from these video callbacks, so starting,
                    // pausing and seeking the video carry over to the music.
                    audioPlayer.start();
                }
                playButton.setImageResource(R.drawable.ic_pause_white_24dp);
                timeSeekBar.postDelayed(progressUpdater, 1000);
                completed = false;
            }

            @Override
            public void onPause() {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    handler.removeCallbacks(audioSyncRunnable);
                }
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                timeSeekBar.removeCallbacks(progressUpdater);
            }

            @Override
            public void onSeek(long ms) {
                Log.d(TAG, "onSeek");
                if (audioPlayer != null) {
                    // The music position wraps around its length, so a video at 25000 ms with a
                    // 10000 ms track seeks the music to 5000.
                    audioPlayer.seekTo((int) (ms % audioPlayer.getDuration()));
                }
            }
        });
        videoView.setOnCompletionListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                Log.d(TAG, "onCompletion video view");
                completed = true;
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
                timeSeekBar.removeCallbacks(progressUpdater);
                // Fills the bar, because the scaled duration equals the max that updateTimeSeekBar
                // set.
                timeSeekBar.setProgress((int) (videoView.getDuration() / playbackSpeed));
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        });
    }

    private void setupControls() {
        assert getView() != null; // Please get view when you using
        getView().findViewById(R.id.add_music_btn).setOnClickListener(this);
        playButton = (AppCompatImageView) getView().findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        speedText = (TextView) getView().findViewById(R.id.speed_tv);
        speedSeekBar = (AppCompatSeekBar) getView().findViewById(R.id.speed_seekbar);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls, including the one inside setSpeedFromProgress,
                // report fromUser as false and are ignored.
                if (fromUser) {
                    setSpeedFromProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setSpeedFromProgress(int progress) {
        Log.d(TAG, "invalidate progress");
        // Maps the bar step to a speed, then updates the bar, the label, the player and the time
        // bar in that order; without a video view, only the bar and the label change.
        playbackSpeed = progressToSpeed(progress);
        speedSeekBar.setProgress(progress);
        speedText.setText(playbackSpeed + "x");
        if (videoView != null) {
            videoView.setPlaybackSpeed(playbackSpeed);
            updateTimeSeekBar(playbackSpeed);
        }
    }

    private void applySpeed(float speed) {
        Log.d(TAG, "invalidate Speed");
        playbackSpeed = speed;
        // Maps speed back to a step as max * speed / 2; with a max of 8, speed 1.0 gives progress
        // 4.
        speedSeekBar.setProgress((int) (speedSeekBar.getMax() * playbackSpeed / 2));
        speedText.setText(playbackSpeed + "x");
        if (videoView != null) {
            videoView.setPlaybackSpeed(playbackSpeed);
            updateTimeSeekBar(playbackSpeed);
        }
    }

    private void updateTimeSeekBar(float playbackSpeed) {
        // Both the max and the position are divided by the speed, so the bar's length is the
        // playing time at that speed: a 10000 ms video at 2.0x gives max 5000.
        timeSeekBar.setMax((int) (videoView.getDuration() / playbackSpeed));
        timeSeekBar.setProgress((int) (videoView.getCurrentPosition() / playbackSpeed));
    }

    private float progressToSpeed(int progress) {
        // Each step adds a quarter of normal speed, starting at 0.25x: progress 0 gives 0.25x, 3
        // gives 1.0x and 7 gives 2.0x.
        return 0.25f * progress + 0.25f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_music_btn:
                Intent intent = new Intent(getContext(), VideoFunActivity.class);
                // Passes 3 under fragment_video and the current music id, or -1 when none is set;
                // request code 223 is matched again in onActivityResult.
                intent.putExtra("fragment_video", 3);
                intent.putExtra("id_music_sql", musicBundle != null ? musicBundle.getInt("id_music_sql", -1) : -1);
                startActivityForResult(intent, 223);
                break;
            case R.id.play_btn:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The music screen has three outcomes: OK brings new extras and triggers the cut, CANCELED
        // keeps everything as it is, and RESULT_FIRST_USER removes the music and releases its
        // player.
        if (requestCode == 223) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onResultMusic OK");
                musicBundle = data.getExtras();
                cutAndLoadMusic();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "onResultMusic CANCEL -- do nothing");
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Log.d(TAG, "onResultMusic remove music");
                musicBundle = null;
                releaseAudioPlayer();
            } 
        }
    }

    private void cutAndLoadMusic() {
        // The old player is released first, so a failed cut leaves audioPlayer null and
        // onPostExecute reports it.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        waitFragment.show(getActivity().getSupportFragmentManager(), null);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The file name in the cache directory is fixed apart from the source extension,
                // so each new pick overwrites the previous cut.
                String newAudioPath = getContext().getCacheDir() + "/au_tmp."
                        + FileUtils.getFileExtension(getMusicPath());
                // Times are kept in ms but passed to cutMediaFile as rounded whole seconds: a
                // start of 1500 ms becomes 2 and an end of 12400 ms becomes 12.
                int code = FFmpegWrapper.cutMediaFile(getMusicPath(), newAudioPath,
                        Math.round(getAudioStart() / 1000f), Math.round(getAudioEnd() / 1000f));
                if (code == 0) {
                    DebugLog.logWithTag(TAG, "music path temp = " + newAudioPath);
                    // From here on getMusicPath returns the cut file, and that is the path the
                    // save action hands to VideoProcessor.
                    musicBundle.putString("music_path", newAudioPath);
                    DebugLog.logWithTag(TAG, "create audio player");                    
                    try {
                        audioPlayer = new MediaPlayer();
                        audioPlayer.setDataSource(newAudioPath);
                        audioPlayer.prepare();
                        // Restarting on completion makes the cut track loop for as long as the
                        // video plays.
                        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                audioPlayer.start();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null player or a duration of zero or less counts as a failed load: the user
                // gets a toast and the player is released, while musicBundle keeps the new extras.
                if (audioPlayer == null || audioPlayer.getDuration() <= 0) {
                    Toast.makeText(getContext(), R.string.wrong_audio, Toast.LENGTH_LONG).show();
                    releaseAudioPlayer();
                }
                waitFragment.dismissAllowingStateLoss();
                if (audioPlayer != null) {
                    // Aligns the music with the position saved at the last onPause, which ran when
                    // the picker screen was opened.
                    audioPlayer.seekTo(getArguments().getInt(CURRENT_POS_KEY));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void releaseAudioPlayer() {
        if (audioPlayer != null) {
            DebugLog.logWithTag(TAG, "release audio player");            
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.editor_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                if (savingFragment == null) {
                    savingFragment = new SavingFragment();
                }
                savingFragment.show(getActivity().getSupportFragmentManager(), null);
                // The music path is null when no music was chosen. VideoProcessor reports back
                // through onSuccess or onError on this fragment.
                VideoProcessor.processVideo(getContext(), getMusicPath(),
                        playbackSpeed,
                        getArguments().getString("bundle_path_path"),
                        DurationFormatter.getOutputDirectory(getContext()), this);
                break;
            case R.id.action_gift:
                ShareUtils.rateApp(getActivity());
                break;
        }
        // Returning false lets normal menu processing continue after these actions.
        return false;
    }

    @Override
    public void onSuccess(String path, int videoId) {
        Log.d(TAG, "onSaveSuccess");
        if (savingFragment != null) {
            savingFragment.dismissAllowingStateLoss();
        }
        SavedVideoFragment fragment = new SavedVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_path_path", path);
        bundle.putInt("video_id", videoId);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the swap go through even if the callback arrives after the
        // activity has saved its state, where commit would throw.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onError() {
        DebugLog.logWithTag(TAG, "onSaveFailure");
        if (savingFragment != null) {
            savingFragment.dismissAllowingStateLoss();
        }
        DurationFormatter.showErrorDialog(getContext(), R.string.error, R.string.error_message_merge,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the error dialog leaves the editor through the activity's
                        // back handling.
                        getActivity().onBackPressed();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the music player and removes any pending sync callback so neither outlives the
        // fragment.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(audioSyncRunnable);
        }
    }

    private int getAudioStart() {
        // Times are in ms from the picker; the result is -1 when no music is set, and getInt gives
        // 0 if the key is missing.
        return musicBundle != null ? musicBundle.getInt("start_audio_time") : -1;
    }

    private int getAudioEnd() {
        return musicBundle != null ? musicBundle.getInt("end_audio_time") : -1;
    }

    private String getMusicPath() {
        return musicBundle != null ? musicBundle.getString("music_path", null) : null;
    }

    public void confirmExit() {
        // Asks before leaving: OK finishes the whole activity, and Cancel only closes the dialog.
        new AlertDialog.Builder(getContext()).setTitle(R.string.warning).setMessage(R.string.warning_main_editor_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
