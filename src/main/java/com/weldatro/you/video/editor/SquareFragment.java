/*
 * Runs a square photo editor: the photo named in the arguments is drawn in the inner SquareView
 * over a chosen background (solid colour, tiled pattern, blurred frame or nested cascade copies),
 * and stickers and text are layered above it in a CollageView. Panels are added to the activity's
 * fragment manager, except the text panel, which goes to the child manager, and they report back
 * through the listener methods here. Those methods change shared fields such as baseBitmap,
 * currentBitmap, originalBitmap and the three effect flags, and applyCurrentBitmap rebuilds the
 * drawn photo from baseBitmap in a fixed order. Saving redraws every layer off screen through
 * renderBitmap and hands the result to ImageSaver. onViewCreated must load the photo before
 * building the views, since SquareView's constructor reads currentBitmap's size.
 */
package com.weldatro.you.video.editor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.adapter.square.CascadeAdapter;
import com.weldatro.you.video.adapter.square.SquareBgAdapter;
import com.weldatro.you.video.adapter.square.SquareFrameAdapter;
import com.weldatro.you.video.adapter.square.PopularAdapter;
import com.weldatro.you.video.adapter.sticker.EditorAdapter;
import com.weldatro.you.video.adapter.sticker.StickerAdapter;
import com.weldatro.you.video.ui.adapter.FontAdapter;
import com.weldatro.you.video.cache.ThumbnailCache;
import com.weldatro.you.video.custom.picture.square.FrameGenerator;
import com.weldatro.you.video.custom.picture.square.SquareRotator;
import com.weldatro.you.video.custom.picture.text.CollageItem;
import com.weldatro.you.video.custom.picture.text.CollageView;
import com.weldatro.you.video.custom.picture.text.ItemList;
import com.weldatro.you.video.custom.picture.text.StickerItem;
import com.weldatro.you.video.custom.picture.text.TextItem;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.ui.editor.square.CascadeFragment;
import com.weldatro.you.video.ui.editor.square.PopularFragment;
import com.weldatro.you.video.ui.editor.square.SquareBgFragment;
import com.weldatro.you.video.ui.editor.square.SquareBlurFragment;
import com.weldatro.you.video.ui.editor.square.SquareFrameFragment;
import com.weldatro.you.video.ui.editor.square.ToolsFragment;
import com.weldatro.you.video.ui.editor.sticker.EditorFragment;
import com.weldatro.you.video.ui.editor.sticker.OpacityFragment;
import com.weldatro.you.video.ui.editor.sticker.StickerPickerFragment;
import com.weldatro.you.video.fragment.editor.text.TextSettingFragment;
import com.weldatro.you.video.model.StickerDrawInfo;
import com.weldatro.you.video.model.TextDrawInfo;
import com.weldatro.you.video.util.AppKeys;
import com.weldatro.you.video.util.DebugLog;
import com.weldatro.you.video.util.ImageSaver;
import com.weldatro.you.video.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import bsoft.com.lib_filter.filter.FilterFragment;
import bsoft.com.lib_filter.filter.gpu.util.AssetBitmapUtils;
import bsoft.com.lib_scrapbook.AssetCatalog;
import bsoft.com.lib_scrapbook.blur.BlurUtils;
import bsoft.com.lib_scrapbook.customview.dialog.ExitDialog;
import bsoft.com.lib_scrapbook.customview.indicators.LoadingDialog;
import bsoft.com.lib_scrapbook.customview.layout.LayoutUtils;
import bsoft.com.lib_scrapbook.util.BitmapLoader;
import bsoft.com.lib_scrapbook.util.ScreenUtils;
import com.weldatro.you.video.util.FileUtils;

/**
 * Each implemented listener is passed as this to the panel or adapter that calls it back, so one
 * instance receives the callbacks of every panel it opens, and all of them work on the same bitmap
 * fields.
 */
public class SquareFragment extends BaseAlertFragment implements View.OnClickListener,
        FilterFragment.FilterListener, ExitDialog.ExitListener,
        PopularAdapter.OnPopularItemListener,
        SquareBgAdapter.OnBackgroundSelectedListener,
        CascadeAdapter.OnCascadeItemListener,
        SquareFrameAdapter.SquareFrameList,
        EditorAdapter.OnEditorItemListener,
        StickerAdapter.OnStickerChosenListener,
        FontAdapter.FontListener,
        AdjustFragment.OnAdjustSavedListener,
        CascadeFragment.CascadeListener,
        PopularFragment.PopularListener,
        SquareBgFragment.SquareBgListener,
        SquareBlurFragment.SquareBlurListener,
        SquareFrameFragment.OnExitListener,
        ToolsFragment.OnToolListener, OpacityFragment.OnOpacityListener,
        FlaresFragment.FlaresSaveListener,
        TextSettingFragment.TextSettingListener,
        OverlayFragment.OverlaySaveListener, CollageItem.CollageListener {
    /**
     * Divisor in computeSampleSize: free heap bytes divided by this times the image count, then
     * square-rooted, gives a side limit. With 30,000,000 free bytes and one image that is
     * sqrt(1,000,000) = 1000, before the display-width cap.
     */
    private static final float MEMORY_FACTOR = 30;
    /**
     * Request code passed to startActivityForResult in pickImage and matched in onActivityResult
     * before the chosen picture is loaded.
     */
    private final int pickRequestCode = 1888;
    /**
     * Request code handed to requestPermissionWithRationale when reading storage is not yet
     * allowed.
     */
    private final int permissionRequestCode = 101;
    /**
     * Number of sticker groups, read as the asset groups "sticker1" to "sticker5"; the first asset
     * of each becomes that group's icon in the sticker panel.
     */
    public static final int MAX_STICKERS = 5;
    /**
     * Fade width in pixels for setFadeEdge: each edge of the photo goes from transparent to opaque
     * across this many pixels.
     */
    public static final int DEFAULT_BLUR_AMOUNT = 200;
    /**
     * Start value of the blur sliders, the same as frameBlur's start, so a first drag does not jump.
     */
    public static final int DEFAULT_BLUR = 15;
    public static final int MODE_LIMIT = 6;
    public static final int MODE_FIT = 1;
    public static final int MODE_SPLIT = 3;
    public static final int MODE_GRID = 4;
    /**
     * Static, so the last frame blur survives into later instances of this fragment. onBlurChanged
     * keeps it at 1 or more.
     */
    public static int frameBlur = 15;
    private ImageView originalIcon;
    private TextView originalLabel;
    private FrameLayout squareContainer;
    private SquareView squareView;
    private RelativeLayout topBar;
    /**
     * The photo as drawn, with the shadow, overlay and fade effects already baked in; every effect
     * step replaces it with a new bitmap or resets it to baseBitmap.
     */
    private Bitmap currentBitmap;
    /**
     * Effect-free photo that each effect rebuild starts from; tool results stored in
     * ThumbnailCache.placeholder become the new base.
     */
    private Bitmap baseBitmap;
    /**
     * Picture chosen through the system picker; setBlurBackground prefers it over originalBitmap
     * once a blur background exists.
     */
    private Bitmap pickedBitmap;
    /**
     * Tracks which of the two fit modes the original button applied last, and with it the button's
     * icon and label.
     */
    private boolean isOriginal = false;
    /**
     * Frame overlay stretched to currentBitmap's size when it was chosen; drawn with the photo's
     * matrix so it moves with the photo.
     */
    private Bitmap frameBitmap;
    /**
     * Source of the blurred frame and cascade backgrounds; setFrame regenerates the background
     * from it, and onActivityResult replaces it with a picked picture.
     */
    private Bitmap originalBitmap;
    private SquareCallback callback;
    /**
     * Height of the tool strip, read after layout and stored in preferences when the text panel
     * opens.
     */
    private int scrollHeight;
    private HorizontalScrollView scrollView;
    private ImageView adsImage;
    private Animation shakeAnim;
    /**
     * Screen width in pixels; the square's side is the smaller of this and maxSize.
     */
    private int squareSize;
    /**
     * Screen height in pixels minus a fixed dp amount, so the square never exceeds the space left
     * on tall or short screens.
     */
    private int maxSize;
    private AdView adView;
    private ImageView adImageView;
    private CollageView collageView;
    private StickerItem stickerLayer;
    /**
     * Subtracted from the view height in SquareView's constructor; it keeps its default 0 as
     * nothing in this class assigns it.
     */
    private float bottomOffset;
    /**
     * Added to the square's top offset in resetLayout; its default of 0 leaves the square at the
     * view's top.
     */
    private float offsetY;
    /**
     * Read by getCornerPoints to find where the photo's corners land; it starts as the identity
     * matrix.
     */
    private Matrix transformMatrix = new Matrix();
    /**
     * Aspect terms used by fitSourceRect; both are 1, so the rectangle it cuts from the background
     * is square.
     */
    private float imageRatioWidth = 1;
    private float imageRatioHeight = 1;
    private ProgressDialog progressDialog;
    private String imagePath;
    private DisplayMetrics metrics;
    /**
     * True while the shadow is not applied. The popular panel toggles it and applyCurrentBitmap
     * adds the shadow when it is false; the two flags below follow the same inverted rule.
     */
    private boolean isShadowOn = true;
    private boolean isOpacityOn = true;
    private boolean isBlurOn = true;
    private Bitmap blurBackground;
    /**
     * Set once a frame asset is chosen; onDraw draws frameBitmap only while this is true, while
     * renderBitmap checks frameBitmap itself.
     */
    private boolean hasFrame = false;
    private Bitmap blurredBitmap;
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    private ScaleGestureDetector scaleDetector;
    private boolean isTextEditing = false;
    /**
     * Every text layer created by addTextLayer, in creation order.
     */
    private ArrayList<TextItem> textLayers = new ArrayList<>();
    /**
     * Text layers prepared for saving; collectPaintItems clears and refills it on each save.
     */
    private ArrayList<TextDrawInfo> paintItems = new ArrayList<>();
    /**
     * Sticker layers prepared for saving, rebuilt by collectPaintItems together with paintItems.
     */
    private ArrayList<StickerDrawInfo> imageTransforms = new ArrayList<>();
    /**
     * Set by SquareView's onTouchEvent while a text or sticker panel is open; photo gestures are
     * ignored while it is true.
     */
    private boolean isFirstRun = true;
    private boolean textPanelOpen = false;
    private int fadeLevel = 30;
    /**
     * Accumulated turn in degrees chosen by correctSkew; each call adds the new multiple of 90 to
     * the previous total.
     */
    private int rotationDegrees;
    private float previousRotation;
    private float skewAngle;

    /**
     * Arguments must carry AppKeys.squarePicImageKey with the photo's path, which loadSourceImage
     * reads.
     */
    public static SquareFragment newInstance(Bundle args) {
        SquareFragment fragment = new SquareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Back is consumed in priority order: the text panel first, then any panel in the activity's
     * bottom bar, then the filter screen, and only when none of these is open does the exit dialog
     * appear.
     */
    @Override
    public void onBackPressed() {
        // TextSettingFragment is added through getChildFragmentManager() and the other panels
        // through the activity's manager, so each is looked up where it was added.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        Fragment fragment1 = getChildFragmentManager().findFragmentById(R.id.square_bottombar);
        if (fragment1 != null && fragment1 instanceof TextSettingFragment) {
            isTextEditing = false;
            removeStickerEditing();
            getChildFragmentManager().popBackStack();
        } else if (fragment != null) {
            if (fragment instanceof PopularFragment) {
                hideTopBar();
            } else if (fragment instanceof SquareBlurFragment) {
                hideTopBar();
            } else if (fragment instanceof SquareBgFragment) {
                // A background panel showing a pattern list goes back to the pattern icons first;
                // only a second back closes the panel and restores the top bar.
                if (((SquareBgFragment) fragment).patternSelected) {
                    ((SquareBgFragment) fragment).showBackgrounds(ReverseConfig.PATTERN_ICONS, true);
                    ((SquareBgFragment) fragment).patternSelected = false;
                } else {
                    hideTopBar();
                }
            } else if (fragment instanceof CascadeFragment) {
                hideTopBar();
            } else if (fragment instanceof SquareFrameFragment) {
                hideTopBar();
            } else if (fragment instanceof StickerFragment) {
                // Closing the sticker picker also drops the editing flag and hides the collage
                // controls, so photo gestures work again.
                isTextEditing = false;
                removeStickerEditing();
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof EditorFragment) {
                // The sticker editor and opacity panels just pop themselves, leaving the selection
                // in place.
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof OpacityFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            // With no bottom-bar panel open, the filter screen is looked for where onClick adds
            // it, in content_square.
            Fragment fragment2 = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
            if (fragment2 != null && fragment2 instanceof FilterFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                // Not cancelable, so the user must choose one of the dialog's buttons; confirming
                // calls onFinish.
                ExitDialog dialog = new ExitDialog(getActivity(), this);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the keyboard hidden when the editor opens; text editing shows it on demand.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        // Must run before initViews: SquareView's constructor reads currentBitmap's width and
        // height and would fail on null.
        loadSourceImage();
        initViews();
        loadAd();
    }

    private void initViews() {
        originalIcon = (ImageView) getView().findViewById(R.id.img_square_original);
        originalLabel = (TextView) getView().findViewById(R.id.tv_square);
        scrollView = (HorizontalScrollView) getView().findViewById(R.id.square_scroll);
        topBar = (RelativeLayout) getView().findViewById(R.id.square_topbar);
        collageView = (CollageView) getView().findViewById(R.id.collageview_square);
        adsImage = (ImageView) getView().findViewById(R.id.square_img_ads);
        getView().findViewById(R.id.btn_square_original).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_popular).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_blur).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_bg).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_cascade).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_frame).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_tools).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_sticker).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_text).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_exit).setOnClickListener(this);
        getView().findViewById(R.id.square_btn_ads).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_filter).setOnClickListener(this);
        adsImage.startAnimation(shakeAnim);
        squareContainer = (FrameLayout) getView().findViewById(R.id.container_square);
        // Example: a 640 dp tall screen at density 3 leaves (640 − 210) dp = 1290 px, which is
        // compared with the screen width below.
        maxSize = ScreenUtils.dpToPx(getActivity(), ScreenUtils.getScreenHeightDp(getActivity()) - 210);
        // Below API 9 a smaller fixed amount is subtracted, leaving more height for the square.
        if (!hasGingerbread()) {
            maxSize = ScreenUtils.dpToPx(getActivity(), ScreenUtils.getScreenHeightDp(getActivity()) - 160);
        }
        squareSize = ScreenUtils.getScreenWidth(getActivity());
        // The container becomes the smaller of the two sides: for a 1080 px wide screen and a
        // maxSize of 1290 px, a 1080 px square.
        if (maxSize > squareSize) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) squareContainer.getLayoutParams();
            layoutParams.width = squareSize;
            layoutParams.height = squareSize;
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) squareContainer.getLayoutParams();
            layoutParams.width = maxSize;
            layoutParams.height = maxSize;
        }
        // The strip's height is only known after layout, so it is read in a posted runnable; until
        // then scrollHeight is 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollHeight = scrollView.getHeight();
            }
        });
        DebugLog.log("SquareView " + squareSize + "__" + maxSize);
        // Built at the container's size set above, so no part of the square is cut off.
        squareView = new SquareView(getActivity(), Math.min(squareSize, maxSize), Math.min(squareSize, maxSize));
        squareContainer.addView(squareView);
        // The layers cover the square exactly, so they are saved where they are shown.
        collageView.setLayoutParams(new FrameLayout.LayoutParams(Math.min(squareSize, maxSize), Math.min(squareSize, maxSize)));
        // Starts in frame mode, with the blurred picture behind the photo at the remembered blur.
        squareView.setFrame(0, false, frameBlur);
    }

    /**
     * Loads the photo scaled to the screen width and publishes it as ThumbnailCache.thumbnail;
     * baseBitmap and currentBitmap start as that same object. Without arguments all three stay
     * null.
     */
    private void loadSourceImage() {
        if (getArguments() != null) {
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            imagePath = getArguments().getString(AppKeys.squarePicImageKey, null);
            originalBitmap = new BitmapLoader(getActivity()).loadBitmap(imagePath, metrics.widthPixels);
            // ThumbnailCache.thumbnail is what the filter screen edits, so it must hold the
            // effect-free photo.
            ThumbnailCache.thumbnail = originalBitmap;
            baseBitmap = ThumbnailCache.thumbnail;
            currentBitmap = baseBitmap;
        }
    }

    /**
     * Requests a banner ad for the view in the layout; failure to load leaves the view empty.
     */
    private void loadAd() {
        adView = (AdView) getView().findViewById(R.id.square_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Position 0 sets a white background, 1 switches to the blurred frame, and 2, 3 and 4 toggle
     * the shadow, overlay copies and faded edges. A toggle that turns an effect on restarts from
     * baseBitmap and reapplies the other active effects; one that turns it off restores baseBitmap
     * and reapplies the rest. The order differs by case: turning on overlay copies applies shadow
     * and fade first and the copies last.
     */
    @Override
    public void onPopularItemClick(int position) {
        DebugLog.log("onItemPopularClick " + position);
        switch (position) {
            case 0:
                // Color mode makes onDraw fill the square with backgroundPaint before drawing the
                // photo.
                squareView.drawMode = 0;
                squareView.setPaintColor(Color.WHITE);
                squareView.invalidate();
                break;
            case 1:
                squareView.setFrame(0, false, frameBlur);
                break;
            case 2:
                if (isShadowOn) {
                    DebugLog.logWithTag("setShadow", "222222");
                    currentBitmap = baseBitmap;
                    // Shadow on: the photo is redrawn 15 px in from each side over a grey shadow,
                    // then the other active effects are applied to that result.
                    squareView.applyBlur(15, false);
                    if (!isOpacityOn) {
                        squareView.applyOverlay(currentBitmap, false);
                    }
                    if (!isBlurOn) {
                        squareView.setFadeEdge(DEFAULT_BLUR_AMOUNT, false);
                    }
                    isShadowOn = false;
                } else {
                    // A radius of 0 resets currentBitmap to baseBitmap, so the remaining effects
                    // are rebuilt from a clean photo.
                    squareView.applyBlur(0, true);
                    if (!isOpacityOn) {
                        currentBitmap = baseBitmap;
                        squareView.applyOverlay(currentBitmap, false);
                    }
                    if (!isBlurOn) {
                        squareView.setFadeEdge(DEFAULT_BLUR_AMOUNT, false);
                    }
                    isShadowOn = true;
                }
                break;
            case 3:
                if (isOpacityOn) {
                    currentBitmap = baseBitmap;
                    if (!isShadowOn) {
                        squareView.applyBlur(15, false);
                    }
                    if (!isBlurOn) {
                        squareView.setFadeEdge(DEFAULT_BLUR_AMOUNT, false);
                    }
                    // Overlay copies are applied last here, so they copy the photo with the shadow
                    // and faded edges already on it.
                    squareView.applyOverlay(currentBitmap, false);
                    isOpacityOn = false;

                } else {
                    currentBitmap = baseBitmap;
                    // Restores baseBitmap before the shadow and fade are reapplied, dropping the
                    // copies.
                    squareView.applyOverlay(currentBitmap, true);
                    if (!isShadowOn) {
                        squareView.applyBlur(15, false);
                    }
                    if (!isBlurOn) {
                        squareView.setFadeEdge(DEFAULT_BLUR_AMOUNT, false);
                    }
                    isOpacityOn = true;
                }
                break;
            case 4:
                if (isBlurOn) {
                    currentBitmap = baseBitmap;
                    if (!isOpacityOn) {
                        squareView.applyOverlay(currentBitmap, false);
                    }
                    if (!isShadowOn) {
                        squareView.applyBlur(15, false);
                    }
                    // Fade is applied last, on top of the overlay copies and shadow.
                    squareView.setFadeEdge(DEFAULT_BLUR_AMOUNT, false);
                    isBlurOn = false;
                } else {
                    currentBitmap = baseBitmap;
                    // Restores baseBitmap; the overlay copies and shadow are then rebuilt without
                    // the fade.
                    squareView.setFadeEdge(DEFAULT_BLUR_AMOUNT, true);
                    if (!isOpacityOn) {
                        squareView.applyOverlay(currentBitmap, false);
                    }
                    if (!isShadowOn) {
                        squareView.applyBlur(15, false);
                    }
                    isBlurOn = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onExit() {
        // Pops the open panel and slides the top bar back in.
        hideTopBar();
    }

    @Override
    public void onBlurChanged(int value) {

        // A slider value of 0 is raised to 1, so frameBlur is never 0.
        if (value == 0) value = value + 1;
        frameBlur = value;
        // Regenerates the blurred background at the new strength and returns to frame mode.
        squareView.setFrame(0, false, frameBlur);

    }

    @Override
    public void onPreviewClick() {
        pickImage();
    }

    @Override
    public void onAssetSelected(String assetPath) {
        squareView.drawMode = 0;
        Bitmap bitmap = decodeSampledBitmap(getActivity().getResources(), assetPath, computeSampleSize(getActivity(), 1, 400));
        DebugLog.log("bitmap " + bitmap);
        // Color 0 is not NO_BACKGROUND (−1), so the bitmap becomes a repeating shader; a null
        // bitmap leaves the previous background in place.
        squareView.setBackgroundBitmap(0, bitmap);
    }

    /**
     * Returns a pixel limit for decodeSampledBitmap. With 30,000,000 bytes free and one image,
     * sqrt(30,000,000 / 30) = 1000, capped to 400 / sqrt(1) = 400. Negative free memory gives NaN
     * from sqrt, which the int cast turns into 0, so the cap is used.
     */
    private int computeSampleSize(Context context, int imgCount, float displayWidth) {
        double freeMemory = getFreeHeapMemory();
        int sampleSize = (int) Math.sqrt(freeMemory / (MEMORY_FACTOR * imgCount));
        if (sampleSize <= 0) sampleSize = calculateMaxSize(imgCount, displayWidth);
        sampleSize = Math.min(sampleSize, calculateMaxSize(imgCount, displayWidth));
        return sampleSize;
    }

    /**
     * Free memory is the maximum Java heap minus the bytes in use on it and minus the native heap
     * allocated. Example: 256 MB max, 100 MB used, 50 MB native gives 106 MB.
     */
    private double getFreeHeapMemory() {
        double maxHeapSize = Runtime.getRuntime().maxMemory();
        double heapSize = Runtime.getRuntime().totalMemory();
        double heapAllocated = Debug.getNativeHeapAllocatedSize();
        double usedMemory = heapSize - Runtime.getRuntime().freeMemory();

        Log.e("heapAllocated", " " + Runtime.getRuntime().totalMemory());
        Log.e("nativeAllocated", " " + Debug.getNativeHeapAllocatedSize());
        Log.e("getNativeHeapFreeSize", " " + Debug.getNativeHeapFreeSize());
        Log.e("usedMemory", " " + usedMemory);
        Log.e("old free memory ", " " + (maxHeapSize - heapSize - heapAllocated));

        return maxHeapSize - usedMemory - heapAllocated;
    }

    /**
     * Divides the width among the images in a square grid: 400 px across 4 images gives 400 / 2 =
     * 200.
     */
    private int calculateMaxSize(int imgCount, float displayWidth) {
        return (int) (displayWidth / Math.sqrt(imgCount));
    }

    /**
     * Reads only the asset's bounds first, then decodes with a power-of-two sample size. Example:
     * a 1600×1200 asset with a 400 px limit halves once (800 > 400) and stops at 800 (400 is not
     * above 400), so it decodes at scale 2 as about 800×600. If the first open fails the bounds
     * stay 0 and scale stays 1; if the second fails, null is returned.
     */
    private Bitmap decodeSampledBitmap(Resources res, String assetPath, int maxSize) {
        int scale = 1;

        BitmapFactory.Options bounds;
        bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = res.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int width = bounds.outWidth;
        int height = bounds.outHeight;

        // Halving stops once half the longest side is no longer above the limit, so the decoded
        // side can be up to twice maxSize.
        while (Math.max(width, height) / 2 > maxSize) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;

        Bitmap bitmap = null;
        Log.d("decodeFile ", " " + scale);
        try (InputStream in = res.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    @Override
    public void onFrameSelected(int position) {
        // Set before the bitmap is built, so any redraw after this point draws frameBitmap.
        hasFrame = true;
        ArrayList<String> listStringTemp = new ArrayList<>();
        // Copies the asset paths of the "square_frame" group; position indexes that list, and a
        // position past its end throws.
        List<String> listFrameItem = AssetCatalog.assetGroups.get("square_frame");
        for (int i = 0; i < listFrameItem.size(); i++) {
            listStringTemp.add(listFrameItem.get(i));
        }
        DebugLog.log("onItemSFrameClick  " + listStringTemp.get(position));
        Bitmap bitmap = AssetBitmapUtils.getBitmapFromAsset(getActivity().getResources(), listStringTemp.get(position));
        DebugLog.logWithTag("onItemSFrameClick  ", "1111111 " + bitmap);
        setFrameBitmap(bitmap);
    }

    /**
     * Builds an overlay the size of currentBitmap and stretches the frame to it on each axis
     * separately. Example: a 500×500 frame over a 1080×720 photo scales by 2.16 across and 1.44
     * down. It uses the photo's size at the moment of the call.
     */
    public void setFrameBitmap(Bitmap frame) {
        frameBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        float scalewidth = (float) currentBitmap.getWidth() / frame.getWidth();
        float scaleheight = (float) currentBitmap.getHeight() / frame.getHeight();
        Log.d("setBorderBitmap ", " " + scalewidth + "__" + scaleheight);
        matrix.reset();
        matrix.postScale(scalewidth, scaleheight);

        new Canvas(frameBitmap).drawBitmap(frame, matrix, paint);

        // onDraw then draws frameBitmap with imageMatrix, so the frame lines up with the photo
        // whatever its position.
        squareView.postInvalidate();
    }

    @Override
    public void onClose() {
        hideTopBar();
    }

    public void onExitClick() {
        hideTopBar();
    }

    @Override
    public void onCascadeChanged(int blurValue) {
        // A cascade blur of 0 is raised to 1, as in onBlurChanged.
        int value = blurValue == 0 ? blurValue + 1 : blurValue;
        // Uses the count reported by FrameGenerator as the frame id, and switches the view to
        // cascade mode.
        squareView.setFrame(squareView.cascadeCount, true, value);
    }

    @Override
    public void onCountChanged(int countValue) {
        // Slider 0 gives one nested copy and 3 gives four. gridRects holds four rectangles, so
        // values above 3 would index past the array in onDraw.
        squareView.rectCount = countValue + 1;
        squareView.postInvalidate();
    }

    public void onPanelClose() {
        hideTopBar();
    }

    public void onPanelExit() {
        hideTopBar();
    }

    @Override
    public void onTextureClick() {
        // Closes the tools panel first, then opens the texture overlay screen; the noise, flare
        // and adjust handlers below follow the same two steps.
        getActivity().getSupportFragmentManager().popBackStack();
        Bundle args = new Bundle();
        // The "overlay" argument selects which overlay set OverlayFragment shows; onOverlaySaved
        // picks up the result.
        args.putString("overlay", "TEXTURE");
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                .add(R.id.content_main_pic, OverlayFragment.newInstance(args, this))
                .addToBackStack("OverlayFragment").commit();
    }

    @Override
    public void onNoiseClick() {
        getActivity().getSupportFragmentManager().popBackStack();
        Bundle args = new Bundle();
        args.putString("overlay", "NOISE");
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                .add(R.id.content_main_pic, OverlayFragment.newInstance(args, this))
                .addToBackStack("OverlayFragment").commit();
    }

    @Override
    public void onFlareClick() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                .add(R.id.content_main_pic, FlaresFragment.newInstance(this))
                .addToBackStack("FlaresFragment").commit();
    }

    @Override
    public void onAdjustClick() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                        R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                .add(R.id.content_main_pic, AdjustFragment.newInstance(this))
                .addToBackStack("AdjustFragment").commit();
    }

    @Override
    public void onAdjustSaved(Bitmap adjustedBitmap) {
        // The adjusted picture becomes the new base, then shadow, copies and fade are reapplied on
        // top of it.
        getActivity().getSupportFragmentManager().popBackStack();
        ThumbnailCache.placeholder = adjustedBitmap;
        baseBitmap = ThumbnailCache.placeholder;
        applyCurrentBitmap();
        squareView.invalidate();
    }

    @Override
    public void onDismiss() {
        // Closes the top tool screen without changing the photo.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * ThumbnailCache.placeholder must already hold the result when this is called; the adjust
     * and overlay callbacks below read it the same way.
     */
    @Override
    public void onFlaresSaved() {
        baseBitmap = ThumbnailCache.placeholder;
        applyCurrentBitmap();
        squareView.postInvalidate();
    }

    /**
     * Rebuilds currentBitmap from baseBitmap with every effect that is on, in the order shadow,
     * overlay copies, faded edges. Each step works on the previous step's result. The new base is
     * also the picture the next tool or filter starts from.
     */
    private void applyCurrentBitmap() {
        currentBitmap = baseBitmap;
        ThumbnailCache.thumbnail = baseBitmap;
        if (!isShadowOn) {
            squareView.applyBlur(15, false);
        }
        if (!isOpacityOn) {
            squareView.applyOverlay(currentBitmap, false);
        }
        if (!isBlurOn) {
            squareView.setFadeEdge(DEFAULT_BLUR_AMOUNT, false);
        }
    }

    @Override
    public void onAdjustSaved() {
        baseBitmap = ThumbnailCache.placeholder;
        applyCurrentBitmap();
        squareView.invalidate();
    }

    @Override
    public void onOverlaySaved() {
        baseBitmap = ThumbnailCache.placeholder;
        applyCurrentBitmap();
        squareView.invalidate();
    }

    @Override
    public void onStickerChosen(String s) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
        DebugLog.log("mIconFragment " + fragment);
        if (fragment != null && fragment instanceof StickerPickerFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        addSticker(s);
    }

    /**
     * Each new sticker also sets ReverseConfig.DEFAULT_DIMENSION, where the opacity slider starts, to
     * its opacity. onOpacityChanged changes that shared value with the selected sticker's opacity.
     */
    private void addSticker(String s) {
        // The sticker gets this fragment as listener, so selecting it opens the sticker editor
        // through onLayerSelected.
        StickerItem stickerItem = new StickerItem(collageView);
        stickerItem.setListener(this);
        stickerBitmaps.add(AssetBitmapUtils.getBitmapFromAsset(getResources(), s));
        DebugLog.logWithTag("addStickerView ", " " + AssetBitmapUtils.getBitmapFromAsset(getResources(), s));
        stickerItem.setBitmap(AssetBitmapUtils.getBitmapFromAsset(getResources(), s));
        collageView.addItem(stickerItem);
        ReverseConfig.DEFAULT_DIMENSION = stickerItem.getOpacity();
        collageView.invalidate();
    }

    @Override
    public void onKeyboardDismiss(CollageItem item) {
        if (item instanceof TextItem) {
            Fragment bottomFragment = getChildFragmentManager().findFragmentById(R.id.square_bottombar);
            DebugLog.log("dismissKeyboard " + bottomFragment);
            collageView.hideKeyboard();
            if (bottomFragment != null && bottomFragment instanceof TextSettingFragment &&
                    ((TextSettingFragment) bottomFragment).keyboard() == 0) {
                ((TextSettingFragment) bottomFragment).hideOpenKeyBoard(0);
                DebugLog.log("dismissKeyboard 1");
            }
        }
    }

    @Override
    public void onLayerTapped(CollageItem item) {

    }

    @Override
    public void onLayerTouched(CollageItem item) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        Fragment fragment1 = getChildFragmentManager().findFragmentById(R.id.square_bottombar);
        DebugLog.log("fragment1 " + fragment);
        if (fragment1 != null && fragment1 instanceof TextSettingFragment) {
            DebugLog.log("btn_text 2222");
            collageView.hideKeyboard();
            getChildFragmentManager().popBackStack();
        }
        if (fragment != null && (fragment instanceof StickerFragment || fragment instanceof EditorFragment ||
                fragment instanceof OpacityFragment)) {
            DebugLog.log("btn_text 33333");
            FragmentManager manager = getActivity().getSupportFragmentManager();
            int start = 0;
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                start = i;

            }
            // pop as many entries as the last back stack entry's position indicates (ids are reused, so not its id)
            switch (start) {
                case 0:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case 1:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case 2:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    }

    /**
     * Selecting a layer closes any canvas panel and opens the matching editor: EditorFragment for
     * stickers, TextSettingFragment for text. EXPAND_KEY is stored as the opposite of touch.
     */
    @Override
    public void onLayerSelected(CollageItem item, boolean touch) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (fragment != null && (fragment instanceof PopularFragment ||
                fragment instanceof SquareBlurFragment ||
                fragment instanceof SquareBgFragment ||
                fragment instanceof CascadeFragment ||
                fragment instanceof SquareFrameFragment)) {
            hideTopBar();
        }
        if (item instanceof StickerItem) {
            DebugLog.logWithTag("curFragment ", " 000");
            // If the sticker editor is already open, no second copy is added.
            if (fragment instanceof EditorFragment) {
                textPanelOpen = true;
                DebugLog.logWithTag("curFragment ", " 1111");
            } else {
                DebugLog.logWithTag("curFragment ", " 222");
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, EditorFragment.newInstance(this))
                        .addToBackStack(EditorFragment.class.getSimpleName())
                        .commit();
            }
            // Keeps the opacity slider's start value equal to the selected sticker's opacity; with
            // no current item the NullPointerException is caught and the value stays.
            try {
                if (collageView.getCurrentItem().getType() == CollageItem.ItemType.STICKER) {
                    ReverseConfig.DEFAULT_DIMENSION = ((StickerItem) collageView.getCurrentItem()).getOpacity();
                }
            } catch (NullPointerException e) {
            }
        } else if (item instanceof TextItem) {

            DebugLog.log("curFragment " + fragment);
            // A text panel already in the child manager keeps editing the newly selected text
            // layer.
            if (getChildFragmentManager().findFragmentById(R.id.square_bottombar) instanceof TextSettingFragment) {
                Log.d("curFragment", "22222");
            } else {
                Log.d("curFragment", "333333");
                TextItem textItem = (TextItem) item;
                Fragment style = TextSettingFragment.newInstance(R.id.collageview_square, this, this);
                Bundle data = new Bundle();
                data.putBoolean("EXPAND_KEY", !touch);
                // The panel starts from the selected text layer's size and padding rather than its
                // own defaults.
                data.putFloat("TEXT_SIZE", textItem.getTextSize());
                data.putFloat("PADDING_TEXT", textItem.getPadding());
                style.setArguments(data);
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up,
                                R.anim.menu_down,
                                R.anim.menu_pop_enter,
                                R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, style)
                        .addToBackStack(TextSettingFragment.class.getSimpleName())
                        .commit();
            }
        } else {
            DebugLog.logWithTag("curFragment ", "888888 ");
        }
    }

    @Override
    public void onLayerDeselected(CollageItem item) {
        DebugLog.logWithTag("curFragment ", "55555 ");
        if (item instanceof StickerItem) {
            DebugLog.logWithTag("curFragment ", "6666 ");
        } else {
            DebugLog.logWithTag("curFragment ", "77777 ");
        }
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        Fragment fragment1 = getChildFragmentManager().findFragmentById(R.id.square_bottombar);
        DebugLog.logWithTag("FragmentManager", "Found fragment: " + fragment);
        if (fragment1 != null && fragment1 instanceof TextSettingFragment) {
            collageView.hideKeyboard();
            getChildFragmentManager().popBackStack();
        } else if (fragment != null && (fragment instanceof StickerFragment || fragment instanceof EditorFragment
                || fragment instanceof OpacityFragment)) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            int start = 0;
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                start = i;
                DebugLog.logWithTag("curFragment ", "44444 " + manager.getBackStackEntryAt(i).getName());
                DebugLog.logWithTag("curFragment ", "44444 " + start);
            }
            switch (start) {
                case 0:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case 1:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case 2:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    }

    @Override
    public void onOpacityClick() {
        DebugLog.log("onItemOpacityClickListener");
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                .add(R.id.square_bottombar, OpacityFragment.newInstance(this))
                .addToBackStack(OpacityFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onRotateRight() {
        ((StickerItem) (collageView.getCurrentItem())).rotate(2);
        collageView.invalidate();
    }

    @Override
    public void onRotateLeft() {
        ((StickerItem) (collageView.getCurrentItem())).rotate(-2);
        collageView.invalidate();
    }

    @Override
    public void onMoveLeft() {
        ((StickerItem) (collageView.getCurrentItem())).move(1, 0, -5);
        collageView.invalidate();
    }

    @Override
    public void onMoveRight() {
        ((StickerItem) (collageView.getCurrentItem())).move(2, 0, 5);
        collageView.invalidate();
    }

    @Override
    public void onMoveUp() {
        ((StickerItem) (collageView.getCurrentItem())).move(3, -5, 0);
        collageView.invalidate();
    }

    @Override
    public void onMoveDown() {
        ((StickerItem) (collageView.getCurrentItem())).move(4, 5, 0);
        collageView.invalidate();
    }

    @Override
    public void onScaleUp() {
        ((StickerItem) (collageView.getCurrentItem())).scale(1.05f);
        collageView.invalidate();
    }

    @Override
    public void onScaleDown() {
        ((StickerItem) (collageView.getCurrentItem())).scale(.95f);
        collageView.invalidate();
    }

    /**
     * The slider value plus 20 becomes both the selected sticker's opacity and the shared default, so
     * 0 gives 20.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        // Requires a sticker to be selected; the cast fails on a text layer.
        StickerItem stickerItem = (StickerItem) collageView.getCurrentItem();
        ReverseConfig.DEFAULT_DIMENSION = opacity + 20;
        stickerItem.setOpacity(ReverseConfig.DEFAULT_DIMENSION);
        collageView.invalidate();
    }

    @Override
    public void onFontSelected(Typeface typeface) {
        // Fonts apply only to a selected text layer; stickers are left unchanged.
        if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
            TextItem textItem = (TextItem) collageView.getCurrentItem();
            textItem.setTypeface(typeface);
            collageView.invalidate();
        }
    }

    @Override
    public void onShaderSelected(String assetPath) {
        Bitmap shaderBitmap = AssetBitmapUtils.getBitmapFromAsset(getResources(), assetPath);
        // The asset is tiled in both directions, so text of any size is filled with the pattern.
        BitmapShader shader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        TextItem textItem = (TextItem) collageView.getCurrentItem();
        textItem.setShader(shader);
        collageView.invalidate();
    }

    @Override
    public void onColorSelected(@ColorInt int colorValue) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
                TextItem textItem = (TextItem) collageView.getCurrentItem();
                // Clears any pattern shader first, otherwise the shader would hide the plain
                // colour.
                textItem.setShader(null);
                textItem.setColor(colorValue);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * With no layer selected getCurrentItem returns null and the caught exception leaves
     * everything unchanged; the padding handler below works the same way.
     */
    @Override
    public void onSizeChanged(int progress) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
                TextItem textItem = (TextItem) collageView.getCurrentItem();
                textItem.setTextSize(progress);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onPaddingChanged(int progress) {
        try {
            if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
                TextItem textItem = (TextItem) collageView.getCurrentItem();
                textItem.setPadding(progress);
                collageView.invalidate();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onFinish() {
        getActivity().finish();
    }

    @Override
    public void onColorClick(int color) {
        DebugLog.log("onItemColorClick " + color);
        // Colour mode with the shader cleared, so the square is filled with the plain colour.
        squareView.drawMode = 0;
        squareView.setPaintColor(color);
        squareView.invalidate();
    }

    /**
     * Pops the top back stack entry, meant to be the open bottom-bar panel, and slides the top bar
     * back in; it must only run while such a panel is on top.
     */
    private void hideTopBar() {
        DebugLog.logWithTag("curFragment ", " 333333");

        getActivity().getSupportFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads originalBitmap off the main thread while a please-wait dialog shows, then adds a new
     * SquareView or, if loading failed, shows an error and closes the activity.
     */
    public class LoadPhotoTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadPhotoTask(Context context) {
            this.context = context;
            // The dialog is created in the constructor so onPreExecute, on the main thread, only
            // has to show it.
            progressDialog = LoadingDialog.create(context, context.getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.logWithTag("mBitmapPhoto ", "444444 " + imagePath);
            if (imagePath != null) {
                DebugLog.logWithTag("mBitmapPhoto ", "5555 " + metrics.widthPixels);
                // AsyncTask makes this background write visible to onPostExecute, which reads
                // originalBitmap on the main thread.
                originalBitmap = new BitmapLoader(context).loadBitmap(imagePath, metrics.widthPixels);
                DebugLog.logWithTag("mBitmapPhoto ", "6666 " + originalBitmap);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (originalBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                // Built at screen width by maxSize and added to the container; the photo's
                // background is the loaded picture as a tiled shader.
                squareView = new SquareView(getActivity(), squareSize, maxSize);
                squareContainer.addView(squareView);
                squareView.setBackgroundBitmap(0, originalBitmap);
            }
        }
    }

    private boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * The first call uses originalBitmap; later calls prefer pickedBitmap when one was picked. The
     * chosen picture is resized to 400×400 and, for a non-zero radius, blurred with radius × 55
     * truncated to int: 0.5 gives 27.
     */
    private void setBlurBackground(float blurRadius) {
        if (blurBackground == null) {
            blurBackground = originalBitmap;
        } else {
            if (pickedBitmap != null) {
                blurBackground = pickedBitmap;
            } else {
                blurBackground = originalBitmap;
            }
        }
        blurBackground = LayoutUtils.resizeBitmap(blurBackground, 400, 400);

        if (blurRadius != 0) {
            DebugLog.logWithTag("setBlurBackground ", " 222 " + blurBackground);
            blurBackground = BlurUtils.blur(blurBackground, (int) (blurRadius * 55), true);
        }

        if (blurBackground != null) {
            DebugLog.logWithTag("setBlurBackground ", " 11 ");
        }
    }

    /**
     * fragment is whatever sits in content_main_pic. fragment1 and fragment2 are the bottom-bar
     * panel as seen through the activity's manager and through getChildFragmentManager().
     */
    @Override
    public void onClick(View view) {

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main_pic);
        Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        Fragment fragment2 = getChildFragmentManager().findFragmentById(R.id.square_bottombar);
        switch (view.getId()) {
            // Toggles the photo between filling the square (mode 1) and fitting inside it (mode
            // 0); the icon and label show the mode the next tap will apply.
            case R.id.btn_square_original:
                if (isOriginal) {
                    squareView.applyTransform(0);
                    originalIcon.setImageResource(R.drawable.ic_insquare);
                    originalLabel.setText(getString(R.string.original));
                    isOriginal = false;
                } else {
                    squareView.applyTransform(1);
                    originalIcon.setImageResource(R.drawable.ic_original);
                    originalLabel.setText(getString(R.string.insquare));
                    isOriginal = true;
                }
                break;
            case R.id.btn_square_cascade:
                // The top bar hides while a bottom panel is open; hideTopBar brings it back when
                // the panel closes.
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                // Switches to cascade mode with the current frame blur before the panel opens.
                squareView.setFrame(squareView.cascadeCount, true, frameBlur);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, CascadeFragment.newInstance(this))
                        .addToBackStack(CascadeFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_square_bg:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, SquareBgFragment.newInstance(this, this, this))
                        .addToBackStack(SquareBgFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_square_frame:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, SquareFrameFragment.newInstance(this, this))
                        .addToBackStack(SquareFrameFragment.class.getSimpleName())
                        .commit();

                break;
            case R.id.btn_square_blur:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, SquareBlurFragment.newInstance(this, originalBitmap))
                        .addToBackStack(PopularFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_square_popular:
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up,
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, PopularFragment.newInstance(this, this))
                        .addToBackStack(PopularFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_square_tools:
                // Tools open over content_main_pic without hiding the top bar or using an
                // animation.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_main_pic, ToolsFragment.newInstance(this))
                        .addToBackStack(ToolsFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_square_exit:
                // Exit acts only when content_main_pic holds a fragment. It closes the text panel,
                // or the sticker panels by back stack count; the exit dialog appears only when no
                // bottom-bar panel is in the activity's manager and that fragment is a
                // SquareFragment.
                if (fragment != null) {
                    if (fragment2 != null && fragment2 instanceof TextSettingFragment) {
                        collageView.hideKeyboard();
                        getChildFragmentManager().popBackStack();
                    } else if (fragment1 != null) {
                        if (fragment1 != null && (fragment1 instanceof StickerFragment || fragment1 instanceof EditorFragment
                                || fragment1 instanceof OpacityFragment)) {
                            DebugLog.log("menuFragment 33333");
                            FragmentManager manager = getActivity().getSupportFragmentManager();
                            int start = 0;
                            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                                start = i;
                            }
                            switch (start) {
                                case 0:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                case 1:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                case 2:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                            }
                        }
                    } else if (fragment instanceof SquareFragment) {
                        DebugLog.log("menuFragment ");
                        ExitDialog dialog = new ExitDialog(getActivity(), this);
                        dialog.setCancelable(false);
                        dialog.show();

                    }
                }
                break;
            case R.id.square_btn_ads:
                // Shows a full-screen ad through AdsManager.
                AdsManager.showInterstitial();
                break;
            case R.id.btn_square_save:
                Log.d("EditerFragment ", "11111 " + fragment2);
                // Hides the collage controls before anything else, then closes any open editing
                // panel the same way as exit.
                collageView.hideControls();
                if (fragment != null) {
                    if (fragment2 != null && fragment2 instanceof TextSettingFragment) {
                        Log.d("EditerFragment ", " " + fragment2);
                        collageView.hideKeyboard();
                        getChildFragmentManager().popBackStack();
                    } else if (fragment1 != null &&
                            (fragment1 instanceof StickerFragment || fragment1 instanceof EditorFragment ||
                                    fragment1 instanceof OpacityFragment)) {
                        DebugLog.log("btn_text 33333");
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        int start = 0;
                        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                            start = i;
                        }
                        switch (start) {
                            case 0:
                                getActivity().getSupportFragmentManager().popBackStack();
                                break;
                            case 1:
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                                break;
                            case 2:
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                                break;
                        }
                    }
                }
                // The picture is rendered at once on the main thread and saved by an AsyncTask;
                // the pops above are queued and do not affect the rendered layers.
                new ImageSaver.SaveImageTask(getActivity(), squareView.renderBitmap()).execute();
                break;
            case R.id.btn_square_sticker:
                ArrayList<String> listStickerIcon = new ArrayList<>();
                // Reads groups "sticker1" to "sticker5"; a missing group would throw a
                // NullPointerException on get(0).
                for (int i = 1; i <= MAX_STICKERS; i++) {
                    listStickerIcon.add(AssetCatalog.assetGroups.get("sticker" + i).get(0));
                    Log.d("lisStickerIcon ", " " + listStickerIcon.get(i - 1));
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, StickerFragment.newInstance(listStickerIcon, this, R.id.content_square))
                        .addToBackStack(StickerFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_square_text:
                DebugLog.log("square_scroll " + scrollHeight);
                // Deselects every layer so the new text layer becomes the only selection.
                collageView.unselectAll();
                // The strip's height is stored as a string under "txt_height" before the text
                // panel opens; it stays 0 if layout had not finished.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("txt_height", String.valueOf(scrollHeight)).apply();
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, TextSettingFragment.newInstance(R.id.collageview_square, this, this))
                        .addToBackStack(TextSettingFragment.class.getSimpleName())
                        .commit();
                // The layer is added after the panel transaction is committed; commit is
                // asynchronous, so the layer exists before the panel appears.
                addTextLayer();
                break;
            case R.id.btn_square_filter:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_square, FilterFragment.newInstance(ThumbnailCache.thumbnail, null, this))
                        .addToBackStack("SquareFragment")
                        .commit();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the collage's selection controls; a NullPointerException from an unready collage is
     * printed and ignored.
     */
    public void removeStickerEditing() {
        try {
            collageView.hideControls();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * New text layers take the accent color, are added selected, so the text panel edits them, and
     * are also kept in textLayers.
     */
    private void addTextLayer() {
        DebugLog.log("setTextClick " + collageView.getWidth());
        TextItem textItem = new TextItem(collageView);
        textItem.setListener(this);
        textItem.setColor(getActivity().getResources().getColor(R.color.colorAccent));
        textLayers.add(textItem);
        collageView.addItem(textItem);
        collageView.invalidate();
        collageView.refresh();
    }

    /**
     * Measures the tilt of the photo's top or left edge under transformMatrix and, if it is not a
     * right angle, picks the next multiple of 90 away from zero in that quadrant and adds the
     * previous total. Example: a 30 degree tilt with a previous total of 0 gives 90, and a later
     * −45 tilt then gives −90 + 90 = 0.
     */
    private void correctSkew() {
        Matrix matrix = new Matrix();
        DebugLog.log("xxx " + transformMatrix);
        float[] coordinates = getCornerPoints();
        // Landscape means wider than tall; the check below uses it to choose which edge to
        // measure.
        boolean isLandscape = originalBitmap.getWidth() > originalBitmap.getHeight();
        // dstA1 is the top edge, from the mapped (0,0) to (width,0), and dstB1 the left edge, from
        // (0,0) to (0,height).
        float dstA1 = distance(coordinates[6], coordinates[7], coordinates[4], coordinates[5]);
        float dstB1 = distance(coordinates[6], coordinates[7], coordinates[0], coordinates[1]);
        // The longer edge is measured when landscape and the shorter when portrait. With the
        // identity matrix and an 800×600 photo the top edge (800) wins, its angle is 0 and nothing
        // turns.
        if ((isLandscape && dstA1 > dstB1) || (!isLandscape && dstA1 < dstB1)) {
            skewAngle = angleBetween(coordinates[6], coordinates[7], coordinates[4], coordinates[5]);
        } else {
            skewAngle = angleBetween(coordinates[6], coordinates[7], coordinates[0], coordinates[1]);
        }

        DebugLog.logWithTag("correctSkew ", " 5555 " + skewAngle);
        if (!isRightAngle(skewAngle)) {
            previousRotation = rotationDegrees;
            if (skewAngle > 0 && skewAngle < 90) {
                rotationDegrees = 90;
            } else if (skewAngle > 90 && skewAngle < 180) {
                rotationDegrees = 180;
            } else if (skewAngle > 180 && skewAngle < 270) {
                rotationDegrees = 270;
            } else if (skewAngle > 270 && skewAngle < 360) {
                rotationDegrees = 360;
            } else if (skewAngle > 360) {
                rotationDegrees = 0;
            } else if (skewAngle < 0 && skewAngle > -90) {
                rotationDegrees = -90;
            } else if (skewAngle < -90 && skewAngle > -180) {
                rotationDegrees = -180;
            } else if (skewAngle < -180 && skewAngle > -270) {
                rotationDegrees = -270;
            } else if (skewAngle < -270 && skewAngle > -360) {
                rotationDegrees = -360;
            }
            rotationDegrees += previousRotation;
            DebugLog.logWithTag("correctSkew ", " 6666 " + rotationDegrees);
            DebugLog.logWithTag("getMidPointOfCurrentMatrix ", " " + getMidPoint()[0] + " __" + getMidPoint()[1]);
            // Rotates about the cached thumbnail's centre; the rotated copy is not kept.
            matrix.postRotate(rotationDegrees, ThumbnailCache.thumbnail.getWidth() / 2, ThumbnailCache.thumbnail.getHeight() / 2);
            Bitmap.createBitmap(ThumbnailCache.thumbnail, 0, 0, ThumbnailCache.thumbnail.getWidth(), ThumbnailCache.thumbnail.getHeight(), matrix, true);
        }
    }

    /**
     * Maps the four corners of originalBitmap through transformMatrix's affine part. The array
     * holds x,y pairs for the mapped (0,h), (w,h), (w,0) and (0,0), in that order. With a null
     * matrix or bitmap all eight values are 0.
     */
    private float[] getCornerPoints() {
        float[] coordinates = new float[8];
        float[] matrixValues = new float[9];
        if (transformMatrix != null && originalBitmap != null) {
            transformMatrix.getValues(matrixValues);
            DebugLog.logWithTag("getCoordinates ", " " + originalBitmap.getWidth() + "___" + originalBitmap.getHeight());
            float x0 = 0 * matrixValues[0] + 0 * matrixValues[1] + matrixValues[2];
            float y0 = 0 * matrixValues[3] + 0 * matrixValues[4] + matrixValues[5];

            float x1 = originalBitmap.getWidth() * matrixValues[0] + 0 * matrixValues[1] + matrixValues[2];
            float y1 = originalBitmap.getWidth() * matrixValues[3] + 0 * matrixValues[4] + matrixValues[5];

            float x2 = 0 * matrixValues[0] + originalBitmap.getHeight() * matrixValues[1] + matrixValues[2];
            float y2 = 0 * matrixValues[3] + originalBitmap.getHeight() * matrixValues[4] + matrixValues[5];

            float x3 = originalBitmap.getWidth() * matrixValues[0] + originalBitmap.getHeight() * matrixValues[1] + matrixValues[2];
            float y3 = originalBitmap.getWidth() * matrixValues[3] + originalBitmap.getHeight() * matrixValues[4] + matrixValues[5];

            coordinates[0] = x2;
            coordinates[1] = y2;
            coordinates[2] = x3;
            coordinates[3] = y3;
            coordinates[4] = x1;
            coordinates[5] = y1;
            coordinates[6] = x0;
            coordinates[7] = y0;
        }
        return coordinates;
    }

    /**
     * Screen angle in degrees from the first point to the second, between −180 and 180. Since y
     * grows downward, (0,0) to (0,10) gives 90, clockwise on screen.
     */
    public float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * Rounds to whole degrees and drops the sign, so −89.6 becomes 90 and counts as right, while
     * 45.4 becomes 45 and does not.
     */
    private boolean isRightAngle(float angle) {
        int correctedAngle = Math.round(angle);
        correctedAngle = Math.abs(correctedAngle);
        return correctedAngle == 0 || correctedAngle == 90 || correctedAngle == 180 || correctedAngle == 270 || correctedAngle == 360;
    }

    /**
     * Averages the mapped (0,0) and (w,h) corners; under an affine matrix the middle of that
     * diagonal is the photo's centre.
     */
    private float[] getMidPoint() {
        float[] coordinates = getCornerPoints();
        float[] mid = new float[2];
        mid[0] = (coordinates[6] + coordinates[2]) / 2;
        mid[1] = (coordinates[7] + coordinates[3]) / 2;
        return mid;
    }


    /**
     * Plain Euclidean distance: (0,0) to (3,4) gives 5.
     */
    protected float distance(float x, float y, float x2, float y2) {
        final float px = x - x2;
        final float py = y - y2;
        return (float) Math.sqrt(px * px + py * py);
    }

    /**
     * From API 16 on, storage read permission is asked first with an explanation; once granted,
     * the system chooser for any openable image is started, and the result arrives in
     * onActivityResult.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale), permissionRequestCode);
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(i, getString(R.string.select_picture)), pickRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("resultCode ");
        // Only an accepted result from this fragment's own pick request is handled; cancellations
        // are ignored.
        if (resultCode == Activity.RESULT_OK
                && requestCode == pickRequestCode) {
            String capturedImage = FileUtils.getPath(getActivity(), data.getData());
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The picked picture is scaled to the screen width and replaces originalBitmap, so it
            // feeds the frame and cascade backgrounds; the photo itself stays as it was.
            pickedBitmap = new BitmapLoader(getActivity()).loadBitmap(capturedImage, metrics.widthPixels);
            originalBitmap = pickedBitmap;
            // Regenerates the background from the new originalBitmap in frame mode at the current
            // blur.
            squareView.setFrame(0, false, frameBlur);
            squareView.invalidate();
        }
    }

    /**
     * Draws the square editor and handles the photo's gestures. Layers are drawn back to front:
     * background fill, blurred frame or cascade, photo, frame, overlay, guides, then white masks
     * outside the square. One finger drags the photo, a pinch scales it and SquareRotator turns it
     * with snapping, all by changing imageMatrix.
     */
    class SquareView extends View {
        public static final int FIT_SQUARE = 0;
        public static final int DRAW_MODE_FRAME = 1;
        public static final int DRAW_MODE_CASCADE = 2;
        /**
         * Colour mode shares the value 0 with FIT_SQUARE; drawMode and fitMode are separate
         * fields, so the two never mix.
         */
        public static final int DRAW_MODE_COLOR = 0;
        private static final int INVALID_POINTER_ID = -1;
        private static final int MAX_OUTPUT_SIZE = 2048;
        public static final int NO_BACKGROUND = -1;
        public static final int FIT_ORIGINAL = 1;
        /**
         * Drawn over the photo with imageMatrix when set; nothing in this class assigns it, so it
         * stays null here.
         */
        Bitmap overlayBitmap;
        float touchX;
        float touchY;
        /**
         * Top-left corner of the square inside the view, recomputed by resetLayout; every draw and
         * the save output are placed relative to it.
         */
        int offsetX;
        int offsetY;
        Bitmap shaderBitmap;
        /**
         * Background produced by FrameGenerator from originalBitmap, drawn centre-cropped with
         * frameMatrix in frame and cascade modes.
         */
        Bitmap sourceBitmap;
        FrameGenerator frameGenerator;
        int drawMode;
        Paint borderPaint;
        Path verticalPathOut;
        Path horizontalPathOut;
        boolean showGuides;
        float cellWidth;
        float cellHeight;
        /**
         * Rectangles for the nested cascade copies, recomputed in each onDraw; the constructor
         * makes overlayRects the same array, so applyOverlay reuses them.
         */
        RectF[] gridRects;
        RectF[] overlayRects;
        /**
         * How many nested copies are drawn, from 1 to 4; it must not exceed the four rectangles
         * allocated.
         */
        int rectCount;
        int fitMode;
        /**
         * Part of sourceBitmap copied into each cascade rectangle; set by fitSourceRect in
         * setFrame and by fillSourceRect in resetLayout, whichever ran last.
         */
        Rect srcRect;
        private int cascadeCount;
        float[] pointBuffer;
        PointF centerPoint;
        private int activePointerId;
        private RectF contentRect;
        private RectF tempRect;
        float[] touchPoint;
        Matrix tempMatrix;
        float[] matrixValues;
        float scaleFactor;
        /**
         * Gesture angle at the last rotate event; the snap logic compares new angles with it, and
         * it is reset to 0 when a second finger lifts.
         */
        float rotation;
        /**
         * Snap range in degrees: a rotation ending within 4 degrees of 0, ±90 or 180 is pulled
         * onto it.
         */
        float snapThreshold;
        SquareRotator.RotateListener rotateListener;
        int viewWidth, contentHeight, viewHeight;
        Paint bitmapPaint;
        /**
         * Maps photo pixels to view pixels; the photo, frame, overlay and guides are all drawn
         * with it, and gestures edit it in place.
         */
        Matrix imageMatrix;
        Matrix scratchMatrix;
        /**
         * Size of the square on screen, equal on both sides in FIT_SQUARE mode.
         */
        int displayWidth, displayHeight;
        float imageWidth, imageHeight;
        Path verticalGuide;
        Path horizontalGuide;
        private SquareRotator rotator;
        Paint maskPaint;
        Paint debugPaint;
        Matrix frameMatrix;
        Paint backgroundPaint;

        @Override
        public void onDraw(Canvas canvas) {
            // A quarter of the square per side, from integer division: a 1080 px square gives 270.
            cellWidth = displayWidth / 4;
            cellHeight = displayHeight / 4;
            if (drawMode == DRAW_MODE_COLOR) {
                canvas.drawRect(offsetX, offsetY, offsetX + displayWidth, offsetY + displayHeight, backgroundPaint);
            }
            Log.d("aaaaaaaa ", " " + offsetX + "__" + offsetY + "__" + cellWidth + "___" + cellHeight + "__" + displayWidth + "___" + displayHeight);
            if (drawMode == DRAW_MODE_CASCADE) {
                // Each copy is stepped in by a quarter of the square divided by rectCount + 1.
                // Example: 1080 px and 4 copies give 270 / 5 = 54, so the copies are inset by 54,
                // 108, 162 and 216 px on every side.
                float wScale = cellWidth / (rectCount + 1);
                float hScale = cellHeight / (rectCount + 1);
                for (int j = 0; j < rectCount; j++) {
                    gridRects[j].set(
                            offsetX + (j + 1) * wScale,
                            offsetY + (j + 1) * hScale,
                            offsetX + displayWidth - (j + 1) * wScale,
                            offsetY + displayHeight - (j + 1) * hScale);
                }
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                if (drawMode == DRAW_MODE_FRAME || drawMode == DRAW_MODE_CASCADE) {
                    // The blurred background fills the square first, then the cascade copies are
                    // drawn on top of it, innermost last.
                    canvas.drawBitmap(sourceBitmap, frameMatrix, bitmapPaint);
                    if (drawMode == DRAW_MODE_CASCADE) {
                        for (int rectId = 0; rectId < rectCount; rectId++) {
                            canvas.drawBitmap(sourceBitmap, srcRect, gridRects[rectId], bitmapPaint);
                        }
                    }
                }
            }

            // currentBitmap must not be null here; every effect path leaves it set to a bitmap.
            canvas.drawBitmap(currentBitmap, imageMatrix, bitmapPaint);

            if (hasFrame) {
                DebugLog.logWithTag("onItemSFrameClick  ", "2222222  ");
                canvas.drawBitmap(frameBitmap, imageMatrix, bitmapPaint);
            }
            // A recycled overlay is skipped, since drawing a recycled bitmap throws.
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                canvas.drawBitmap(overlayBitmap, imageMatrix, bitmapPaint);
            }
            // Guides are stored in photo coordinates and mapped through the current matrix, so
            // they follow the photo while it is rotated.
            if (showGuides) {
                verticalGuide.transform(imageMatrix, verticalPathOut);
                horizontalGuide.transform(imageMatrix, horizontalPathOut);
                canvas.drawPath(verticalPathOut, borderPaint);
                canvas.drawPath(horizontalPathOut, borderPaint);
            }
            // cover everything outside the square area
            canvas.drawRect(0, 0, viewWidth, offsetY, maskPaint);
            // The bottom and right strips start at the square's left or top edge, as the left and
            // top strips already cover the corners.
            canvas.drawRect(offsetX, offsetY + displayHeight, viewWidth, viewHeight, maskPaint);
            canvas.drawRect(0, 0, offsetX, viewHeight, maskPaint);
            canvas.drawRect(offsetX + displayWidth, offsetY, viewWidth, viewHeight, maskPaint);
        }

        public void toggleFitMode() {
            // Swaps between a square area and one shaped like the photo, then lays everything out
            // again.
            fitMode = fitMode == FIT_SQUARE ? FIT_ORIGINAL : FIT_SQUARE;
            resetLayout();
        }

        /**
         * Sets the square's size and offset for the fit mode, then resets the photo to fit inside
         * it, centred. Example: a 1080×1080 view and a 1080×720 photo give scale min(1, 1.5) = 1
         * and a vertical offset of (1080 − 720) / 2 = 180.
         */
        public void resetLayout() {
            if (fitMode == FIT_SQUARE) {
                displayWidth = displayHeight = Math.min(viewWidth, contentHeight);
            } else if (fitMode == FIT_ORIGINAL) {
                // FIT_ORIGINAL scales the photo's shape to the largest size that fits: a 2000×1000
                // photo in a 1080×1080 area gives ratio 0.54 and a 1080×540 area.
                final float ratio = Math.min(viewWidth / imageWidth, contentHeight / imageHeight);
                displayWidth = (int) (imageWidth * ratio);
                displayHeight = (int) (ratio * imageHeight);
            }
            offsetX = Math.abs(viewWidth - displayWidth) / 2;
            Log.d("setViewSize ", " " + offsetX + "__" + viewWidth + "___" + displayWidth);
            // The fragment's offsetY is added so the square can sit lower than the view's top.
            offsetY = (int) (SquareFragment.this.offsetY + Math.abs(contentHeight - displayHeight) / 2);
            Log.d("setViewSize ", " 11111111 " + offsetY + "__" + contentHeight + "___" + displayHeight + "__" + SquareFragment.this.offsetY);

            float scaleX = Math.min(displayWidth / imageWidth, displayHeight
                    / imageHeight);

            float dtTranslateX = offsetX + (displayWidth - imageWidth
                    * scaleX) / 2;
            float dtTranslateY = offsetY + (displayHeight - imageHeight
                    * scaleX) / 2;

            imageMatrix.reset();
            imageMatrix.postScale(scaleX, scaleX);
            imageMatrix.postTranslate(dtTranslateX, dtTranslateY);
            updateGuides();

            // The background is centre-cropped again to the new square size; without a background
            // there is nothing to refit.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                setMatrixCenter(frameMatrix, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                fillSourceRect(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            }
            invalidate();
        }


        /**
         * restore true restores baseBitmap. Otherwise currentBitmap becomes a new transparent bitmap
         * of item's size holding rectCount nested copies of item. Each copy is stepped in by a
         * sixth of a quarter of the square size.
         */
        public void applyOverlay(Bitmap item, boolean restore) {
            if (restore) {
                restoreOriginal();
            } else {
                Bitmap mask = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(mask);
                // Integer quarter of the square; each copy is then stepped in by a sixth of it. A
                // 1080 px square gives 270 / 6 = 45, so copy i is inset 45 × i px from the left
                // and right.
                float wScale = displayWidth / 4;
                float hScale = displayHeight / 4;

                Paint paint = new Paint();
                paint.setColor(Color.TRANSPARENT);
                paint.setAntiAlias(true);

                canvas.drawRect(0, 0, item.getWidth(), item.getHeight(), paint);
                RectF rect = new RectF();

                rect.set(0, 0, item.getWidth(), item.getHeight());

                float ox = wScale / 6;
                float oy = hScale / 6;
                for (int i = 0; i < rectCount; i++) {
                    overlayRects[i].set(i * ox, offsetX + i * oy, item.getWidth() - i * ox, item.getHeight() - i * oy);
                    DebugLog.log("overlayArray " + overlayRects[i]);
                }
                if (item != null && !item.isRecycled()) {
                    // Copies are drawn outermost first, so each smaller copy covers the middle of
                    // the one before it.
                    for (int k = 0; k < rectCount; k++) {
                        canvas.drawBitmap(item, null, overlayRects[k], new Paint());
                    }
                }
                // The copies replace currentBitmap, so later effects in the same rebuild work on
                // them.
                currentBitmap = mask;
                postInvalidate();
            }
        }

        /**
         * Draws a vertical and a horizontal line through the photo's centre reaching a fifth of
         * its size past each edge, in photo coordinates. A 1000×500 photo gives a vertical line
         * from (500, −100) to (500, 600).
         */
        private void updateGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();

            verticalGuide.moveTo(imageWidth / 2, -imageHeight / 5);
            verticalGuide.lineTo(imageWidth / 2, imageHeight * 6 / 5);

            horizontalGuide.moveTo(-imageWidth / 5, imageHeight / 2);
            horizontalGuide.lineTo(imageWidth * 6 / 5, imageHeight / 2);
        }

        /**
         * Renders the square off screen at a larger size: the view is moved so the square's corner
         * is the origin and scaled by rW, the limit from ImageUtils.limitSize over the longer
         * side. If the limit is L, a 1080 px square scales by L / 1080. Background, photo and
         * frame are drawn as in onDraw, without overlayBitmap, guides or masks, then stickers and
         * text.
         */
        private Bitmap renderBitmap() {
            bitmapPaint.setAntiAlias(true);

            float totalVWidth = displayWidth;
            float totalVHeight = displayHeight;
            float maxL = Math.max(totalVHeight, totalVWidth);

            float rW = ImageUtils.limitSize(MAX_OUTPUT_SIZE) / maxL;
            int newBtmWidth = (int) (totalVWidth * rW);
            int newBtmHeight = (int) (totalVHeight * rW);

            // Falls back to the on-screen size when scaling gives a side of 0 or less.
            Bitmap finalBitmap = Bitmap.createBitmap(
                    newBtmWidth > 0 ? newBtmWidth : displayWidth,
                    newBtmHeight > 0 ? newBtmHeight : displayHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            Matrix matrixScale = new Matrix();
            matrixScale.reset();
            matrixScale.postTranslate(-offsetX, -offsetY);
            matrixScale.postScale(rW, rW);
            canvas.setMatrix(matrixScale);
            if (drawMode == DRAW_MODE_COLOR) {
                canvas.drawRect(offsetX, offsetY, offsetX + displayWidth, offsetY + displayHeight, backgroundPaint);
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                if (drawMode == DRAW_MODE_FRAME || drawMode == DRAW_MODE_CASCADE) {
                    canvas.drawBitmap(sourceBitmap, frameMatrix, bitmapPaint);
                    if (drawMode == DRAW_MODE_CASCADE) {
                        for (int rectId = 0; rectId < rectCount; rectId++) {
                            canvas.drawBitmap(sourceBitmap, srcRect, gridRects[rectId], bitmapPaint);
                        }
                    }
                }
            }
            canvas.drawBitmap(currentBitmap, imageMatrix, bitmapPaint);
            // Unlike onDraw, the frame is drawn whenever frameBitmap exists, without checking
            // hasFrame.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                canvas.drawBitmap(frameBitmap, imageMatrix, bitmapPaint);
            }
            DebugLog.log("newBtmWidth " + displayWidth);
            // Layer matrices are scaled by the square width over the collage width; with the
            // collage sized to the square, as initViews does, the factor is 1.
            collectPaintItems(displayWidth);
            final TextPaint textPaint = new TextPaint();
            for (int i = 0; i < imageTransforms.size(); i++) {
                // Each sticker is drawn with its own opacity as the alpha of the shared paint.
                bitmapPaint.setAlpha(imageTransforms.get(i).getOpacity());
                canvas.drawBitmap(imageTransforms.get(i).getBitmap(), imageTransforms.get(i).getMatrix(), bitmapPaint);
            }
            // The paint is shared with onDraw, so the photo must not keep the last sticker's alpha.
            bitmapPaint.setAlpha(255);
            for (int i = 0; i < paintItems.size(); i++) {
                // Each text layer is drawn as its bitmap, with colour, typeface and shader copied
                // from that layer's paint.
                textPaint.setColor(paintItems.get(i).getPaint().getColor());
                textPaint.setTypeface(paintItems.get(i).getPaint().getTypeface());
                textPaint.setShader(paintItems.get(i).getPaint().getShader());
                canvas.drawBitmap(paintItems.get(i).getBitmap(), paintItems.get(i).getMatrix(), textPaint);
            }
            return finalBitmap;
        }

        /**
         * Walks the collage layers in list order, sorting stickers into imageTransforms and text
         * into paintItems. renderBitmap draws all stickers before all text, so in the saved
         * picture text is always above stickers, whatever their order on screen.
         */
        private void collectPaintItems(int newBitmapWidth) {
            ItemList itemList = collageView.getListItem();
            stickerLayer = new StickerItem(collageView);
            paintItems.clear();
            imageTransforms.clear();
            for (int i = 0; i < itemList.size(); i++) {
                CollageItem collageItem = itemList.get(i);
                if (collageItem instanceof StickerItem) {
                    imageTransforms.add(new StickerDrawInfo(collageItem.getBitmap(), scaleMatrix(collageItem.getMatrix(), normalize(newBitmapWidth)),
                            ((StickerItem) collageItem).getOpacity()));
                } else if (collageItem instanceof TextItem) {
                    paintItems.add(new TextDrawInfo(collageItem.getBitmap(), scaleMatrix(collageItem.getMatrix(), normalize(newBitmapWidth)),
                            ((TextItem) collageItem).getPaint()));
                }
            }
        }

        /**
         * Returns a copy scaled about the origin. preScale scales the matrix's axes but not its
         * translation, so the translation is then moved by (factor − 1) times itself. Example:
         * factor 2 turns a layer at (100, 50) with scale 1 into one at (200, 100) with scale 2.
         * The passed matrix is not changed.
         */
        private Matrix scaleMatrix(final Matrix m, final float scaleFactor) {
            final Matrix matrix = new Matrix(m);
            float[] v = new float[9];
            m.getValues(v);
            float x = v[Matrix.MTRANS_X];
            float y = v[Matrix.MTRANS_Y];
            matrix.preScale(scaleFactor, scaleFactor);
            Matrix translation = new Matrix();
            translation.setTranslate(x * scaleFactor - x, y * scaleFactor - y);
            matrix.postConcat(translation);
            return matrix;
        }

        /**
         * Ratio of the given width to the collage's width; the collage must be laid out, since a
         * width of 0 gives an infinite factor.
         */
        private float normalize(final int originValue) {
            return originValue * 1f / collageView.getWidth();
        }

        /**
         * Treats the argument as a drawable resource id and tiles it as the background;
         * NO_BACKGROUND goes back to plain white. A resource that cannot be decoded leaves the
         * previous shader.
         */
        void setBackgroundPattern(int color) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(Color.WHITE);
            }
            if (color == NO_BACKGROUND) {
                backgroundPaint.setShader(null);
                backgroundPaint.setColor(Color.WHITE);
                postInvalidate();
            } else {
                shaderBitmap = BitmapFactory.decodeResource(getResources(), color);
                if (shaderBitmap != null) {
                    backgroundPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                }
                postInvalidate();
            }
        }

        /**
         * Only color's NO_BACKGROUND check matters here; any other value tiles the bitmap. A null
         * or recycled bitmap leaves the background as it was and requests no redraw.
         */
        void setBackgroundBitmap(int color, Bitmap bitmap) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(Color.WHITE);
            }
            if (color == NO_BACKGROUND) {
                backgroundPaint.setShader(null);
                backgroundPaint.setColor(Color.WHITE);
                postInvalidate();
            } else if (bitmap != null && !bitmap.isRecycled()) {
                backgroundPaint.setAntiAlias(true);
                shaderBitmap = bitmap;
                backgroundPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                postInvalidate();
            }
        }

        /**
         * Clearing the shader is what lets a plain colour replace a pattern set earlier.
         */
        void setPaintColor(int color) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            backgroundPaint.setShader(null);
            backgroundPaint.setColor(color);
            postInvalidate();
        }

        /**
         * restore true restores baseBitmap. Otherwise the current bitmap, with any effects already on
         * it, gets faded edges.
         */
        public void setFadeEdge(int fadeValue, boolean restore) {
            if (restore) {
                restoreOriginal();
            } else {
                currentBitmap = applyEdgeFade(fadeValue, currentBitmap);
                postInvalidate();
            }
        }

        /**
         * Returns a copy of the photo whose four edges fade to transparent over fadeValue pixels;
         * a null or recycled input is returned as it was.
         */
        private Bitmap applyEdgeFade(int fadeValue, Bitmap item) {
            if (item == null || item.isRecycled()) {
                return item;
            }
            Bitmap finalBitmap;
            try {
                // If creating the full-size bitmap throws an Exception or runs out of memory, it is
                // retried at half size, then at quarter size.
                finalBitmap = Bitmap.createBitmap(item.getWidth(),
                        item.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError e) {
                try {
                    finalBitmap = Bitmap.createBitmap(item.getWidth() / 2,
                            item.getHeight() / 2, Bitmap.Config.ARGB_8888);
                } catch (Exception | OutOfMemoryError e2) {
                    finalBitmap = Bitmap.createBitmap(item.getWidth() / 4,
                            item.getHeight() / 4, Bitmap.Config.ARGB_8888);
                }
            }
            Canvas canvas = new Canvas(finalBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);

            Rect rect = new Rect(0, 0, item.getWidth(), item.getHeight());
            // White goes under the photo first, so its transparent parts turn white before the
            // edges are faded.
            canvas.drawRect(rect, paint);
            canvas.drawBitmap(item, null, rect, paint);

            Paint paint2 = new Paint();
            int bW = item.getWidth();
            int bH = item.getHeight();
            paint2.setShader(new LinearGradient(0, 0, fadeValue, 0, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
            // DST_IN keeps what is already drawn and multiplies its alpha by the gradient's. With
            // fadeValue 200, a pixel 100 px from the left edge keeps about half its alpha; corners
            // are faded by two gradients and end up more transparent.
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, fadeValue, bH, paint2);
            paint2.setShader(new LinearGradient(bW - fadeValue, 0, bW, 0, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(bW - fadeValue, 0, bW, bH, paint2);
            paint2.setShader(new LinearGradient(0, 0, 0, fadeValue, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, bW, fadeValue, paint2);
            paint2.setShader(new LinearGradient(0, bH - fadeValue, 0, bH, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, bH - fadeValue, bW, bH, paint2);

            return finalBitmap;
        }

        /**
         * A radius of 0 or below, or restore true, restores baseBitmap. Otherwise currentBitmap is
         * replaced by a copy inset radius px on each side over a dark grey shadow of that size.
         */
        public void applyBlur(int radius, boolean restore) {
            if (radius <= 0 || restore) {
                restoreOriginal();
            } else {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    blurredBitmap = cropBitmapBlur(currentBitmap.getWidth(), currentBitmap.getHeight(), 0, radius, 0, 0, Color.DKGRAY, Color.WHITE);
                }
                currentBitmap = blurredBitmap;
                postInvalidate();
            }
        }

        private void restoreOriginal() {
            currentBitmap = baseBitmap;
            postInvalidate();
        }

        /**
         * Draws a white rectangle inset by shadowSize on each side, further inset by |dx| and
         * |dy|, with a shadow of that size behind it, then stretches currentBitmap into it.
         * Example: 1080×720 with shadowSize 15 gives the rectangle (15, 15, 1065, 705). A radius
         * of 0 keeps square corners.
         */
        private Bitmap cropBitmapBlur(int width, int height, float radius,
                                      float shadowSize, float dx, float dy, int shadowColor, int imageColor) {
            Bitmap bitmapImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


            Canvas canvas = new Canvas(bitmapImage);
            RectF mymRect = new RectF(shadowSize, shadowSize, width - shadowSize, height - shadowSize);
            if (dy > 0) {
                mymRect.top = mymRect.top + dy;
                mymRect.bottom = mymRect.bottom - dy;
            } else if (dy < 0) {
                mymRect.top = mymRect.top + Math.abs(dy);
                mymRect.bottom = mymRect.bottom - Math.abs(dy);
            }

            if (dx > 0) {
                mymRect.left = mymRect.left + dx;
                mymRect.right = mymRect.right - dx;
            } else if (dx < 0) {
                mymRect.left = mymRect.left + Math.abs(dx);
                mymRect.right = mymRect.right - Math.abs(dx);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(imageColor);
            paint.setStyle(Paint.Style.FILL);

            // The shadow layer is left out when the view is shown in a layout editor.
            if (!isInEditMode()) {
                paint.setShadowLayer(shadowSize, dx, dy, shadowColor);
            }
            canvas.drawRoundRect(mymRect, radius, radius, paint);
            canvas.drawBitmap(currentBitmap, null, mymRect, paint);
            return bitmapImage;
        }

        /**
         * cascade true selects cascade mode, false frame mode. sourceBitmap is rebuilt from
         * originalBitmap on every call, which is also how a newly picked photo reaches the
         * background. If FrameGenerator returns null, the previous matrix and rectangle stay and
         * no redraw is requested.
         */
        public void setFrame(int frameId, boolean cascade, int blurAmount) {
            if (frameGenerator == null) {
                frameGenerator = new FrameGenerator();
            }
            if (cascade) {
                drawMode = DRAW_MODE_CASCADE;
            } else {
                drawMode = DRAW_MODE_FRAME;
            }
            sourceBitmap = frameGenerator.createFrame(originalBitmap, frameId, blurAmount);
            DebugLog.log("mBitmapSquare " + originalBitmap + "___ " + sourceBitmap);
            // The generator's frame count is kept, and the cascade button and slider pass it back
            // as the frame id.
            cascadeCount = frameGenerator.getFrameCount();
            if (sourceBitmap != null) {
                setMatrixCenter(frameMatrix, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                fitSourceRect(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                postInvalidate();
            }
        }

        /**
         * Cuts a centred rectangle from the background with the aspect of imageRatioWidth to
         * imageRatioHeight. In this method resultHeight is the horizontal extent and resultWidth
         * the vertical one. With both ratios 1 and an 800×600 source: 800 < 600 is false, so both
         * are 600, giving (100, 0, 700, 600).
         */
        void fitSourceRect(float fillWidth, float fillHeight) {
            float resultWidth;
            float resultHeight;
            if (imageRatioWidth * fillWidth / imageRatioHeight < fillHeight) {
                resultWidth = imageRatioWidth * fillWidth / imageRatioHeight;
                resultHeight = fillWidth;
            } else {
                resultHeight = imageRatioHeight * fillHeight / imageRatioWidth;
                resultWidth = fillHeight;
            }
            int left = (int) ((fillWidth - resultHeight) / 2);
            int top = (int) ((fillHeight - resultWidth) / 2);
            int right = (int) (resultHeight + left);
            int bottom = (int) (resultWidth + top);
            srcRect.set(left, top, right, bottom);
        }

        /**
         * FIT_SQUARE cuts the largest centred square; otherwise the cut has the photo's aspect. In
         * the second branch resultHeight is a width and resultWidth a height. Example: a 1080×720
         * photo (ratio 1.5) and an 800×800 source give a height of 800 / 1.5 ≈ 533 and the
         * rectangle (0, 133, 800, 666).
         */
        void fillSourceRect(float fillWidth, float fillHeight) {
            if (fitMode == FIT_SQUARE) {
                float shortSide = Math.min(fillWidth, fillHeight);
                int left = (int) ((fillWidth - shortSide) / 2);
                int top = (int) ((fillHeight - shortSide) / 2);
                int right = (int) (left + shortSide);
                int bottom = (int) (shortSide + top);
                srcRect.set(left, top, right, bottom);
            } else {
                float bitmapRatio = imageWidth / imageHeight;
                float viewRatio = fillWidth / fillHeight;
                int left = 0;
                int top = 0;
                int right = (int) fillWidth;
                int bottom = (int) fillHeight;

                if (bitmapRatio < viewRatio) {
                    float resultHeight = bitmapRatio * fillHeight;
                    left = (int) ((fillWidth - resultHeight) / 2);
                    right = (int) (resultHeight + left);
                } else {
                    float resultWidth = fillWidth / bitmapRatio;
                    top = (int) ((fillHeight - resultWidth) / 2);
                    bottom = (int) (resultWidth + top);
                }
                srcRect.set(left, top, right, bottom);
            }
        }

        /**
         * Crops currentBitmap, clamping the right and bottom to the photo's size; an empty or
         * inverted rectangle does nothing. The local named baseBitmap holds the previous
         * currentBitmap and shadows the fragment's field, which is left unchanged.
         */
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap baseBitmap = currentBitmap;
            if (right > imageWidth) {
                right = (int) imageWidth;
            }
            if (bottom > imageHeight) {
                bottom = (int) imageHeight;
            }
            if (right - left > 0 && bottom - top > 0) {
                // Before API 12 the crop goes through FrameGenerator.cropBitmap instead of
                // Bitmap.createBitmap.
                if (Build.VERSION.SDK_INT < 12) {
                    currentBitmap = FrameGenerator.cropBitmap(baseBitmap, left, top, right - left, bottom - top, false);
                } else {
                    currentBitmap = Bitmap.createBitmap(baseBitmap, left, top, right - left, bottom - top);
                }
                if (baseBitmap != currentBitmap) {
                    baseBitmap.recycle();
                }
                // The new size feeds the layout, guides and fit below, so the cropped photo is
                // centred and fitted again.
                imageHeight = currentBitmap.getHeight();
                imageWidth = currentBitmap.getWidth();
                contentRect.set(0f, 0f, imageWidth, imageHeight);
                resetLayout();
                updateGuides();
                applyTransform(0);
            }
        }

        /**
         * mode 0 fits the photo inside the square and 1 fills it; both replace the matrix. 2 turns
         * it 90 degrees clockwise on screen, 3 counter-clockwise, 4 mirrors left to right and 5
         * top to bottom. Modes 2 to 5 pivot on the photo's current centre and build on the
         * existing matrix.
         */
        public void applyTransform(int mode) {
            PointF p = getCenterPoint();
            if (mode == 0) {
                imageMatrix.reset();
                float scaleX = Math.min(displayWidth / imageWidth, displayHeight
                        / imageHeight);
                float dtTranslateX = offsetX + (displayWidth - imageWidth
                        * scaleX) / 2;
                float dtTranslateY = offsetY + (displayHeight - imageHeight
                        * scaleX) / 2;
                imageMatrix.postScale(scaleX, scaleX);
                imageMatrix.postTranslate(dtTranslateX, dtTranslateY);
            } else if (mode == 1) {
                setMatrixCenter(imageMatrix, imageWidth, imageHeight);
            } else if (mode == 3) {
                imageMatrix.postRotate(-90, p.x, p.y);
            } else if (mode == 2) {
                imageMatrix.postRotate(90, p.x, p.y);
            } else if (mode == 4) {
                imageMatrix.postScale(-1f, 1f, p.x, p.y);
            } else if (mode == 5) {
                imageMatrix.postScale(1f, -1f, p.x, p.y);
            }
            postInvalidate();
        }

        /**
         * Scales the image to cover the whole square (the larger of the two ratios) and centres
         * it, so the overflow is cut off evenly. Example: a 1080 px square and a 1080×720 image
         * give scale 1.5, a 1620×1080 image and an x offset of −270.
         */
        void setMatrixCenter(Matrix canvasMatrix, float imageWidth, float imageHeight) {
            canvasMatrix.reset();
            float scaleX = Math.max(displayWidth / imageWidth, displayHeight / imageHeight);
            float dtTranslateX = offsetX + (displayWidth - scaleX * imageWidth) / 2;
            float dtTranslateY = offsetY + (displayHeight - scaleX * imageHeight) / 2;
            Log.d("setMatrixCenter ", " " + dtTranslateX + "__" + dtTranslateY);
            canvasMatrix.postScale(scaleX, scaleX);
            canvasMatrix.postTranslate(dtTranslateX, dtTranslateY);
        }

        /**
         * Maps the photo's centre through the current matrix. The same PointF instance is returned
         * on every call, so a caller must use it before calling again.
         */
        PointF getCenterPoint() {
            if (centerPoint == null)
                centerPoint = new PointF();
            if (pointBuffer == null)
                pointBuffer = new float[2];
            pointBuffer[0] = imageWidth / 2;
            pointBuffer[1] = imageHeight / 2;
            imageMatrix.mapPoints(pointBuffer);
            centerPoint.set(pointBuffer[0], pointBuffer[1]);
            return centerPoint;
        }

        /**
         * Tests against the bounding box of the mapped photo, so after a rotation touches in its
         * empty corners still count as on the photo.
         */
        public boolean containsPoint(float x, float y) {
            contentRect.set(0f, 0f, imageWidth, imageHeight);
            touchPoint[0] = x;
            touchPoint[1] = y;
            imageMatrix.mapRect(contentRect);
            return contentRect.contains(x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
            Fragment fragment2 = getChildFragmentManager().findFragmentById(R.id.square_bottombar);
            // Photo gestures are off while the text panel or a sticker panel is open, so touches
            // meant for layers do not move the photo; the events are still consumed.
            if (fragment2 != null && fragment2 instanceof TextSettingFragment) {
                isTextEditing = true;
            } else {
                isTextEditing = false;
            }
            if (fragment1 != null && (fragment1 instanceof StickerFragment || fragment1 instanceof EditorFragment ||
                    fragment1 instanceof OpacityFragment)) {
                DebugLog.log("onTouchEvent " + fragment1 + "__" + isTextEditing);
                isTextEditing = true;
            }
            if (isTextEditing == false) {
                DebugLog.log("onTouchEvent ");
                // The scale and rotate detectors see every event, and the move handling below only
                // translates.
                scaleDetector.onTouchEvent(event);
                rotator.onTouch(event);
                int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        final float x = event.getX();
                        final float y = event.getY();
                        if (containsPoint(x, y)) {
                            touchX = x;
                            touchY = y;
                            activePointerId = event.getPointerId(0);
                        } else {
                            // Returning false on the first touch outside the photo means this view
                            // gets none of the rest of that gesture.
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP: {
                        showGuides = false;
                        rotation = 0f;

                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        // If the tracked finger lifts, tracking switches to the remaining finger
                        // at its current position, so the photo does not jump.
                        if (pointerId == activePointerId) {
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            touchX = event.getX(newPointerIndex);
                            touchY = event.getY(newPointerIndex);
                            activePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        showGuides = false;
                        activePointerId = INVALID_POINTER_ID;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        showGuides = false;
                        activePointerId = INVALID_POINTER_ID;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        try {
                            // If the tracked pointer is gone, findPointerIndex gives −1 and getX
                            // throws; the exception is caught and the move is skipped.
                            final int pointerIndex = event.findPointerIndex(activePointerId);
                            final float dx = event.getX(pointerIndex);
                            final float dy = event.getY(pointerIndex);
                            imageMatrix.postTranslate(dx - touchX, dy - touchY);
                            touchX = dx;
                            touchY = dy;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                postInvalidate();
                return true;
            } else {
                return true;
            }
        }

        /**
         * Both branches do the same thing: each event's factor is clamped to between 0.1 and 5 and
         * applied around the photo's centre, so factors compound, for example 1.02 over ten events
         * gives about 1.22.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();

                if (detector.isInProgress()) {
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF p = getCenterPoint();
                    imageMatrix.postScale(scaleFactor, scaleFactor, p.x, p.y);
                    invalidate();
                } else {
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF p = getCenterPoint();
                    imageMatrix.postScale(scaleFactor, scaleFactor, p.x, p.y);
                    invalidate();
                }
                return true;
            }
        }

        /**
         * Only this constructor sets up the fields the drawing and touch code use; currentBitmap
         * must already be set, since its size is read here.
         */
        public SquareView(Context context, int widthArg, int heightArg) {
            super(context);
            drawMode = 0;
            borderPaint = new Paint();
            verticalPathOut = new Path();
            horizontalPathOut = new Path();
            showGuides = false;
            cellWidth = 120f;
            cellHeight = 120f;
            // Four rectangles, matching the starting rectCount of 4.
            gridRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            // Both names refer to one array, so applyOverlay and cascade drawing write to the same
            // rectangles; applyOverlay draws its copies right away, so onDraw overwriting them
            // later does not change its result.
            overlayRects = gridRects;
            rectCount = 4;
            fitMode = FIT_SQUARE;
            srcRect = new Rect();
            // Replaced by the generator's count on the first setFrame, which initViews calls right
            // after construction.
            cascadeCount = 14;
            pointBuffer = new float[2];
            centerPoint = new PointF();
            activePointerId = INVALID_POINTER_ID;
            contentRect = new RectF();
            tempRect = new RectF();
            touchPoint = new float[2];
            tempMatrix = new Matrix();
            matrixValues = new float[9];
            scaleFactor = 1f;
            rotation = 0f;
            snapThreshold = 4f;
            // snaps the rotation to multiples of 90 degrees when close enough
            rotateListener = new SquareRotator.RotateListener() {
                @Override
                public void onRotate(SquareRotator sr) {
                    float angle = sr.getAngle();
                    float matrixRotation = getRotation(imageMatrix);

                    // When the photo already sits at a right angle and the gesture has moved less
                    // than 4 degrees from the last angle, only the guides are shown and the photo
                    // does not turn, so a snapped photo needs a clear turn to leave the snap.
                    if ((matrixRotation == 0f || matrixRotation == 90 || matrixRotation == 180
                            || matrixRotation == -180f || matrixRotation == -90)
                            && Math.abs(rotation - angle) < snapThreshold) {
                        showGuides = true;
                    } else {
                        // matrixRotation − rotation + angle is where the photo would end up. If it
                        // is within 4 degrees of 0, ±90 or ±180, angle is adjusted to land there
                        // exactly. Example: at 87 degrees with rotation 10 and angle 11 the target
                        // is 88, within 4 of 90, so angle becomes 13 and the photo turns by 3
                        // degrees onto 90.
                        if (Math.abs(matrixRotation - rotation + angle) < snapThreshold) {
                            angle = rotation - matrixRotation;
                            showGuides = true;
                        } else if (Math.abs(90 - (matrixRotation - rotation + angle)) < snapThreshold) {
                            angle = rotation + 90 - matrixRotation;
                            showGuides = true;
                        } else if (Math.abs(180 - (matrixRotation - rotation + angle)) < snapThreshold) {
                            angle = rotation + 180 - matrixRotation;
                            showGuides = true;
                        } else if (Math.abs(-180 - (matrixRotation - rotation + angle)) < snapThreshold) {
                            angle = rotation - 180 - matrixRotation;
                            showGuides = true;
                        } else if (Math.abs(-90 - (matrixRotation - rotation + angle)) < snapThreshold) {
                            angle = rotation - 90 - matrixRotation;
                            showGuides = true;
                        } else {
                            showGuides = false;
                        }

                        PointF p = getCenterPoint();
                        // Turning by rotation − angle changes the angle read by getRotation by
                        // angle − rotation, which is how the target above is reached.
                        imageMatrix.postRotate(rotation - angle, p.x, p.y);
                        rotation = angle;
                        invalidate();
                    }
                }
            };
            viewWidth = widthArg;
            // The drawing area's height excludes bottomOffset; the full height is kept for the
            // white masks.
            contentHeight = (int) (heightArg - bottomOffset);
            viewHeight = heightArg;

            bitmapPaint = new Paint();
            imageMatrix = new Matrix();
            scratchMatrix = new Matrix();



            bitmapPaint.setColor(Color.WHITE);
            displayWidth = displayHeight = Math.min(widthArg, heightArg);

            // The photo's size is read once here; only cropBitmap updates it later.
            imageWidth = currentBitmap.getWidth();
            imageHeight = currentBitmap.getHeight();
            Log.d("bitmapWidth ", " " + imageWidth + "__" + imageHeight);

            contentRect.set(0f, 0f, imageWidth, imageHeight);


            // Dash length and stroke width scale with the view: a 1080 px view gives 9 px dashes.
            float dashWidth = viewWidth / 120f;
            dashWidth = dashWidth > 0 ? dashWidth : 5;
            borderPaint.setStrokeWidth(dashWidth);
            borderPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0f));

            verticalGuide = new Path();
            horizontalGuide = new Path();
            // The guide paths must exist before this call because it runs updateGuides.
            // frameMatrix is only created afterwards, which works because sourceBitmap is still
            // null, so resetLayout skips it.
            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            rotator = new SquareRotator(rotateListener);
            maskPaint = new Paint();
            maskPaint.setColor(Color.WHITE);
            debugPaint = new Paint();
            debugPaint.setColor(Color.YELLOW);
            debugPaint.setStrokeWidth(20f);

            frameMatrix = new Matrix();
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(Color.WHITE);

            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);

            updateGuides();
        }

        /**
         * These constructors leave the drawing fields unset, so onDraw and onTouchEvent would hit
         * null fields if the view were created this way.
         */
        public SquareView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Reads the turn in whole degrees from the matrix's skew and scale terms. postRotate(θ)
         * gives a skew of −sin θ and a scale of cos θ, so this returns −θ: postRotate(−30) reads
         * as 30.
         */
        float getRotation(Matrix matrix) {
            matrix.getValues(matrixValues);
            double radians = Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]);
            return Math.round(radians * (180 / Math.PI));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the collage's keyboard when the screen is paused, so it is not left open over
        // another screen.
        collageView.hideKeyboard();
    }

    /**
     * Callback for handing a result Bundle to a host; the callback field that would hold one is
     * never set here.
     */
    public interface SquareCallback {
        void onResult(final Bundle data);
    }
}
