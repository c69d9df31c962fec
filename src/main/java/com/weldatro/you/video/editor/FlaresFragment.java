/*
 * Shows ThumbnailCache.thumbnail in a TagImageView, with a FlareView laid over it and resized to
 * the area the image is drawn in. Picking an item in the horizontal list swaps the flare group
 * shown. The seek bar sets that group's alpha from 0 to 100, kept in a field so a newly picked
 * group gets the same alpha. Save copies the image, draws the flare layer's bitmap over it
 * stretched to the image's full size, and publishes the copy to ThumbnailCache.placeholder.
 */
package com.weldatro.you.video.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.FlaresAdapter;
import com.weldatro.you.video.custom.picture.flares.Flare;
import com.weldatro.you.video.custom.picture.flares.FlareGroup;
import com.weldatro.you.video.custom.picture.flares.FlareGroupProvider;
import com.weldatro.you.video.custom.picture.flares.FlareView;
import com.weldatro.you.video.custom.picture.flares.TagImageView;
import com.weldatro.you.video.cache.ThumbnailCache;

public class FlaresFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FlaresAdapter.OnFlareSelectedListener, FlareView.OnSizeChangedListener {

    private AppCompatSeekBar seekBar;
    private RecyclerView filterList;
    private FlareView flareView;
    private TagImageView imageView;
    private Bitmap bitmap;
    private FlareGroupProvider flareGroups;
    /**
     * The seek bar value, from 0 to 100, passed to setGroupAlpha unchanged. It starts at 100, the
     * seek bar's maximum.
     */
    private int alpha = 100;
    private FlaresAdapter adapter;
    private AdView adView;
    private FlaresSaveListener listener;

    /**
     * The listener is kept only in this field and no arguments are set, so a fragment re-created
     * by the system has no listener.
     */
    public static FlaresFragment newInstance(FlaresSaveListener saveListener) {
        FlaresFragment fragment = new FlaresFragment();
        fragment.listener = saveListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_flares, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icons must load before initFilterList hands ReverseConfig.FLARE_ICONS to the
        // adapter. initViews must come before loadBitmap, which draws into the imageView found
        // there.
        ReverseConfig.loadFlareIcons();
        initViews();
        initAdView();
        loadBitmap();
        initFilterList();
    }

    private void initAdView() {
        adView = (AdView) getView().findViewById(R.id.flares_adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initFilterList() {
        RecyclerView.LayoutManager recyclerViewLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(recyclerViewLayoutManager);

        adapter = new FlaresAdapter(getActivity(), ReverseConfig.FLARE_ICONS).setListener(this);
        filterList.setAdapter(adapter);
    }

    private void initViews() {
        seekBar = (AppCompatSeekBar) getView().findViewById(R.id.flares_seekbar);
        filterList = (RecyclerView) getView().findViewById(R.id.flares_rview);
        flareView = (FlareView) getView().findViewById(R.id.flare_view);
        imageView = (TagImageView) getView().findViewById(R.id.flare_image);
        getView().findViewById(R.id.btn_flares_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_flares_save).setOnClickListener(this);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // The range 0 to 100 makes progress usable directly as alpha. The listener is attached
        // after setProgress, so this first value does not reach onProgressChanged.
        seekBar.setMax(100);
        seekBar.setProgress(alpha);
        seekBar.setOnSeekBarChangeListener(this);
        // Size changes of the flare layer come back to onSizeChanged, which then resizes that same
        // layer to match the image.
        flareView.setSizeChangedListener(this);
        flareGroups = new FlareGroupProvider(getActivity());
        Flare[] flareIcons = new Flare[flareGroups.getCount()];

        for (int i = 0; i < flareGroups.getCount(); i++) {
            flareIcons[i] = flareGroups.getFlare(i);
        }
        // The list shows the first flare as chosen, so it is drawn from the start.
        flareView.setFlareGroup(((FlareGroup) flareGroups.getFlare(0)).getGroup());
    }

    /**
     * Runs 100 ms after the size change rather than inside the callback. It returns early if
     * either view is unset.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Match the flare layer to the area the image is actually drawn in
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flareView == null || imageView == null) return;

                imageView.invalidate();
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) flareView.getLayoutParams();
                if (rp != null) {
                    RectF rect = imageView.getDrawImageRect();
                    // Adding 0.5 before the int cast rounds to the nearest pixel, so a drawn rect
                    // 719.6 wide gives 720 rather than 719.
                    rp.height = (int) (rect.height() + 0.5f);
                    rp.width = (int) (rect.width() + 0.5f);

                    flareView.setLayoutParams(rp);
                }
            }
        }, 100);
    }

    @Override
    public void onItemSelected(int prev, int selectedItem) {
        // The item is cast to FlareGroup, so every index the list can select must hold one.
        flareView.setFlareGroup(((FlareGroup) flareGroups.getFlare(selectedItem)).getGroup());
        // Reapplies the stored seek bar alpha to the newly set group.
        flareView.setGroupAlpha(alpha);

        // Both the old and the new positions are rebound, so both rows redraw their selection
        // state.
        adapter.notifyItemChanged(prev);
        adapter.notifyItemChanged(selectedItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadBitmap() {
        // The shared thumbnail is only displayed here. The save branch copies it before drawing,
        // so the cached bitmap itself is never drawn on.
        bitmap = ThumbnailCache.thumbnail;
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_flares_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_flares_save:
                // copy gives a mutable ARGB_8888 bitmap, which a Canvas needs in order to draw.
                Bitmap resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(resultBitmap);

                Bitmap flareBitmap = flareView.getFlareBitmap();
                if (flareBitmap != null && !flareBitmap.isRecycled()) {
                    // A null source rect takes the whole flare bitmap, and the destination rect
                    // stretches it to the image's pixel size. For example, a 720x540 flare layer
                    // over a 1440x1080 image is drawn at twice its size.
                    canvas.drawBitmap(flareBitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                }

                if (resultBitmap == bitmap || resultBitmap == null || resultBitmap.isRecycled()) {
                    return;
                }
                ThumbnailCache.placeholder = resultBitmap;
                // With no listener, the result is still published but the screen stays open.
                if (listener != null) {
                    listener.onFlaresSaved();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is stored so that onItemSelected can apply it to the next group chosen.
        alpha = progress;
        flareView.setGroupAlpha(alpha);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called after the image with flares has been placed in ThumbnailCache.placeholder, just
     * before the fragment pops itself.
     */
    public interface FlaresSaveListener {
        void onFlaresSaved();
    }
}
