/*
 * Shows a grid of stickers to choose from, with an exit button that closes the picker. newInstance
 * sets the sticker list, the choice listener and an arguments Bundle. Once the view exists, the
 * list and listener go to a StickerAdapter, so the adapter reports a picked sticker rather than
 * this fragment. Exit pops the fragment manager's back stack.
 */
package com.weldatro.you.video.ui.editor.sticker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.weldatro.you.video.R;
import com.weldatro.you.video.adapter.sticker.StickerAdapter;
import com.weldatro.you.video.base.BaseAlertFragment;

import java.util.ArrayList;

public class StickerPickerFragment extends BaseAlertFragment implements View.OnClickListener {

    /**
     * Starts empty, so a fragment created without newInstance shows an empty grid.
     */
    private ArrayList<String> stickers = new ArrayList<>();
    private GridView stickerGrid;
    private StickerAdapter.OnStickerChosenListener listener = null;

    public static StickerPickerFragment newInstance(Bundle bundle, ArrayList<String> stickers, StickerAdapter.OnStickerChosenListener listener) {
        StickerPickerFragment fragment = new StickerPickerFragment();
        fragment.listener = listener;
        fragment.stickers = stickers;
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_icon, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupAdapter();
    }

    /**
     * Must follow initViews, which assigns stickerGrid.
     */
    private void setupAdapter() {
        StickerAdapter iconAdapter = new StickerAdapter(getActivity(), stickers)
                .setListener(listener);
        stickerGrid.setAdapter(iconAdapter);
    }

    private void initViews() {
        stickerGrid = (GridView) getView().findViewById(R.id.sticker_gridview);
        getView().findViewById(R.id.btn_icon_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click registered here closes the picker; only the exit button is registered, so no
        // id check is needed.
        getFragmentManager().popBackStack();
    }


}
