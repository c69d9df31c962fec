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

/**
 * Shows a saved video file, restores its last paused position, and lets the user share or delete
 * it.
 */
public class SavedVideoFragment extends BaseAlertFragment implements View.OnClickListener {
    private MyVideoView_Old videoView;
    private VideoControllerView controllerView;

    @Override
    public void b(@Nullable Bundle savedInstanceState) {
        super.b(savedInstanceState);
        f(true);
    }

    @Override
    public void init() {

    }

    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_video_layout, container, false);
    }

    @Override
    public void a(View view, @Nullable Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        setupToolbar();
        setupVideo();
        setupButtons();
    }

    private void setupButtons() {
        S().findViewById(R.id.share_btn).setOnClickListener(this);
        S().findViewById(R.id.delete_btn).setOnClickListener(this);
    }

    /**
     * The file path comes from the "bundle_path_path" entry of p(). The share and delete actions
     * read the same key.
     */
    private void setupVideo() {
        videoView = (MyVideoView_Old) S().findViewById(R.id.video_view);
        videoView.setDependentView(S().findViewById(R.id.foreground_video));
        videoView.setVideoURI(Uri.fromFile(new File(p().getString("bundle_path_path"))));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("onPrepared", "ready");
                // Restore the last position and show that frame without playing
                videoView.setHandleListener(false);
                // Restores the position that pauseVideo() stored under "last_position" in the same
                // p() bundle. It falls back to 0 when nothing was stored yet.
                videoView.seekTo(p().getInt("last_position", 0));
                videoView.start();
                videoView.pause();
                videoView.setHandleListener(true);
            }
        });
        // Binds the controller to the same view that was given to setDependentView() above.
        controllerView = (VideoControllerView) S().findViewById(R.id.foreground_video);
        controllerView.setViewVideoView(videoView);
    }

    private void setupToolbar() {
        ((AppCompatActivity) v()).m().m();
        Toolbar toolbar = (Toolbar) v().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.saved_video);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                v().onBackPressed();
            }
        });
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.saved_menu, menu);
    }

    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_folder:
                Intent intent = new Intent(v(), StudioActivity.class);
                a(intent);
                break;
            case R.id.action_gift:
                DonationHelper.showGift(v());
                break;
        }
        // Returns false for every item, including the two it acts on.
        return false;
    }

    private void shareVideo() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "Title");
        File file = new File(p().getString("bundle_path_path"));
        // The shared Uri is built by ShareUtils from the file, not with Uri.fromFile as for
        // playback.
        Uri uri = ShareUtils.getFileUri(file, t());
        share.putExtra(Intent.EXTRA_STREAM, uri);
        a(Intent.createChooser(share, "share:"));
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

    /**
     * Saves the current position so that onPrepared can seek back to it when the video is prepared
     * again.
     */
    private void pauseVideo() {
        videoView.pause();
        p().putInt("last_position", videoView.getCurrentPosition());
        controllerView.updatePlayState();
    }

    @Override
    public void U() {
        super.U();
        pauseVideo();
    }

    private void confirmDelete() {
        // Pauses before the dialog opens. If the user cancels, the frame and the saved position
        // stay as they were.
        pauseVideo();
        (new AlertDialog.Builder(t()))
                .a(R.string.confirm)
                .b(R.string.confirm_message_delete)
                .a(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Stops the player before its file is removed from disk.
                        videoView.stopPlayback();
                        // If no "video_id" was stored, -1 is passed on to deleteVideo.
                        int videoId = p().getInt("video_id", -1);
                        DurationFormatter.deleteVideo(videoId, v().getContentResolver());
                        File file = new File(p().getString("bundle_path_path"));
                        // Back navigation below happens whether or not delete() succeeds.
                        file.delete();
                        v().onBackPressed();

                    }

                })
                .b(R.string.cancel, null)
                .a(false)
                .c();
    }


}
