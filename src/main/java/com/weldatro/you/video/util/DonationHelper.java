/*
 * Opens one alert that asks for support; only the positive button acts, passing the activity to
 * ShareUtils.rateApp.
 */
package com.weldatro.you.video.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.weldatro.you.video.R;

/**
 * The gift action of the saved screen: asks the user to support the app, which is done by rating
 * it on its store page.
 */
public class DonationHelper {

    /**
     * The activity is final so the button listener can use it; the cancel button has no listener,
     * so it only closes the dialog.
     */
    public static void showGift(final FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gift_title)
                .setMessage(R.string.gift_message)
                .setPositiveButton(R.string.gift_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.rateApp(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
