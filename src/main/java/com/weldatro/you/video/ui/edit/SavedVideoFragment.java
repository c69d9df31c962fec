/*
 * Plays a saved video whose file path comes from the "bundle_path_path" argument, and offers share
 * and delete buttons plus menu entries for the studio screen and a gift dialog. pauseVideo stores
 * the current position under "last_position" in the same arguments bundle, and the prepared
 * listener seeks back to it, so the shown frame survives a pause and a new preparation. pauseVideo
 * runs from onPause and before the delete prompt. Confirming the delete stops playback, passes the
 * "video_id" argument to DurationFormatter.deleteVideo, deletes the file and backs out.
 */
package com.weldatro.you.video.ui.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.StudioActivity;
import com.weldatro.you.video.custom.video.MyVideoView_Old;
import com.weldatro.you.video.custom.video.VideoControllerView;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DonationHelper;
import com.weldatro.you.video.util.DurationFormatter;
import com.weldatro.you.video.util.ShareUtils;

import java.io.File;

public class SavedVideoFragment extends BaseAlertFragment implements View.OnClickListener {
    private MyVideoView_Old videoView;
    private VideoControllerView controllerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the folder and gift actions appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onBackPressed() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setupVideo();
        setupButtons();
    }

    private void setupButtons() {
        getView().findViewById(R.id.share_btn).setOnClickListener(this);
        getView().findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    /**
     * The file path comes from the "bundle_path_path" entry of getArguments(). The share and delete actions
     * read the same key.
     */
    private void setupVideo() {
        videoView = (MyVideoView_Old) getView().findViewById(R.id.video_view);
        videoView.setDependentView(getView().findViewById(R.id.foreground_video));
        // Uri.fromFile gives the player a file Uri for the local path, while sharing converts the
        // same file through ShareUtils.getFileUri instead.
        videoView.setVideoURI(Uri.fromFile(new File(getArguments().getString("bundle_path_path"))));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("onPrepared", "ready");
                // Restore the last position and show that frame without playing
                videoView.setHandleListener(false);
                // Restores the position that pauseVideo() stored under "last_position" in the same
                // getArguments() bundle. It falls back to 0 when nothing was stored yet.
                videoView.seekTo(getArguments().getInt("last_position", 0));
                videoView.start();
                videoView.pause();
                videoView.setHandleListener(true);
            }
        });
        controllerView = (VideoControllerView) getView().findViewById(R.id.foreground_video);
        controllerView.setViewVideoView(videoView);
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.saved_video);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.saved_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_folder:
                // Starts StudioActivity on top, and this fragment stays beneath it.
                Intent intent = new Intent(getActivity(), StudioActivity.class);
                startActivity(intent);
                break;
            case R.id.action_gift:
                DonationHelper.showGift(getActivity());
                break;
        }
        return false;
    }

    private void shareVideo() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "Title");
        File file = new File(getArguments().getString("bundle_path_path"));
        // The file is turned into a Uri by ShareUtils.getFileUri and sent as EXTRA_STREAM through
        // a chooser, so the user picks the receiving app.
        Uri uri = ShareUtils.getFileUri(file, getContext());
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "share:"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn:
                shareVideo();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
        }
    }

    private void pauseVideo() {
        videoView.pause();
        // Stored in the arguments bundle so the prepared listener can seek back. For example,
        // pausing at 12500 makes the next preparation seek to 12500.
        getArguments().putInt("last_position", videoView.getCurrentPosition());
        controllerView.updatePlayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    private void confirmDelete() {
        // Pausing first also records the position, so cancelling the prompt leaves the video where
        // it was.
        pauseVideo();
        (new AlertDialog.Builder(getContext()))
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirm_message_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoView.stopPlayback();
                        // A missing "video_id" gives -1, which is still passed to deleteVideo.
                        int videoId = getArguments().getInt("video_id", -1);
                        DurationFormatter.deleteVideo(videoId, getActivity().getContentResolver());
                        File file = new File(getArguments().getString("bundle_path_path"));
                        file.delete();
                        // The screen is left whether or not file.delete succeeded.
                        getActivity().onBackPressed();

                    }

                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .show();
    }


}
