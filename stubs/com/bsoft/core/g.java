// Stand-in for the maker's ad library (com.bsoft.core, not served): its dialog helpers.
package com.bsoft.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class g {
    /** Registers the ad library's promotion callback; without an ad service nothing is ever shown. */
    public static void a(Activity activity, n callback) {
    }

    /**
     * The "permission required" dialog: its positive button opens the app's settings page for a result with
     * requestCode; its negative button hands over to onCancel.
     */
    public static void a(final Activity activity, final int requestCode, DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity)
                .setMessage(android.R.string.dialog_alert_title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }
}
