/*
 * Hosts one editing screen in R.id.content_main, chosen by an int extra from the launching intent.
 * The default type is the reverse-video screen, which receives the video Uri extra that
 * MainActivity sends. Back presses are routed to a result fragment's confirmExit when it fills the
 * container.
 */
package com.weldatro.you.video.activities.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.BaseActivity;
import com.weldatro.you.video.music.MusicPickerFragment;
import com.weldatro.you.video.ui.edit.VideoResultFragment;
import com.weldatro.you.video.ui.edit.ReverseVideoFragment;
import com.weldatro.you.video.ui.edit.SettingsFragment;
import com.weldatro.you.video.util.AppKeys;
import com.weldatro.you.video.util.DebugLog;

public class VideoFunActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Values for FRAGMENT_EXTRA. FRAGMENT_TYPE_2 has no case in initFragment, so it adds no
     * fragment.
     */
    public static final int FRAGMENT_VIDEO_PLAYER = 0;
    public static final int FRAGMENT_SETTINGS = 1;
    public static final int FRAGMENT_TYPE_2 = 2;
    public static final int FRAGMENT_MUSIC = 3;

    public static final String FRAGMENT_EXTRA = "fragment_video";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);

        toolbar = getToolbar();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        initFragment();

    }

    /**
     * Looks the toolbar up once and caches it, so a call before onCreate's assignment still
     * returns the view.
     */
    public Toolbar getToolbar() {
        if (toolbar == null){
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    // handle fragment
    private void initFragment() {
        // An intent without the extra, like the one MainActivity builds, opens the video player; a
        // value with no matching case leaves the container empty.
        int fragmentType = getIntent().getIntExtra(FRAGMENT_EXTRA, FRAGMENT_VIDEO_PLAYER);

        switch (fragmentType){
            case FRAGMENT_VIDEO_PLAYER:
                DebugLog.log("initFragment ");
                ReverseVideoFragment videoFragment = new ReverseVideoFragment();

                Bundle args = new Bundle();
                // Passes the Uri to the fragment as an argument under the same key it arrived
                // with.
                args.putParcelable(AppKeys.videoUriKey, getIntent().getParcelableExtra(AppKeys.videoUriKey));
                videoFragment.setArguments(args);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, videoFragment)
                        .commit();
                break;

            case FRAGMENT_SETTINGS:
                SettingsFragment settingsFragment = new SettingsFragment();
                // The only branch that uses the framework fragment manager, so onBackPressed's
                // support-manager lookup does not find this fragment.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_main, settingsFragment)
                        .commit();
                break;

            case FRAGMENT_MUSIC:
                Log.d("initFragment", " 3");
                MusicPickerFragment musicFragment = new MusicPickerFragment();

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, musicFragment)
                        .commit();
                break;
        }

    }


    /**
     * The result fragment decides through confirmExit whether to leave; every other fragment gets
     * the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        Fragment result = getSupportFragmentManager().findFragmentById(R.id.content_main);

        if(result instanceof VideoResultFragment){
            ((VideoResultFragment)result).confirmExit();
        }else {
            super.onBackPressed();
        }
    }
}
