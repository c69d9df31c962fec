/*
 * Lets the user pick a time range of a video on a timeline and hands that range to
 * VideoProcessor.reverseVideo, then swaps in VideoResultFragment with the output. The video Uri
 * lives in the "video_uri" argument. setupVideo reads it into videoView and controllerView, and
 * setupTimeline builds the timeline from the same Uri, so setupVideo has to run first. The reverse
 * button stops playback, shows a SavingFragment and starts processing with this fragment as the
 * callback; onSuccess or onError dismisses that dialog and moves on. A gallery pick replaces the
 * argument and rebuilds both views.
 */
package com.weldatro.you.video.ui.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.activities.video.VideoFunActivity;
import com.weldatro.you.video.custom.video.MyVideoView_Old;
import com.weldatro.you.video.custom.video.VideoControllerView;
import com.weldatro.you.video.custom.video.VideoTimelineView;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DimensionUtils;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.FileUtils;
import com.weldatro.you.video.util.PreferenceUtils;
import com.weldatro.you.video.util.VideoProcessor;

public class ReverseVideoFragment extends BaseAlertFragment implements View.OnClickListener, VideoProcessor.ReverseCallback, Runnable {
    private static final String TAG = ReverseVideoFragment.class.getSimpleName();
    /**
     * Source video: set from the "video_uri" argument in setupVideo and replaced by a gallery pick
     * in onActivityResult.
     */
    Uri videoUri;
    /**
     * Created on the first reverse tap and reused on later taps; onSuccess and onError dismiss it.
     */
    SavingFragment progressDialog;
    MyVideoView_Old videoView;
    VideoTimelineView timelineView;
    /**
     * Its checked state at the moment of the reverse tap decides whether reverseVideo keeps the
     * audio track.
     */
    SwitchCompat keepAudioSwitch;
    private VideoControllerView controllerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the gallery and edit actions appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onBackPressed() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_processing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupVideo sets videoUri, which setupTimeline then passes to the timeline, so on first
        // creation swapping these two calls would hand the timeline an unset Uri.
        setupVideo();
        setupToolbar();
        setupButtons();
        setupTimeline();
    }

    private void setupToolbar() {
        // The cast means this fragment must be hosted by VideoFunActivity. Its toolbar gets the
        // title and back arrow, and from Lollipop on a 4 dp elevation.
        final VideoFunActivity activity = (VideoFunActivity) getActivity();
        Toolbar toolbar = activity.getToolbar();
        toolbar.setTitle(R.string.reverse);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(DimensionUtils.dpToPx(getActivity(), 4));
        }
    }

    private void setupTimeline() {
        timelineView = (VideoTimelineView) getView().findViewById(R.id.video_timeline);
        // Clearing earlier state matters when onActivityResult calls this method again for a newly
        // picked video.
        timelineView.reset();
        timelineView.setVideoPath(FileUtils.getPath(getContext(), videoUri));
        timelineView.setOnProgressChangeListener(new VideoTimelineView.OnProgressChangeListener() {

            @Override
            public void onProgressChanged(boolean leftProgressChanged, long progress) {
                // A playing video is paused before the seek, and updatePlayState keeps the
                // controller's play/pause state in step with the player.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    controllerView.updatePlayState();
                }
                // The listener's long progress is cast to int and passed straight to seekTo.
                videoView.seekTo((int) progress);
            }

        });
    }

    private void setupButtons() {
        getView().findViewById(R.id.reverse_btn).setOnClickListener(this);
        getView().findViewById(R.id.cancel_btn).setOnClickListener(this);
        keepAudioSwitch = (SwitchCompat) getView().findViewById(R.id.keep_switch);
    }

    private void setupVideo() {
        videoView = (MyVideoView_Old) getView().findViewById(R.id.video_view);
        // Re-read on every call, so after a gallery pick the Uri stored in onActivityResult is
        // the one loaded.
        videoUri = getArguments().getParcelable("video_uri");
        // The same foreground_video view is set as the dependent view here and becomes
        // controllerView below, so both are tied to this one player.
        videoView.setDependentView(getView().findViewById(R.id.foreground_video));
        videoView.setVideoPath(FileUtils.getPath(getContext(), videoUri));
        videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onVideoStart() {
                Log.d("zzzzzzzzzzzz ", "onStart video");
            }

            @Override
            public void onVideoPause() {
                Log.d("zzzzzzzzzzzz ", "onPause video");
            }

            @Override
            public void onProgress(long position) {
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Show the first frame without playing
                videoView.setHandleListener(false);
                videoView.start();
                videoView.pause();
                videoView.setHandleListener(true);
            }
        });

        controllerView = (VideoControllerView) getView().findViewById(R.id.foreground_video);
        controllerView.setViewVideoView(videoView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reverse_btn:
                // Playback is stopped rather than paused, and nothing in this fragment restarts it
                // once a reverse has begun.
                if (videoView != null) {
                    videoView.stopPlayback();
                }

                // Applied on every tap, ahead of the reverseVideo call that follows.
                ReverseConfig.applyFfmpegProfile(getContext());

                if (progressDialog == null)
                    progressDialog = new SavingFragment();
                progressDialog.show(getActivity().getSupportFragmentManager(), null);

                // Each bound is progress times video length divided by 1000, rounded. With left
                // progress 0.25, right progress 0.75 and length 8000, start is round(2.0) = 2 and
                // end is round(6.0) = 6.
                int start = Math.round(timelineView
                        .getLeftProgress() * timelineView.getVideoLength() / 1000f);
                int end = Math.round(timelineView
                        .getRightProgress() * timelineView.getVideoLength() / 1000f);
                Log.d(TAG, "start = " + start + " end = " + end);
                // Every run is given the same output path in the cache directory.
                VideoProcessor.reverseVideo(getContext(), FileUtils.getPath(getContext(), videoUri),
                        start,
                        end,
                        keepAudioSwitch.isChecked(),
                        getContext().getCacheDir() + "/rv_tmp.mp4",
                        this);
                break;
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onSuccess(String path, boolean isKeepAudio) {
        // The dialog is dismissed before the fragment swap in showResult, so it does not stay over
        // the result screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showResult(path, isKeepAudio);
    }

    @Override
    public void onError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The error dialog's button backs out of this screen, just as the cancel button does.
        DurationFormatter.showErrorDialog(getContext(), R.string.error,
                R.string.error_message_reverse,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });


    }

    private void showResult(String filePath, boolean keepAudio) {
        // Replaces whatever is shown in content_main. The path goes under "bundle_path_path", the
        // same key SavedVideoFragment reads for its file, and the audio flag goes under
        // "keep_audio".
        Fragment fragment = new VideoResultFragment();
        Bundle arg = new Bundle();
        arg.putString("bundle_path_path", filePath);
        arg.putBoolean("keep_audio", keepAudio);
        fragment.setArguments(arg);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reverse_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_gallery:
                openGallery();
                break;
            case R.id.action_edit:
                editVideo();
                break;
        }
        return false;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 111 must match the check in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onResult");
        // Both conditions must hold, so a cancelled pick or another request code leaves the
        // current video in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            Log.d(TAG, "refresh data");
            videoUri = data.getData();
            // Stored back so that setupVideo, which reads "video_uri" from getArguments(), loads the new
            // video.
            getArguments().putParcelable("video_uri", videoUri);
            setupVideo();
            // Rebuilds the timeline for the new Uri, and invalidate then asks for a redraw.
            setupTimeline();
            timelineView.invalidate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the video and brings the controller's play state in line.
        videoView.pause();
        controllerView.updatePlayState();
    }

    private void editVideo() {
        // Once the user taps OK, "confirm_edit_directly" is stored as true, so later edit taps
        // skip the dialog. Both paths open the result screen with the unmodified source path and
        // keepAudio set to true.
        if (PreferenceUtils.getBoolean(getActivity(), "confirm_edit_directly", false)) {
            showResult(FileUtils.getPath(getActivity(), videoUri), true);
        } else {
            (new AlertDialog.Builder(getActivity()))
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.action_edit_confirm_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceUtils.setBoolean(
                                    getActivity(), "confirm_edit_directly", true);
                            showResult(FileUtils.getPath(getActivity(), videoUri), true);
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

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void run() {
        // Pauses first, then posts the seek to a Handler on the calling thread's looper, so the
        // seek runs on a later pass of that loop. The target is left progress times video length,
        // for example 0.25 × 8000 gives 2000.
        videoView.pause();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                videoView.seekTo((int) (timelineView.getLeftProgress() * timelineView.getVideoLength()
                ));
            }
        });
    }


}
