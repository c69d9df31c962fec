/*
 * Clicks each home-screen button in MenuActivity, follows the intent it fires and builds the named
 * screen fully under Robolectric. Video-side buttons are judged by a view, page count or fragment
 * the target shows. All picture-side buttons open PictureFunActivity, which first asks for a
 * picture through a chooser. The test answers that chooser with a PNG written to external storage
 * and checks which editor fragment ends up in the picture container. Every test starts from a
 * fresh home screen made in startHome, with the media provider registered and storage permissions
 * granted.
 */
package com.weldatro.you.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.android.providers.media.MediaProvider;
import com.weldatro.you.video.R;
import com.weldatro.you.video.activities.picture.PictureFunActivity;
import com.weldatro.you.video.activities.video.MainActivity;
import com.weldatro.you.video.activities.video.VideoFunActivity;
import com.weldatro.you.video.editor.BlurFragment2;
import com.weldatro.you.video.editor.EditFragment;
import com.weldatro.you.video.editor.SquareFragment;
import com.weldatro.you.video.ui.edit.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import bsoft.com.lib_filter.filter.FilterFragment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private MenuActivity menu;

    @Before
    public void startHome() {
        // Registered under the authority media, so the app's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Clicks a home button and starts, fully, the screen it asks for. */
    private Activity open(int button, Class<? extends Activity> expected) {
        menu.findViewById(button).performClick();
        // getNextStartedActivity consumes the intent it returns, so each click's intent is read
        // exactly once.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the fired intent passes its extras to the new screen; idling then runs
        // work posted during its setup.
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Fragment shown(Activity screen, int container) {
        // Looks only in the support fragment manager; the settings check below uses
        // getFragmentManager because that fragment is not a support one.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void videoStudioAndSettingsButtonsOpenTheirScreens() {
        MainActivity reverse = (MainActivity) open(R.id.btn_reverse, MainActivity.class);
        assertNotNull(reverse.findViewById(R.id.gallery_btn));

        Activity studio = open(R.id.btn_studio, StudioActivity.class);
        ViewPager pager = (ViewPager) studio.findViewById(R.id.pager_studio);
        // The studio's pager holds exactly two pages.
        assertEquals(2, pager.getAdapter().getCount());

        Activity settings = open(R.id.btn_settings, VideoFunActivity.class);
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);
    }

    @Test
    public void pictureButtonsOpenTheirEditorOnThePickedPicture() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Paired by index with editors below: buttons[i] must end in editors[i], so a new button
        // needs its fragment class at the same index.
        int[] buttons = {R.id.btn_square, R.id.btn_blur, R.id.btn_scrapbook, R.id.btn_effect};
        Class<?>[] editors = {SquareFragment.class, BlurFragment2.class, EditFragment.class, FilterFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = open(buttons[i], PictureFunActivity.class);
            // The picture screen starts a chooser whose EXTRA_INTENT carries the GET_CONTENT
            // request; the test unwraps it to check the action.
            Intent picker = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            // A file Uri returned as the result's data plays the user picking the PNG;
            // receiveResult delivers it to the screen's onActivityResult.
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            shadowOf(Looper.getMainLooper()).idle();
            Fragment editor = shown(screen, R.id.content_main_pic);
            assertTrue(editors[i].getSimpleName(), editors[i].isInstance(editor));
            // A non-null view shows that the fragment got as far as creating its layout, not
            // merely being added.
            assertNotNull(editor.getView());
        }
    }

    @Test
    public void cancellingThePickerClosesThePictureScreen() {
        Activity screen = open(R.id.btn_square, PictureFunActivity.class);
        // A cancelled result with no data makes the screen finish instead of staying open without
        // a picture.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
