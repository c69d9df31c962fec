/*
 * Home menu that asks for storage and network-state permissions, creates the output folder once
 * all of them are granted, sets up ads, and sends each button to its feature screen. onCreate runs
 * the permission check first, then ad setup, button binding and the native ad view. A denial hands
 * control to g.a with PERMISSION_REQUEST_CODE and a callback that finishes the screen. A later
 * activity result carrying that code runs the check again. Back is routed through showExitAd, and
 * the callbacks given to the ad helpers close the screen.
 */
package com.weldatro.you.video.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bsoft.core.c;
import com.bsoft.core.d;
import com.bsoft.core.e;
import com.bsoft.core.g;
import com.bsoft.core.j;
import com.bsoft.core.n;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.picture.PictureFunActivity;
import com.weldatro.you.video.activities.video.MainActivity;
import com.weldatro.you.video.activities.video.VideoFunActivity;
import com.weldatro.you.video.ui.edit.SettingsFragment;

import java.io.File;
import java.util.List;

public class MenuActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * This has the same value as BaseActivity's code. This class extends AppCompatActivity
     * directly, so it keeps its own copy.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * This resolves to external storage, then Pictures, then " Reverse Image ". The spaces before
     * and after the folder name are part of the name, so any path built from it must keep them.
     * Being public and static, it gives other screens the same path.
     */
    public static String outputDir = Environment
            .getExternalStorageDirectory()
            + File.separator
            + Environment.DIRECTORY_PICTURES
            + File.separator
            + " Reverse Image ";
    private c interstitialAd;
    private j nativeAd;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        checkPermissions();
        setupAds();
        bindButtons();
        reserved();
        loadNativeAd();

    }

    private void loadNativeAd() {
        // Puts a native ad into the native_adView frame using the native ad-unit string. Nothing
        // here keeps the built object.
        new d.a_2(this)
                .a((FrameLayout) findViewById(R.id.native_adView))
                .a(getString(R.string.xad_native_advanced_id)).a()
                .a();
    }

    private void reserved() {
    }

    private void bindButtons() {
        findViewById(R.id.btn_reverse).setOnClickListener(this);

        findViewById(R.id.btn_studio).setOnClickListener(this);

        findViewById(R.id.btn_square).setOnClickListener(this);
        findViewById(R.id.btn_blur).setOnClickListener(this);
        findViewById(R.id.btn_scrapbook).setOnClickListener(this);
        findViewById(R.id.btn_effect).setOnClickListener(this);

        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
    }

    private void checkPermissions() {

        // All three permissions are asked in one request, and the listener gets a single report
        // for the whole set.
        Dexter.withActivity(this)
                .withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                // Any single denial takes the else branch, so the output folder is created only
                // when every permission was granted.
                if (report.areAllPermissionsGranted()) {
                    createOutputDir();
                } else {
                    // The listener passed here calls finish(). The request code is the same one
                    // that onActivityResult answers by checking again.
                    g.a(MenuActivity.this, PERMISSION_REQUEST_CODE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                // Continues straight to the system prompt without showing any explanation first.
                token.continuePermissionRequest();
            }
        }).

                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {

                        // Errors only show a short toast. The folder is not created and the screen
                        // stays open.
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .

                onSameThread()
                .

                check();

    }

    private void createOutputDir() {
        File outDir = new File(outputDir);
        // mkdirs also creates a missing Pictures parent. Its false result for a folder that
        // already exists is ignored, so repeated permission checks do not fail here.
        outDir.mkdirs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying PERMISSION_REQUEST_CODE restart the permission check. Each such
        // return runs the full request again and, on denial, the g.a step again.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            checkPermissions();
        }

    }

    @Override
    public void onClick(View v) {

        Intent intent = null;

        // Each of the six feature buttons starts its screen first and then calls b() on the
        // interstitial when one exists. The settings and rate buttons never touch the
        // interstitial.
        switch (v.getId()) {
            case R.id.btn_reverse:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                if (interstitialAd != null) {
                    interstitialAd.b();
                }
                break;

            case R.id.btn_studio:
                intent = new Intent(this, StudioActivity.class);
                startActivity(intent);
                if (interstitialAd != null) {
                    interstitialAd.b();
                }

                break;

            case R.id.btn_square:

                intent = new Intent(this, PictureFunActivity.class);
                // PictureFunActivity picks which screen to show from FRAGMENT_EXTRA. The square,
                // blur, scrapbook and effect buttons differ only in this value.
                intent.putExtra(PictureFunActivity.FRAGMENT_EXTRA, PictureFunActivity.FRAGMENT_SQUARE);
                startActivity(intent);

                if (interstitialAd != null) {
                    interstitialAd.b();
                }

                break;

            case R.id.btn_blur:

                intent = new Intent(this, PictureFunActivity.class);
                intent.putExtra(PictureFunActivity.FRAGMENT_EXTRA, PictureFunActivity.FRAGMENT_BLUR);
                startActivity(intent);

                if (interstitialAd != null) {
                    interstitialAd.b();
                }

                break;

            case R.id.btn_scrapbook:

                intent = new Intent(this, PictureFunActivity.class);
                intent.putExtra(PictureFunActivity.FRAGMENT_EXTRA, PictureFunActivity.FRAGMENT_SCRAPBOOK);
                startActivity(intent);

                if (interstitialAd != null) {
                    interstitialAd.b();
                }


                break;

            case R.id.btn_effect:

                intent = new Intent(this, PictureFunActivity.class);
                intent.putExtra(PictureFunActivity.FRAGMENT_EXTRA, PictureFunActivity.FRAGMENT_EFFECT);
                startActivity(intent);

                if (interstitialAd != null) {
                    interstitialAd.b();
                }

                break;


            case R.id.btn_settings:
                // Settings are reached through VideoFunActivity with FRAGMENT_SETTINGS, not
                // through a screen of their own.
                intent = new Intent(this, VideoFunActivity.class);
                intent.putExtra(VideoFunActivity.FRAGMENT_EXTRA, VideoFunActivity.FRAGMENT_SETTINGS);
                startActivity(intent);

                break;

            case R.id.btn_rate:
                // Rating is delegated to SettingsFragment's static helper, with this activity
                // passed as the context.
                SettingsFragment.openMarketPage(this);
                break;

        }

    }

    private void setupAds() {
        // Builds the interstitial with b(false) and the full-screen ad-unit string, then calls a()
        // on it once. onClick later calls b() on this same object.
        interstitialAd = c.a(this)
                .b(false)
                .a(getString(R.string.ads_full));
        interstitialAd.a();

        // These two callbacks repeat BaseActivity.loadAds, because this class does not extend
        // BaseActivity. Each one only calls finish().
        g.a(this, new n() {
            @Override
            public void a() {
                finish();
            }
        });

        // Kept in a field because showExitAd calls a() on it when back is pressed.
        nativeAd = new j.a_2(this)
                .a(getString(R.string.xad_native_advanced_id))
                .a(!e.a())
                .a(new j.b_2() {
                    @Override
                    public void a() {
                        finish();
                    }
                })
                .a();
    }

    private void showExitAd() {

        if (!e.a(this)) {
            nativeAd.a();
        } else {
            // super.onBackPressed() goes to AppCompatActivity, not to this class's override, so
            // this branch cannot loop back into showExitAd.
            super.onBackPressed();
        }

    }

    /**
     * Back reaches nativeAd.a(), the exit dialog, when e.a(this) is false; otherwise it leaves as
     * usual.
     */
    @Override
    public void onBackPressed() {
        showExitAd();
    }
}
