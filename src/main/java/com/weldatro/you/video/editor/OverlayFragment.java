/*
 * Previews a GPU blend of ThumbnailCache.thumbnail with an overlay bitmap chosen from a horizontal
 * list. On save it applies the same blend to the image and publishes the result to
 * ThumbnailCache.placeholder. The "overlay" argument picks the list: TEXTURE uses category 5 of
 * CategoryFilterSource and NOISE uses category 6. The first item is applied at mix 0.4 on open,
 * and selecting another builds a new filter at the current intensity. The seek bar maps 0 to 100
 * onto a mix of 0.0 to 1.0. overlayFilter, filterBitmap and intensity are shared by preview and
 * save, so the saved image uses the last previewed settings.
 */
package com.weldatro.you.video.editor;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import bsoft.com.lib_filter.filter.callback.BitmapCallback;
import bsoft.com.lib_filter.filter.gpu.BlendFilters;
import bsoft.com.lib_filter.filter.gpu.CategoryFilterSource;
import bsoft.com.lib_filter.filter.gpu.FilterHelper;
import bsoft.com.lib_filter.filter.gpu.FilterItem;
import bsoft.com.lib_filter.filter.gpu.FilterSource;
import bsoft.com.lib_filter.filter.gpu.GPUImageView;
import bsoft.com.lib_filter.filter.gpu.OverlayFilterItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.OverlayAdapter;
import com.weldatro.you.video.cache.ThumbnailCache;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.DebugLog;

import java.util.ArrayList;

public class OverlayFragment extends BaseAlertFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        OverlayAdapter.OnOverlaySelectedListener {

    private AppCompatSeekBar seekBar;
    private RecyclerView recyclerView;
    private OverlayAdapter adapter;
    /**
     * bitmap is the source image. filterBitmap is the overlay image of the selected item, and it
     * is reused when saving.
     */
    private Bitmap bitmap, filterBitmap;
    private OverlayFilterItem overlayFilter;
    private ArrayList<FilterItem> filters;
    private String overlayType;
    private GPUImageView gpuImageView;
    private int progress = 225;
    /**
     * The blend mix, from 0.0 to 1.0. The starting 0.4 matches the seek bar's starting position of
     * 40.
     */
    private float intensity = 0.4f;
    private CategoryFilterSource filterSource;
    private AdView adView;
    private Bitmap resultBitmap;
    private RelativeLayout container;

    private OverlaySaveListener listener;

    /**
     * The listener is kept only in this field, while the bundle carries the "overlay" choice that
     * loadOverlay reads.
     */
    public static OverlayFragment newInstance(Bundle bundle, OverlaySaveListener saveListener) {
        OverlayFragment fragment = new OverlayFragment();
        fragment.listener = saveListener;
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The overlay resources are loaded before the views and lists are built. initViews must
        // come before loadImage and loadOverlay, which use gpuImageView and recyclerView.
        ReverseConfig.loadNoiseOverlays();
        ReverseConfig.loadVintageTextures();
        initViews();
        loadImage();
        initAdView();
        loadOverlay();
    }

    private void initAdView() {
        adView = (AdView) getView().findViewById(R.id.overlay_adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadOverlay() {
        // Needs arguments whose "overlay" value is TEXTURE or NOISE. filters is filled only in
        // those two branches, and the lines below read its first item.
        overlayType = getArguments().getString("overlay", null);
        DebugLog.log("initRecyclerView " + overlayType);
        if ("TEXTURE".equals(overlayType)) {
            filterSource = new CategoryFilterSource(getActivity(), 5);
            initOverlayList(filterSource);
        } else if ("NOISE".equals(overlayType)) {
            filterSource = new CategoryFilterSource(getActivity(), 6);
            initOverlayList(filterSource);
        }

        overlayFilter = (OverlayFilterItem) filters.get(0);
        filterBitmap = overlayFilter.getOverlayBitmap();
        gpuImageView.setFilter(FilterHelper.createFilter(getActivity(), overlayFilter.getFilterType(), filterBitmap));
        // The fixed 0.4 equals the starting intensity, so the preview matches the seek bar at 40
        // until the user moves it.
        gpuImageView.getFilter().setMix(0.4f);
        gpuImageView.requestRender();
    }

    /**
     * Copies every item of the source into filters and shows them in a horizontal list. Items are
     * read from the filterSource field, not from the parameter. loadOverlay assigns that field to
     * the same source just before each call.
     */
    private void initOverlayList(FilterSource filterSource) {
        int count = filterSource.getCount();
        DebugLog.log("initRecyclerView " + count);
        filters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            filters.add(this.filterSource.getItem(i));
            DebugLog.log("initRecyclerView " + filters.get(i).getName());
        }
        RecyclerView.LayoutManager recyclerViewLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // The adapter reports picks to onOverlaySelected, which indexes into this same filters
        // list.
        adapter = new OverlayAdapter(getContext(), filters).setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.overlay_recycler);
        seekBar = (AppCompatSeekBar) getView().findViewById(R.id.overlay_seekbar);
        gpuImageView = (GPUImageView) getView().findViewById(R.id.img_overlay_gpu);
        container = (RelativeLayout) getView().findViewById(R.id.container_overlay);
        getView().findViewById(R.id.btn_overlay_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_overlay_save).setOnClickListener(this);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        seekBar.setMax(100);
        // Set before the listener is attached, so this initial 40 does not reach
        // onProgressChanged.
        seekBar.setProgress(40);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadImage() {
        // The GPU view shows the thumbnail. Save blends the same bitmap field, so preview and
        // saved image start from the same pixels.
        bitmap = ThumbnailCache.thumbnail;
        gpuImageView.setImage(bitmap);
    }

    @Override
    public void onOverlaySelected(int prev, int selectedItem) {
        // Each selection builds a new filter from the item's type and overlay bitmap, then
        // reapplies the current intensity so the seek bar position carries over. Every list item
        // must be an OverlayFilterItem for the cast to hold.
        overlayFilter = (OverlayFilterItem) filters.get(selectedItem);
        filterBitmap = overlayFilter.getOverlayBitmap();
        gpuImageView.setFilter(FilterHelper.createFilter(getActivity(), overlayFilter.getFilterType(), filterBitmap));
        gpuImageView.getFilter().setMix(intensity);
        gpuImageView.requestRender();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_overlay_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_overlay_save:
                // Builds a fresh filter rather than reusing the preview's one, with the same type,
                // overlay bitmap and intensity, and applies it to the source bitmap. The result
                // arrives through the callback, which hands it on to onFilterSaved.
                BlendFilters.MixFilter mixFilter = FilterHelper.createFilter(getActivity(), overlayFilter.getFilterType(), filterBitmap);
                mixFilter.setMix(intensity);
                FilterHelper.applyFilter(bitmap, mixFilter, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap resultBitmap) {
                        onFilterSaved(resultBitmap);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Ignores a result that is null, recycled or the source bitmap itself, so only a separate
     * bitmap is published. With no listener, the result is published but the screen stays open.
     */
    protected void onFilterSaved(Bitmap resultBitmap) {
        if (resultBitmap == bitmap || resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }
        ThumbnailCache.placeholder = resultBitmap;
        if(listener != null) {
            listener.onOverlaySaved();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips updates until loadOverlay has set a filter. A progress of 40 gives a mix of 0.4,
        // and 100 gives 1.0.
        if (gpuImageView.getFilter() != null) {
            intensity = ((float) progress / 100);
            gpuImageView.getFilter().setMix(intensity);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called after the blended image has been placed in ThumbnailCache.placeholder, just before
     * the fragment pops itself.
     */
    public interface OverlaySaveListener {
        void onOverlaySaved();
    }

}
