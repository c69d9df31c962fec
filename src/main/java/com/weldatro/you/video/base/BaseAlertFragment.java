/*
 * Base for fragments that need an options menu, a preloaded interstitial ad and a simple
 * two-button alert; subclasses must supply their own back-press handling.
 * requestPermissionWithRationale either requests a runtime permission at once or first explains it
 * through showAlert. In the second case the OK button issues the same request with the same
 * request code, so the result reaches the usual permission callback either way.
 */
package com.weldatro.you.video.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.weldatro.you.video.R;
import com.weldatro.you.video.util.InterstitialAdLoader;

public abstract class BaseAlertFragment extends Fragment {

    /**
     * Holds the alert most recently shown by showAlert; each call replaces it.
     */
    private AlertDialog dialog;

    protected InterstitialAdLoader adLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Loading starts as soon as the fragment is created so subclasses can use adLoader later;
        // the field holds whatever loadAd returns.
        adLoader = new InterstitialAdLoader().loadAd(getContext());
    }

    public abstract void onBackPressed();

    protected void requestPermissionWithRationale(final String permission,
                                                  String rationale, final int requestCode) {
        // True when the user has declined this permission before, so an explanation is shown
        // first; Cancel has a null listener and just closes the alert without requesting.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            showAlert(getString(R.string.permission_title_rationale),
                    rationale, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
        }
    }

    protected void showAlert(@Nullable String title,
                             @Nullable String message,
                             @Nullable DialogInterface.OnClickListener positiveClickListener,
                             @NonNull String positiveButtonText,
                             @Nullable DialogInterface.OnClickListener negativeClickListener,
                             @NonNull String negativeText) {
        // Built on the hosting activity, so this must only be called while the fragment is
        // attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, positiveClickListener);

        builder.setNegativeButton(negativeText, negativeClickListener);

        // show() creates and displays the dialog in one step.
        dialog = builder.show();
    }

}
