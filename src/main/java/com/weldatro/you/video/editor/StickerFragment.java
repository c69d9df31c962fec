/*
 * Shows a horizontal list built from the sticker paths passed to newInstance. Picking position i
 * copies the asset paths stored under key "sticker" + (i + 1) in AssetCatalog.assetGroups, for the
 * first five positions. It then opens StickerPickerFragment with those paths in the given
 * container, with animations and a back-stack entry. The chosen-sticker listener is only handed on
 * to the picker.
 */
package com.weldatro.you.video.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.adapter.StickerAdapter;
import com.weldatro.you.video.adapter.sticker.StickerAdapter.OnStickerChosenListener;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.ui.editor.sticker.StickerPickerFragment;

import java.util.ArrayList;
import java.util.List;

import bsoft.com.lib_scrapbook.AssetCatalog;

public class StickerFragment extends BaseAlertFragment implements StickerAdapter.OnStickerSelectedListener {
    private RecyclerView stickerRecycler;
    /**
     * Not called here; it is forwarded unchanged to StickerPickerFragment.
     */
    private OnStickerChosenListener stickerListener;
    /**
     * Id of the container whose content the picker replaces.
     */
    private int containerId;

    private Bundle savedState;
    private RelativeLayout bottomBar;

    private AdView adView;
    /**
     * Paths shown in the list. They come only from newInstance.
     */
    private ArrayList<String> stickerPaths;

    public StickerFragment() {

    }

    public static StickerFragment newInstance(ArrayList<String> stickerPaths, OnStickerChosenListener listener, int containerId) {
        StickerFragment fragment = new StickerFragment();
        fragment.containerId = containerId;
        fragment.stickerListener = listener;
        fragment.stickerPaths = stickerPaths;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        setupRecycler();
    }

    private void setupRecycler() {
        // Creating LinearLayoutManager instance with horizontal orientation
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(horizontalLayoutManagaer);

        // Taps in the list come back through onStickerSelected with the adapter position.
        StickerAdapter adapter = new StickerAdapter(getActivity(), stickerPaths).setListener(this);
        stickerRecycler.setAdapter(adapter);
    }

    private void bindViews() {
        stickerRecycler = (RecyclerView) getView().findViewById(R.id.sticker_rview);
        bottomBar = (RelativeLayout) getView().findViewById(R.id.sticker_bottombar);
    }

    @Override
    public void onStickerSelected(int index) {
        List<String> stickerList = new ArrayList<String>();
        ArrayList<String> stickers = new ArrayList<String>();
        // Positions 0 to 4 map to cases 1 to 5 and keys "sticker1" to "sticker5", so position 2
        // reads "sticker3". Any other position falls to default, and the picker opens with an
        // empty list.
        switch (index + 1) {
            case 1:
                stickerList.clear();
                stickers.clear();
                // The loop copies the catalog entries into a separate list, so the picker gets its
                // own list instead of the catalog's.
                stickerList = AssetCatalog.assetGroups.get("sticker1");
                for (int i = 0; i < stickerList.size(); i++) {
                    stickers.add(stickerList.get(i));
                }
                break;

            case 2:
                stickerList.clear();
                stickers.clear();
                stickerList = AssetCatalog.assetGroups.get("sticker2");
                for (int i = 0; i < stickerList.size(); i++) {
                    stickers.add(stickerList.get(i));
                }
                break;
            case 3:
                stickerList.clear();
                stickers.clear();
                stickerList = AssetCatalog.assetGroups.get("sticker3");
                for (int i = 0; i < stickerList.size(); i++) {
                    stickers.add(stickerList.get(i));
                }
                break;
            case 4:
                stickerList.clear();
                stickers.clear();
                stickerList = AssetCatalog.assetGroups.get("sticker4");
                for (int i = 0; i < stickerList.size(); i++) {
                    stickers.add(stickerList.get(i));
                }
                break;
            case 5:
                stickerList.clear();
                stickers.clear();
                stickerList = AssetCatalog.assetGroups.get("sticker5");
                for (int i = 0; i < stickerList.size(); i++) {
                    stickers.add(stickerList.get(i));
                }
                break;
            default:
                break;
        }

        // Replaces the container's content with the picker and records the change under the
        // picker's class name. Back then returns here, and the four animations cover enter, exit,
        // pop-enter and pop-exit.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                .replace(containerId, StickerPickerFragment.newInstance(null, stickers, stickerListener))
                .addToBackStack(StickerPickerFragment.class.getSimpleName())
                .commit();
    }
}
