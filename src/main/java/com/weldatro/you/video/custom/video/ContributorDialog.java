/*
 * Builds a simple alert dialog from string resources: a title, a message and an OK button.
 */
package com.weldatro.you.video.custom.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.weldatro.you.video.R;

/**
 * The settings' credits: who helped make the app.
 */
public class ContributorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.contributors)
                .setMessage(R.string.contributors_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
