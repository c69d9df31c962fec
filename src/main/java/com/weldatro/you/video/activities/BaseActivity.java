/*
 * Shared base screen that applies a saved language before content is built, keeps one
 * permission-explanation dialog, and wires ad callbacks that close the screen. onCreate applies
 * the locale right after super.onCreate. A subclass that calls super.onCreate before
 * setContentView therefore inflates its layout in the chosen language. requestPermission uses
 * showDialog for its explanation step. showDialog stores the dialog it shows, and onStop dismisses
 * that stored dialog.
 */
package com.weldatro.you.video.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;

import com.bsoft.core.e;
import com.bsoft.core.g;
import com.bsoft.core.j;
import com.bsoft.core.n;
import com.weldatro.you.video.R;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    protected static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Holds only the most recent dialog from showDialog. A second call replaces the reference, so
     * onStop can dismiss only the latest one.
     */
    private AlertDialog rationaleDialog;
    private j nativeAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        applyLocale();

    }

    protected void applyLocale() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = sharedPreferences.getString("bsoft_language", null);

        // A null stored value means no language was chosen, and the device locale is left as it
        // is.
        if (lang != null) {
            Locale locale = new Locale(lang);
            // Setting the JVM default as well makes code that formats with Locale.getDefault()
            // match the language of the resources.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updating the base context's resources is what makes later getString calls and
            // inflated layouts use that language's strings.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Both callbacks passed here only call finish(), so whichever one fires closes this screen.
     * The builder also receives the native ad-unit string and the negation of e.a().
     */
    protected void loadAds() {

        g.a(this, new n() {
            @Override
            public void a() {
                finish();
            }
        });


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

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing on stop keeps the dialog from staying attached to a window that is going
        // away. isShowing skips a dialog the user already closed.
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
    }

    protected void requestPermission(final String permission, String message, final int requestCode) {

        // This is true after the user has denied the permission once without asking not to be
        // asked again. The message is then shown first, and the system prompt follows only a tap
        // on OK. Cancel has a null listener, so it just closes the dialog and no request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showDialog(getString(R.string.permission_title_rationale), message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);

                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            // On a first request, or after the user blocked further prompts, the system is asked
            // directly. The outcome arrives in onRequestPermissionsResult with this requestCode.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showDialog(@Nullable String title, @Nullable String message,
                              @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                              @NonNull String positiveText,
                              @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                              @NonNull String negativeText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // builder.show() creates and shows the dialog in one step. Keeping the result lets onStop
        // dismiss it.
        rationaleDialog = builder.show();
    }

}
