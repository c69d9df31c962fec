/*
 * Lets the user pick a blur shape and strength for the image whose path is stored in default
 * shared preferences, then draws the result into a new bitmap on save. onViewCreated runs setup in
 * a fixed order: it loads the icons, creates the BlurShapeView, binds views, requests an ad,
 * builds the shape list, and then applyBlur loads the bitmap, sizes the view to fit and adds it to
 * the container. Shape taps and seek-bar releases push changes into the BlurShapeView. Save stores
 * the drawn bitmap in ThumbnailCache.placeholder, notifies the listener and pops the back stack.
 * onDestroyView releases the view and recycles the source bitmap.
 */
package com.weldatro.you.video.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.ShapeBlurAdapter;
import com.weldatro.you.video.custom.picture.blur.BlurShapeView;
import com.weldatro.you.video.cache.ThumbnailCache;
import com.weldatro.you.video.util.AppKeys;
import com.weldatro.you.video.util.DebugLog;

import bsoft.com.lib_scrapbook.util.BitmapLoader;
import bsoft.com.lib_scrapbook.util.ScreenUtils;

public class BlurFragment2 extends Fragment implements View.OnClickListener
        , SeekBar.OnSeekBarChangeListener, ShapeBlurAdapter.OnShapeSelectedListener {
    /**
     * Upper end of the intensity seek bar, so intensity runs from 0 to 100.
     */
    public static final int MAX_PROGRESS = 100;

    private BlurShapeView blurView;
    private RecyclerView recyclerView;
    private FrameLayout container;
    private AppCompatSeekBar intensitySeekBar;

    private ShapeBlurAdapter adapter;

    private AdView adView;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    /**
     * Set only by newInstance. When it is null, save still stores the bitmap but neither notifies
     * anyone nor leaves the screen.
     */
    private BlurSaveListener listener;
    private DisplayMetrics metrics;

    /**
     * Holds the adapter position plus one, because shape numbers given to setShape start at 1, as
     * in applyBlur's setShape(1).
     */
    private int selectedIndex = 0;
    private int imageMaxWidth;
    private int imageMaxHeight;
    private int screenHeight;
    private int screenWidth;

    /**
     * Starts at 70 and becomes the seek bar's initial progress. The view only receives it when the
     * user releases the bar.
     */
    private int intensity = 70;
    private String imagePath;


    /**
     * The listener goes straight into a field rather than the arguments bundle.
     */
    public static BlurFragment2 newInstance(BlurSaveListener listener) {
        BlurFragment2 fragment = new BlurFragment2();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shape_blur, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called before setupRecycler, which hands ReverseConfig.BLUR_ICONS to the adapter.
        ReverseConfig.loadBlurIcons();
        DebugLog.log("onViewCreated ");

        // Built in code rather than inflated, and only attached to the layout at the end of
        // applyBlur.
        blurView = new BlurShapeView(getActivity());

        // Must come before setupRecycler and applyBlur, which use recyclerView and container
        // assigned here.
        bindViews();

        initAdView();

        setupRecycler();

        applyBlur();
    }


    //AdView
    private void initAdView() {
        // getView() is non-null here because this runs from onViewCreated after the layout was
        // returned.
        adView = (AdView) getView().findViewById(R.id.shape_blur_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.shape_blur_recycler);
        container = (FrameLayout) getView().findViewById(R.id.shape_blur_container);
        intensitySeekBar = (AppCompatSeekBar) getView().findViewById(R.id.shape_blur_intencity);

        getView().findViewById(R.id.btn_shape_blur_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_shape_blur_save).setOnClickListener(this);

        intensitySeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        // SRC_IN keeps only the drawable's own shape and paints it white.
        intensitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        intensitySeekBar.setMax(MAX_PROGRESS);
        // The value is set before the listener is attached, so no callback fires for the initial
        // 70.
        intensitySeekBar.setProgress(intensity);
        intensitySeekBar.setOnSeekBarChangeListener(this);

    }

    private void setupRecycler() {
        // Creating LinearLayoutManager instance with horizontal orientation
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);

        adapter = new ShapeBlurAdapter(getActivity(), ReverseConfig.BLUR_ICONS).setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private Bitmap loadSourceBitmap() {
        // Returns null when nothing is stored under AppKeys.pathKey.
        imagePath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(AppKeys.pathKey, null);
        DebugLog.log("mImageBlur " + imagePath);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The display width in pixels is passed as the size limit for loading the image.
        return new BitmapLoader(getActivity().getApplicationContext()).loadBitmap(imagePath, metrics.widthPixels);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void applyBlur() {
        sourceBitmap = loadSourceBitmap();

        final int bitmapWidth = sourceBitmap.getWidth();
        final int bitmapHeight = sourceBitmap.getHeight();

        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeightDp(getActivity());
        // The screen width is already in pixels; the height is in dp.
        imageMaxWidth = screenWidth;
        // Subtracts 210 dp in total from the screen height before converting to pixels. For
        // example, a 640 dp screen leaves 430 dp, which is 860 px at 2 px per dp.
        imageMaxHeight = ScreenUtils.dpToPx(getActivity(), screenHeight - 50 - 160);

        // Aspect ratio of the free area. With 1080 × 860 px it is about 1.256.
        final float MAX_RATIO = (float) imageMaxWidth / (float) imageMaxHeight;

        int imageViewWidth = imageMaxWidth;
        int imageViewHeight = imageMaxHeight;

        float scale;

        // Fits the image inside the area. A 1080 × 1920 bitmap (ratio 0.5625) is height-limited:
        // scale = 860/1920 ≈ 0.448, giving width 483 and height 860. A 1080 × 720 bitmap (ratio
        // 1.5) is width-limited: scale = 1.0, giving height 720.
        if ((float) bitmapWidth / (float) bitmapHeight <= MAX_RATIO) {
            scale = (float) imageMaxHeight / bitmapHeight;
            imageViewWidth = (int) (bitmapWidth * scale);
        } else {
            scale = (float) imageMaxWidth / bitmapWidth;
            imageViewHeight = (int) (bitmapHeight * scale);
        }
        blurView.setShape(1);
        // The elapsed time is only logged.
        long time = System.currentTimeMillis();
        blurView.setImage(sourceBitmap, scale);
        time = System.currentTimeMillis() - time;
        DebugLog.log("time blur " + time);


        // The view is sized to the scaled image rather than the full area and centred in the
        // container.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(imageViewWidth, imageViewHeight);
        lps.gravity = Gravity.CENTER;
        container.addView(blurView, lps);
    }

    @Override
    public void onShapeSelected(int index) {
        // Adapter position 0 becomes shape 1, position 1 becomes shape 2, and so on.
        selectedIndex = index + 1;
        blurView.setShape(selectedIndex);
        // Rebinds only the tapped item instead of the whole list.
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shape_blur_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_shape_blur_save:
                DebugLog.logWithTag("onDestroy ", "btn_splash_save");
                // The output has the source bitmap's full resolution, not the smaller on-screen
                // size, and drawOnCanvas paints into it.
                Bitmap bitmap  = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                blurView.drawOnCanvas(canvas);
                if (bitmap != sourceBitmap && bitmap != null && !bitmap.isRecycled()) {
                    // Placed in the static field before onBlurSaved runs, so the bitmap is already
                    // there when the listener is called.
                    ThumbnailCache.placeholder = bitmap;
                    if (listener != null) {
                        listener.onBlurSaved();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface BlurSaveListener {
        void onBlurSaved();
    }

    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy ");
        super.onDestroy();
        DebugLog.log("onDestroy ");

    }

    @Override
    public void onDestroyView() {
        // The image is detached from the view and the view released before the source bitmap is
        // recycled below.
        if (blurView != null) {
            blurView.setImage(null, 0);
            blurView.release();
        }

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        // Nulling the field keeps the recycled bitmap from being reached again through this
        // fragment.
        sourceBitmap = null;
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only stores the value. The blur is not redrawn while dragging.
        intensity = progress;

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies the stored intensity once, when the drag ends, with the activity as context.
        if (seekBar.getId() == R.id.shape_blur_intencity) {
            blurView.setIntensity(intensity, getActivity());
        }
    }
}
