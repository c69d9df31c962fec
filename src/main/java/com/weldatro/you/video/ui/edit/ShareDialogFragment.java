/*
 * A full-screen dialog that shows R.layout.share_layout over a transparent, heavily dimmed window.
 * onStart sets a 0.9 dim behind the dialog, gives the window a transparent background so the
 * layout draws its own look, and makes the dialog non-cancelable. onResume then stretches the
 * window to match the parent in both directions. The two social buttons get this fragment as their
 * click listener, and onClick takes no action for either.
 */
package com.weldatro.you.video.ui.edit;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.weldatro.you.video.R;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_layout, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.9f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // With a transparent window background, only the inflated layout's own backgrounds are
        // visible over the dimmed screen.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setAttributes(windowParams);
        // Back presses and outside taps no longer close the dialog, so it has to be dismissed from
        // code.
        getDialog().setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // onResume runs after onStart, so this sizing applies on top of the attributes set there
        // each time the dialog resumes.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fb_btn).setOnClickListener(this);
        view.findViewById(R.id.twitter_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }


}
