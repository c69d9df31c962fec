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

/**
 * Full-screen, non-cancelable dialog holding share buttons.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    @Override
    public void b(@Nullable Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_layout, container, false);
    }

    @NonNull
    @Override
    public Dialog a(Bundle savedInstanceState) {
        return super.a(savedInstanceState);
    }

    @Override
    public void i_() {
        super.i_();
        Window window = e().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount takes effect only when FLAG_DIM_BEHIND is set as well. 0.9 darkens the content
        // behind the dialog almost completely.
        windowParams.dimAmount = 0.9f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setAttributes(windowParams);
        e().setCancelable(false);
    }

    @Override
    public void T() {
        super.T();
        android.view.ViewGroup.LayoutParams params = e().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The cast holds because the object was obtained from getAttributes().
        e().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void a(View view, @Nullable Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        view.findViewById(R.id.fb_btn).setOnClickListener(this);
        view.findViewById(R.id.twitter_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }


}
