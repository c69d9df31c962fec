/*
 * Loads one image into an ImageView and lets the user turn it by 90 degrees or mirror it. Each
 * step replaces the bitmap field with a transformed copy, and save publishes that bitmap to
 * ThumbnailCache.placeholder. The image comes from a path in the arguments, loaded against the
 * screen width, or from ThumbnailCache.thumbnail when there are no arguments. Crop writes the
 * current bitmap to a JPEG and starts uCrop from the activity, so its result returns to the
 * activity. loadImageFromPath and refreshImage let outside code put an image back into the view.
 * initViews must run before loadImage, which draws into the view that initViews finds.
 */
package com.weldatro.you.video.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bsoft.com.lib_scrapbook.util.BitmapLoader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.ReverseConfig;
import com.weldatro.you.video.cache.ThumbnailCache;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.util.AppKeys;
import com.weldatro.you.video.util.DebugLog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Lets the user crop, rotate and flip the current image and hands the result back through {@link EditSaveListener}.
 */
public class EditFragment extends BaseAlertFragment implements View.OnClickListener {
    /**
     * The fixed crop output file name, so every crop writes to "SampleCropImage.jpg" in
     * the cache dir and overwrites the previous one.
     */
    private static final String CROP_FILE_NAME = "SampleCropImage";
    private String cachePath;
    /**
     * Screen metrics are read fresh on each load. Only widthPixels is used, as the size handed to
     * BitmapLoader.
     */
    private DisplayMetrics metrics;
    private ImageView editImage;
    private ImageView cropButton;
    private ImageView flipHorizontalButton, flipVerticalButton;
    /**
     * Working matrix of the rotate and flip steps, which bake it into the bitmap themselves; save
     * and crop use the bitmap as it is.
     */
    private Matrix matrix = new Matrix();
    /**
     * The current image. Each rotate and flip replaces it with a new bitmap, and save and crop use
     * whatever it holds at that moment.
     */
    private Bitmap bitmap;
    private String imagePath, outputPath;
    private int cropMode;
    /**
     * Runs the 100 ms delayed icon resets posted by animateButtonPress.
     */
    private Handler handler = new Handler();
    private AdView adView;
    private ImageView rotateLeftButton, rotateRightButton;
    private EditSaveListener saveListener;

    /**
     * The listener is kept only in this field, not in the arguments. A fragment that the system
     * re-creates from its arguments therefore has no listener, and its save branch publishes the
     * bitmap without closing the screen.
     */
    public static EditFragment newInstance(Bundle args, EditSaveListener saveListener) {
        EditFragment fragment = new EditFragment();
        fragment.saveListener = saveListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The override has no body, so this hook does nothing for this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews comes first because loadImage draws into editImage, which initViews looks up.
        initViews();

        initAdView();
        loadImage();
    }

    private void initAdView() {
        adView = (AdView) getView().findViewById(R.id.edit_adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void initViews() {
        editImage = (ImageView) getView().findViewById(R.id.img_edit);
        cropButton = (ImageView) getView().findViewById(R.id.img_edit_crop);
        rotateLeftButton = (ImageView) getView().findViewById(R.id.img_edit_rotateL);
        rotateRightButton = (ImageView) getView().findViewById(R.id.img_edit_rotateR);
        flipHorizontalButton = (ImageView) getView().findViewById(R.id.img_edit_flipR);
        flipVerticalButton = (ImageView) getView().findViewById(R.id.img_edit_flipT);
        // Clicks are wired to the btn_ views. The img_edit_ views found above are only the icons
        // that animateButtonPress swaps.
        getView().findViewById(R.id.btn_crop).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_top).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_edit_exit:
                // Leaves without writing to ThumbnailCache, so any rotations and flips made here
                // are dropped.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_edit_save:
                // The bitmap already holds every rotate and flip; it is published as it is.
                ThumbnailCache.placeholder = bitmap;
                // With no listener the bitmap is still published, but the fragment is not popped
                // and stays open.
                if (saveListener != null) {
                    saveListener.onEditSaved();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

            case R.id.btn_crop:
                // The number passed to animateButtonPress picks which icon flashes: 1 is crop, 2
                // and 3 are the rotations, and 4 and 5 are the flips.
                animateButtonPress(1);
                // Crop works on the transformed pixels, which the bitmap already holds. Without
                // the written file there is nothing to crop.
                Uri cropInput = saveBitmap(getActivity(), bitmap);
                if (cropInput != null) {
                    startCrop(cropInput);
                }
                break;

            case R.id.btn_rotate_left:
                animateButtonPress(2);
                rotateLeft();
                break;

            case R.id.btn_rotate_right:
                animateButtonPress(3);
                rotateRight();
                break;

            // btn_flip_left runs flipVertical, whose net effect is a left-right mirror.
            // btn_flip_top runs flipHorizontal, whose net effect is a top-bottom mirror.
            case R.id.btn_flip_left:
                animateButtonPress(4);
                flipVertical();
                break;
            case R.id.btn_flip_top:
                animateButtonPress(5);
                flipHorizontal();
                break;

        }
    }

    /**
     * Turns the image 90 degrees clockwise by drawing it through a fresh matrix into a new bitmap.
     * createBitmap sizes the result to the rotated bounds, so an 800x600 image becomes 600x800.
     * The true flag enables filtering while drawing.
     */
    private void rotateRight() {

        matrix = new Matrix();
        matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        editImage.setImageBitmap(bitmap);
        matrix = editImage.getImageMatrix();
        matrix.set(matrix);


    }

    /**
     * Works like rotateRight but with -90, so the image turns counter-clockwise. One call here
     * undoes one call of rotateRight.
     */
    private void rotateLeft() {

        matrix = new Matrix();
        matrix.postRotate(-90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        editImage.setImageBitmap(bitmap);
        matrix = editImage.getImageMatrix();
        matrix.set(matrix);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the pressed icon of one button, then posts a runnable that restores the normal icon
     * 100 ms later. Any number outside 1 to 5 does nothing. Each call posts its own runnable, so
     * quick repeated taps each schedule their own reset.
     */
    private void animateButtonPress(final int buttonId) {
        switch (buttonId) {
            case 1:
                cropButton.setImageResource(R.drawable.ic_edit_crop_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropButton.setImageResource(R.drawable.ic_edit_crop);
                    }
                }, 100);
                break;
            case 2:
                rotateLeftButton.setImageResource(R.drawable.ic_edit_rotate1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateLeftButton.setImageResource(R.drawable.ic_edit_rotate1);
                    }
                }, 100);
                break;
            case 3:
                rotateRightButton.setImageResource(R.drawable.ic_edit_rotate2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateRightButton.setImageResource(R.drawable.ic_edit_rotate2);
                    }
                }, 100);
                break;
            case 4:
                flipHorizontalButton.setImageResource(R.drawable.ic_edit_flip1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipHorizontalButton.setImageResource(R.drawable.ic_edit_flip1);
                    }
                }, 100);
                break;
            case 5:
                flipVerticalButton.setImageResource(R.drawable.ic_edit_flip2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipVerticalButton.setImageResource(R.drawable.ic_edit_flip2);
                    }
                }, 100);
                break;
        }
    }

    /**
     * With arguments, loads the file at the cropImageKey path through BitmapLoader, passing the
     * screen width in pixels; a missing key gives a null path. Without arguments, it reuses
     * ThumbnailCache.thumbnail as it is. In both cases the result replaces the bitmap field and
     * the image in the view.
     */
    public void loadImage() {

        DebugLog.logWithTag("setImageView ", " " + getArguments());

        if (getArguments() != null) {
            imagePath = getArguments().getString(AppKeys.cropImageKey, null);
            DebugLog.logWithTag("setImageView ", " " + imagePath);
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            bitmap = new BitmapLoader(getActivity()).loadBitmap(imagePath, metrics.widthPixels);
            DebugLog.log("mBitmapEdit " + bitmap);
        } else {
            Log.d("EditFragment 6666 ", " ");
            bitmap = ThumbnailCache.thumbnail;
        }
        editImage.setImageBitmap(bitmap);
    }

    /**
     * Puts the bitmap field back into the view without loading or transforming anything.
     */
    public void refreshImage() {
        editImage.setImageBitmap(bitmap);
    }

    /**
     * Does the same load as the argument branch of loadImage, but from the given path. The new
     * bitmap replaces the current one, along with every rotate or flip already applied to it.
     */
    public void loadImageFromPath(String path) {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        bitmap = new BitmapLoader(getActivity()).loadBitmap(path, metrics.widthPixels);
        editImage.setImageBitmap(bitmap);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * uCrop is started with the activity rather than this fragment. Its result therefore arrives
     * in the activity under ReverseConfig.REQUEST_CROP, and the cropped file lands in the cache
     * dir.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = CROP_FILE_NAME;
        destinationFileName += ".jpg";

        UCrop uCrop = UCrop.of(uri,
                Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName)));
        uCrop = applyCropOptions(uCrop);

        uCrop.start(getActivity(), ReverseConfig.REQUEST_CROP);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a new file in the app's files dir and returns
     * a file Uri to it. The file name comes from a random int that can be negative, such as
     * Image-1234567.jpeg. Any exception is printed and null is returned, which the crop branch
     * checks before starting uCrop.
     */
    public Uri saveBitmap(Context context, Bitmap bitmap) {
        Uri uri = null;
        try {
            File file = new File(getActivity().getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            // A plain private file: uCrop's activity runs in this app and reads it.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            //get absolute path
            String realPath = file.getAbsolutePath();
            File f = new File(realPath);
            uri = Uri.fromFile(f);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Crop output stays JPEG, the bottom controls are shown, and free-style crop lets the crop box
     * take any aspect ratio.
     */
    private UCrop applyCropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }

    /**
     * Scales y by -1 about the centre, then rotates 180 degrees about it, which negates both axes.
     * The y terms cancel, so only x is negated and the image is mirrored left to right. In a
     * 100x80 image, the point (10, 20) goes to (10, 60) and then to (90, 20).
     */
    private void flipVertical() {
        matrix = new Matrix();
        Bitmap bitmapFlipped;
        final Bitmap currentBitmap = bitmap;
        // V
        matrix.postScale(1, -1, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);
        matrix.postRotate(180, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);
        bitmapFlipped = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(),
                matrix, true);
        bitmap = bitmapFlipped;
        editImage.setImageBitmap(bitmap);

        matrix = editImage.getImageMatrix();
        matrix.set(matrix);
    }

    /**
     * Scales x by -1, then rotates 180 degrees, both about the centre. Together they negate only
     * y, so the image is mirrored top to bottom. In a 100x80 image, (10, 20) goes to (90, 20) and
     * then to (10, 60).
     */
    private void flipHorizontal() {
        matrix = new Matrix();
        Bitmap bitmapFlipped;
        final Bitmap currentBitmap = bitmap;
        matrix.postScale(-1, 1, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);       // H
        matrix.postRotate(180, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);
        bitmapFlipped = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(),
                matrix, true);
        bitmap = bitmapFlipped;
        editImage.setImageBitmap(bitmap);

        matrix = editImage.getImageMatrix();
        matrix.set(matrix);
    }

    /**
     * Called after the edited bitmap has been placed in ThumbnailCache.placeholder, just before
     * the fragment pops itself.
     */
    public interface EditSaveListener {
        void onEditSaved();
    }

}
