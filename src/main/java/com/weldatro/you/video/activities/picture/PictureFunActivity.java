/*
 * Lets the user pick a picture, checks that it decodes, then places the one editor named by the
 * launching intent into content_main_pic. Control runs in this order: onCreate starts the system
 * chooser, onActivityResult resolves the path, and showEditor builds the fragment. The editors
 * report back through the three listener interfaces, and every save ends in save(), which starts
 * ImageSaver's task. The saving flag ties the steps together: it keeps the back-stack listener
 * from closing the screen mid-save, and it makes the next onResume close the screen.
 */
package com.weldatro.you.video.activities.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.activities.BaseActivity;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.cache.ThumbnailCache;
import com.weldatro.you.video.editor.BlurFragment2;
import com.weldatro.you.video.editor.EditFragment;
import com.weldatro.you.video.editor.SquareFragment;
import com.weldatro.you.video.util.AppKeys;
import com.weldatro.you.video.util.FileUtils;
import com.weldatro.you.video.util.ImageSaver;
import com.yalantis.ucrop.UCrop;

import bsoft.com.lib_filter.filter.FilterFragment;
import bsoft.com.lib_scrapbook.util.BitmapLoader;

/**
 * Hosts one picture editor, chosen by the FRAGMENT_EXTRA value in the launching intent, on a picture
 * the user picks first. Edited results are saved with ImageSaver, as the square editor saves its own.
 */
public class PictureFunActivity extends BaseActivity implements BlurFragment2.BlurSaveListener,
        EditFragment.EditSaveListener, FilterFragment.FilterListener {
    /**
     * Editor codes carried under FRAGMENT_EXTRA; a missing extra or any value other than 4, 5 or 6
     * falls to the default branch in showEditor and opens the square editor.
     */
    public static final String FRAGMENT_EXTRA = "fragment_pic";
    public static final int FRAGMENT_SQUARE = 3;
    public static final int FRAGMENT_BLUR = 4;
    public static final int FRAGMENT_SCRAPBOOK = 5;
    public static final int FRAGMENT_EFFECT = 6;

    /**
     * Set by save() and never cleared here; while true the back-stack listener leaves the screen
     * open and onResume finishes it.
     */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_fun);
        // The blur and crop editors close themselves by popping the back stack; the screen goes with them.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0
                        && getSupportFragmentManager().findFragmentById(R.id.content_main_pic) == null && !saving) {
                    finish();
                }
            }
        });
        // Only a fresh start opens the chooser; after recreation the fragment manager restores the
        // editor already in content_main_pic, so asking for a picture again would be redundant.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                    AppKeys.REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppKeys.REQUEST_PICK_IMAGE) {
            // Null when the user cancelled, no data came back, or FileUtils cannot turn the
            // returned Uri into a file path.
            String path = resultCode == Activity.RESULT_OK && data != null ? FileUtils.getPath(this, data.getData()) : null;
            if (path == null) {
                // A cancelled chooser closes silently; only a picked but unusable item gets the
                // error toast.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, R.string.imgerror, Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                showEditor(path);
            }
        } else if (requestCode == ReverseConfig.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main_pic);
            if (fragment instanceof EditFragment) {
                ((EditFragment) fragment).loadImageFromPath(UCrop.getOutput(data).getPath());
            }
        }
    }

    private void showEditor(String path) {
        // Read from the launching intent, not from saved state, so a recreated activity opens the
        // same kind of editor.
        int type = getIntent().getIntExtra(FRAGMENT_EXTRA, FRAGMENT_SQUARE);
        // Every editor needs a picture it can decode; a file that isn't one closes the screen.
        Bitmap bitmap = new BitmapLoader(this).loadBitmap(path, getResources().getDisplayMetrics().widthPixels);
        if (bitmap == null) {
            Toast.makeText(this, R.string.imgerror, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Bundle args = new Bundle();
        Fragment fragment;
        switch (type) {
            case FRAGMENT_BLUR:
                // The blur editor gets its path through default shared preferences under
                // AppKeys.pathKey instead of an arguments bundle; apply() updates the in-memory
                // copy at once and writes to disk later.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(AppKeys.pathKey, path).apply();
                fragment = BlurFragment2.newInstance(this);
                break;
            case FRAGMENT_SCRAPBOOK:
                args.putString(AppKeys.cropImageKey, path);
                fragment = EditFragment.newInstance(args, this);
                break;
            case FRAGMENT_EFFECT:
                fragment = FilterFragment.newInstance(bitmap, null, this);
                break;
            default:
                args.putString(AppKeys.squarePicImageKey, path);
                fragment = SquareFragment.newInstance(args);
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main_pic, fragment);
        // Only blur and scrapbook go on the back stack, so popping them empties the container and
        // the listener in onCreate finishes. Square and effect have no entry, so Back falls
        // through to super.onBackPressed and closes the activity directly.
        if (type == FRAGMENT_BLUR || type == FRAGMENT_SCRAPBOOK) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void save(Bitmap bitmap) {
        // Raised before the task starts, so a back-stack pop caused by the editor closing cannot
        // finish the screen first.
        saving = true;
        new ImageSaver.SaveImageTask(this, bitmap).execute();
    }

    @Override
    public void onBlurSaved() {
        // Blur and scrapbook hand over ThumbnailCache.placeholder rather than a bitmap; only
        // onAdjustSaved passes the edited picture.
        save(ThumbnailCache.placeholder);
    }

    @Override
    public void onEditSaved() {
        save(ThumbnailCache.placeholder);
    }

    @Override
    public void onAdjustSaved(Bitmap bitmap) {
        save(bitmap);
    }

    @Override
    public void onDismiss() {
        // FilterListener's dismissal closes the whole screen, since the effect editor is the only
        // thing on it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the saved picture: the editor is done.
        if (saving) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Editors derived from BaseAlertFragment take Back themselves; everything else gets the
        // default handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_main_pic);
        if (fragment instanceof BaseAlertFragment) {
            ((BaseAlertFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
