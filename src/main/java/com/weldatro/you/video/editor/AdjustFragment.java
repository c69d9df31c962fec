/*
 * Lets the user tune a cached thumbnail with GPU adjustments and save the adjusted copy. The image
 * comes from ThumbnailCache.thumbnail and is shown in a GPUImageView whose filter is a single
 * ImageFilterGroup. Tool buttons pick which adjustment the one seekbar drives. Each seekbar move
 * updates or appends the matching filter in that group and re-renders, and releasing the thumb
 * stores the value for that tool. Saving renders the cached bitmap through the view's current
 * filter, writes the output to ThumbnailCache.placeholder, then notifies the listener and pops the
 * back stack. bindViews must run before loadImages, because the image is set on the view that
 * bindViews finds.
 */
package com.weldatro.you.video.editor;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import bsoft.com.lib_filter.filter.AdjustValues;
import bsoft.com.lib_filter.filter.callback.BitmapCallback;
import bsoft.com.lib_filter.filter.gpu.FilterRenderer;
import bsoft.com.lib_filter.filter.gpu.GPUImageView;
import bsoft.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.ExposureFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.HueFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.SaturationFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.SharpenFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.VignetteFilter;
import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;
import bsoft.com.lib_filter.filter.gpu.core.ImageFilterGroup;
import bsoft.com.lib_filter.filter.gpu.effect.GrainFilter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weldatro.you.video.R;
import com.weldatro.you.video.base.BaseAlertFragment;
import com.weldatro.you.video.cache.ThumbnailCache;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click and seekbar listener, so one onClick routes every button by view id and
 * one set of seekbar callbacks routes every slider event by selectedTool.
 */
public class AdjustFragment extends BaseAlertFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Called after a save, once the rendered bitmap is in ThumbnailCache.placeholder and just
	 * before the fragment pops itself.
	 */
	public interface OnAdjustSavedListener {
		void onAdjustSaved();
	}

	private GPUImageView gpuImageView;
	private AppCompatSeekBar seekBar;
	private Bitmap previewBitmap;
	private Bitmap resultBitmap;
	private Bitmap originalBitmap;
	private ImageView buttonBrightness;
	private ImageView buttonContrast;
	private ImageView buttonSaturation;
	private ImageView buttonHue;
	private ImageView buttonExposure;
	private ImageView buttonSharpen;
	private ImageView buttonVignette;
	private AdView adView;

	private LinearLayout bottomBar;
	/**
	 * The one group built in bindViews. The apply methods append new filters only here and never
	 * remove any, so the list keeps filters in the order their tools were first moved.
	 */
	private ImageFilterGroup filterGroup;
	private RelativeLayout contentLayout;
	private int extraCount = 0;
	private int extraValue;

	/**
	 * Tool the seekbar drives, 1 to 7 matching img_adjust_1 to img_adjust_7. 0 means no tool
	 * button has been pressed yet; both seekbar callbacks treat it as brightness, which matches
	 * the brightness icon shown pressed at start.
	 */
	private int selectedTool = 0;
	/**
	 * Last released seekbar position per tool, put back on the seekbar when that tool is picked.
	 * The first four start at 50, the midpoint of the 0 to 100 range; exposure, sharpen and
	 * vignette start at 0.
	 */
	private int brightnessValue = 50;
	private int contrastValue = 50;
	private int saturationValue = 50;
	private int hueValue = 50;
	private int exposureValue = 0;
	private int sharpenValue = 0;
	private int vignetteValue = 0;

	private RelativeLayout adjustContainer;
	private float ratio;
	private OnAdjustSavedListener saveListener;
	/**
	 * Set true by every click in onClick, including exit.
	 */
	private boolean adjusted = false;

	/**
	 * The listener goes straight into a field, not into the arguments bundle. When it is null,
	 * save still writes the bitmap to the cache but neither notifies nor pops.
	 */
	public static AdjustFragment newInstance(OnAdjustSavedListener listener) {
		AdjustFragment fragment = new AdjustFragment();
		fragment.saveListener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty. In this class, only the exit button and a save with a listener pop the fragment.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_adjust, container, false);
	}

	/**
	 * Order matters here: bindViews creates gpuImageView and the filter group, and loadImages then
	 * hands the bitmap to that view.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		loadAd();
		loadImages();
	}

	/**
	 * Looks every view up through getView(), so it only works once onCreateView has returned the
	 * inflated layout. It also builds the group with just a brightness filter and sets up the
	 * seekbar at 50 of 100.
	 */
	private void bindViews() {
		buttonBrightness = (ImageView) getView().findViewById(R.id.img_adjust_1);
		buttonContrast = (ImageView) getView().findViewById(R.id.img_adjust_2);
		buttonSaturation = (ImageView) getView().findViewById(R.id.img_adjust_3);
		buttonHue = (ImageView) getView().findViewById(R.id.img_adjust_4);
		buttonExposure = (ImageView) getView().findViewById(R.id.img_adjust_5);
		buttonSharpen = (ImageView) getView().findViewById(R.id.img_adjust_6);
		buttonVignette = (ImageView) getView().findViewById(R.id.img_adjust_7);


		getView().findViewById(R.id.btn_adjust_exit).setOnClickListener(this);
		getView().findViewById(R.id.btn_adjust_save).setOnClickListener(this);
		buttonBrightness.setOnClickListener(this);
		buttonContrast.setOnClickListener(this);
		buttonSaturation.setOnClickListener(this);
		buttonHue.setOnClickListener(this);
		buttonExposure.setOnClickListener(this);
		buttonSharpen.setOnClickListener(this);
		buttonVignette.setOnClickListener(this);

		// Khởi tạo mặc định
		buttonBrightness.setImageResource(R.drawable.ic_adjust_1_press);

		gpuImageView = (GPUImageView) getView().findViewById(R.id.img_adjust_gpu);
		bottomBar = (LinearLayout) getView().findViewById(R.id.adjust_bottombar);
		contentLayout = (RelativeLayout) getView().findViewById(R.id.conten_main_adjust);
		adjustContainer = (RelativeLayout) getView().findViewById(R.id.container_adjust);
		List<ImageFilter> filterList = new LinkedList<>();

		// Chỉ có filter brightness mặc định
		filterList.add(new BrightnessFilter(0.0f));

		// The same group object is kept in filterGroup and given to the view, so filters appended
		// later through filterGroup are part of the view's filter as well.
		filterGroup = new ImageFilterGroup(filterList);
		gpuImageView.setFilter(filterGroup);

		// Khởi tạo seekbar
		seekBar = (AppCompatSeekBar) getView().findViewById(R.id.adjust_seekbar);
		seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
		seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		seekBar.setMax(100);
		seekBar.setProgress(50); // Mặc định brightness = 50
		// The listener is attached last, so the setProgress(50) call above triggers no apply call.
		seekBar.setOnSeekBarChangeListener(this);
	}

	private void loadAd() {
		adView = (AdView) getView().findViewById(R.id.adView_adjust);
		// A default request built with no targeting options.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * All three bitmap fields point at the same cached thumbnail object; only the reference is
	 * assigned, so save renders from that same source bitmap.
	 */
	private void loadImages() {
		previewBitmap = ThumbnailCache.thumbnail;
		gpuImageView.setImage(previewBitmap);
		originalBitmap = ThumbnailCache.thumbnail;
		resultBitmap = previewBitmap;
	}

	@Override
	public void onClick(View view) {
		adjusted = true;
		switch (view.getId()) {

			case R.id.btn_adjust_exit:


				getActivity().getSupportFragmentManager().popBackStack();
				break;

			case R.id.btn_adjust_save:

				// Renders the cached bitmap with whatever filter the view holds now, which is the
				// group with every adjustment touched so far. The result arrives through the
				// callback, not as a return value.
				applyFilter(previewBitmap, gpuImageView.getFilter(), new BitmapCallback() {
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						// This class writes the result to placeholder and never to
						// ThumbnailCache.thumbnail.
						ThumbnailCache.placeholder = bitmap;
						// Only when a listener was given does the fragment notify and pop; without
						// one it stays open after saving.
						if (saveListener != null) {
							saveListener.onAdjustSaved();
							getActivity().getSupportFragmentManager().popBackStack();
						}
					}
				});
				break;

			// Each tool case records the tool, swaps the button icons and puts that tool's stored
			// value back on the seekbar. If that changes the progress, SeekBar calls
			// onProgressChanged, which re-applies the value to that tool's filter.
			case R.id.img_adjust_1:
				selectedTool = 1;
				highlightTool(1);
				setSeekRange(100, 0, brightnessValue);
				break;
			case R.id.img_adjust_2:
				selectedTool = 2;
				highlightTool(2);
				setSeekRange(100, 0, contrastValue);
				break;
			case R.id.img_adjust_3:
				selectedTool = 3;
				highlightTool(3);
				setSeekRange(100, 0, saturationValue);
				break;
			case R.id.img_adjust_4:
				selectedTool = 4;
				highlightTool(4);
				setSeekRange(100, 0, hueValue);
				break;
			case R.id.img_adjust_5:
				selectedTool = 5;
				highlightTool(5);
				// Exposure uses a 0 to 50 scale. With exposureValue at its starting 0, the thumb
				// sits at the left end.
				setSeekRange(50, 25, exposureValue);
				break;
			case R.id.img_adjust_6:
				selectedTool = 6;
				highlightTool(6);
				setSeekRange(100, 0, sharpenValue);
				break;
			case R.id.img_adjust_7:
				selectedTool = 7;
				highlightTool(7);
				setSeekRange(100, 0, vignetteValue);
				break;

		}
	}

	/**
	 * Shows exactly one button with its pressed icon and the other six with normal icons; a number
	 * outside 1 to 7 changes nothing.
	 */
	private void highlightTool(int selectedTool) {
		switch (selectedTool) {
			case 1:
				buttonBrightness.setImageResource(R.drawable.ic_adjust_1_press);
				buttonContrast.setImageResource(R.drawable.ic_adjust_2_normal);
				buttonSaturation.setImageResource(R.drawable.ic_adjust_3_normal);
				buttonHue.setImageResource(R.drawable.ic_adjust_4_normal);
				buttonExposure.setImageResource(R.drawable.ic_adjust_5_normal);
				buttonSharpen.setImageResource(R.drawable.ic_adjust_6_normal);
				buttonVignette.setImageResource(R.drawable.ic_adjust_7_normal);

				break;
			case 2:
				buttonBrightness.setImageResource(R.drawable.ic_adjust_1_normal);
				buttonContrast.setImageResource(R.drawable.ic_adjust_2_press);
				buttonSaturation.setImageResource(R.drawable.ic_adjust_3_normal);
				buttonHue.setImageResource(R.drawable.ic_adjust_4_normal);
				buttonExposure.setImageResource(R.drawable.ic_adjust_5_normal);
				buttonSharpen.setImageResource(R.drawable.ic_adjust_6_normal);
				buttonVignette.setImageResource(R.drawable.ic_adjust_7_normal);

				break;
			case 3:
				buttonBrightness.setImageResource(R.drawable.ic_adjust_1_normal);
				buttonContrast.setImageResource(R.drawable.ic_adjust_2_normal);
				buttonSaturation.setImageResource(R.drawable.ic_adjust_3_press);
				buttonHue.setImageResource(R.drawable.ic_adjust_4_normal);
				buttonExposure.setImageResource(R.drawable.ic_adjust_5_normal);
				buttonSharpen.setImageResource(R.drawable.ic_adjust_6_normal);
				buttonVignette.setImageResource(R.drawable.ic_adjust_7_normal);

				break;
			case 4:
				buttonBrightness.setImageResource(R.drawable.ic_adjust_1_normal);
				buttonContrast.setImageResource(R.drawable.ic_adjust_2_normal);
				buttonSaturation.setImageResource(R.drawable.ic_adjust_3_normal);
				buttonHue.setImageResource(R.drawable.ic_adjust_4_press);
				buttonExposure.setImageResource(R.drawable.ic_adjust_5_normal);
				buttonSharpen.setImageResource(R.drawable.ic_adjust_6_normal);
				buttonVignette.setImageResource(R.drawable.ic_adjust_7_normal);

				break;
			case 5:
				buttonBrightness.setImageResource(R.drawable.ic_adjust_1_normal);
				buttonContrast.setImageResource(R.drawable.ic_adjust_2_normal);
				buttonSaturation.setImageResource(R.drawable.ic_adjust_3_normal);
				buttonHue.setImageResource(R.drawable.ic_adjust_4_normal);
				buttonExposure.setImageResource(R.drawable.ic_adjust_5_press);
				buttonSharpen.setImageResource(R.drawable.ic_adjust_6_normal);
				buttonVignette.setImageResource(R.drawable.ic_adjust_7_normal);

				break;
			case 6:
				buttonBrightness.setImageResource(R.drawable.ic_adjust_1_normal);
				buttonContrast.setImageResource(R.drawable.ic_adjust_2_normal);
				buttonSaturation.setImageResource(R.drawable.ic_adjust_3_normal);
				buttonHue.setImageResource(R.drawable.ic_adjust_4_normal);
				buttonExposure.setImageResource(R.drawable.ic_adjust_5_normal);
				buttonSharpen.setImageResource(R.drawable.ic_adjust_6_press);
				buttonVignette.setImageResource(R.drawable.ic_adjust_7_normal);

				break;
			case 7:
				buttonBrightness.setImageResource(R.drawable.ic_adjust_1_normal);
				buttonContrast.setImageResource(R.drawable.ic_adjust_2_normal);
				buttonSaturation.setImageResource(R.drawable.ic_adjust_3_normal);
				buttonHue.setImageResource(R.drawable.ic_adjust_4_normal);
				buttonExposure.setImageResource(R.drawable.ic_adjust_5_normal);
				buttonSharpen.setImageResource(R.drawable.ic_adjust_6_normal);
				buttonVignette.setImageResource(R.drawable.ic_adjust_7_press);
				break;

		}
	}

	/**
	 * Sets the maximum before the progress because SeekBar clamps progress to the current maximum.
	 * For example, going from exposure (max 50) to a stored brightness of 80 in the other order
	 * would clamp the progress to 50, and raising the max afterwards would leave it at 50.
	 */
	private void setSeekRange(int max, int min, int value) {
		seekBar.setMax(max);
		seekBar.setProgress(value);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Every apply method follows one pattern. It maps the raw seekbar progress to a filter value
	 * through AdjustValues and updates each filter of that type already in the view's group. If
	 * none is found, it appends a new one and sets the group on the view again, then requests a
	 * redraw. The cast assumes the view's filter is still the ImageFilterGroup set in bindViews.
	 */
	private void applyBrightness(int brightnessPercent) {
		float brightness = AdjustValues.toBrightness(brightnessPercent);

		Boolean isFound = false;

		// A match is always found here, since bindViews seeds the group with a BrightnessFilter
		// and nothing in this class removes it.
		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof BrightnessFilter) {
				((BrightnessFilter) filter).setBrightness(brightness);
				isFound = true;
			}
		}

		if (!isFound) {
			filterGroup.addFilter(new BrightnessFilter(brightness));
			// After an append, the group is assigned to the view again; the update path skips this
			// and only requests a render.
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}

	/**
	 * Contrast and the tools after it are not in the group at first. The first progress change for
	 * each one appends its filter at the end of the list.
	 */
	private void applyContrast(int contrastPercent) {
		float contrast = AdjustValues.toContrast(contrastPercent);

		Boolean isFound = false;

		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof ContrastFilter) {
				((ContrastFilter) filter).setContrast(contrast);
				isFound = true;
			}
		}

		if (!isFound) {
			filterGroup.addFilter(new ContrastFilter(contrast));
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}

	private void applySaturation(int value) {
		float saturation = AdjustValues.toSaturation(value);

		Boolean isFound = false;

		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof SaturationFilter) {
				((SaturationFilter) filter).setSaturation(saturation);
				isFound = true;
			}
		}

		if (!isFound) {
			filterGroup.addFilter(new SaturationFilter(saturation));
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}

	private void applyHue(int hueProgress) {
		float hue = AdjustValues.toHue(hueProgress);

		Boolean isFound = false;

		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof HueFilter) {
				((HueFilter) filter).setHue(hue);
				isFound = true;
			}
		}

		if (!isFound) {
			filterGroup.addFilter(new HueFilter(hue));
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}

	private void applyExposure(int exposureProgress) {
		// Exposure progress arrives on the 0 to 50 scale set in onClick, so toExposure receives
		// values in that range.
		float exposure = AdjustValues.toExposure(exposureProgress);
		Boolean isFound = false;
		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof ExposureFilter) {
				((ExposureFilter) filter).setExposure(exposure);
				isFound = true;
			}
		}
		if (!isFound) {
			filterGroup.addFilter(new ExposureFilter(exposure));
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}

	protected void applySharpen(int sharpenProgress) {
		float sharpness = AdjustValues.toSharpness(sharpenProgress);
		Boolean isFound = false;
		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof SharpenFilter) {
				((SharpenFilter) filter).setSharpness(sharpness);
				isFound = true;
			}
		}
		if (!isFound) {
			// Only the first constructor argument follows the seekbar; the other two are fixed at
			// 1f.
			filterGroup.addFilter(new SharpenFilter(sharpness, 1f, 1f));
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}


	private void applyVignette(int vignetteProgress) {
		float vignetteAmount = AdjustValues.toVignette(vignetteProgress);
		Boolean isFound = false;
		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof VignetteFilter) {
				((VignetteFilter) filter).setAmount(vignetteAmount);
				isFound = true;
			}
		}
		if (!isFound) {
			// As with sharpen, only the amount follows the seekbar; the second argument is fixed
			// at 1f.
			filterGroup.addFilter(new VignetteFilter(vignetteAmount, 1f));
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}

	protected void applyGrain(int grainProgress) {
		float grainStrength = AdjustValues.toGrain(grainProgress);
		Boolean isFound = false;
		for (ImageFilter filter : ((ImageFilterGroup) gpuImageView.getFilter()).getFilters()) {
			if (filter instanceof GrainFilter) {
				((GrainFilter) filter).setIntensity(grainStrength);
				isFound = true;
			}
		}
		// A newly appended GrainFilter starts at intensity 0.75 rather than the mapped value. From
		// the next call on, the mapped value is set on it.
		if (!isFound) {
			GrainFilter grainFilter = new GrainFilter();
			grainFilter.setIntensity(0.75f);
			filterGroup.addFilter(grainFilter);
			gpuImageView.setFilter(filterGroup);
		}
		gpuImageView.requestRender();
	}

	/**
	 * Hands the work to FilterRenderer, which delivers the rendered bitmap through the wrapped
	 * callback instead of returning it.
	 */
	private void applyFilter(Bitmap bmp, ImageFilter filter, BitmapCallback callback) {
		FilterRenderer.render(bmp, filter, new FilterCallbackWrapper(filter, callback));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Tool 0 is the start state before any tool button is pressed and drives brightness, the
		// same as tool 1.
		if (selectedTool == 0) {
			applyBrightness(progress);
		} else {
			switch (selectedTool) {
				case 1:
					applyBrightness(progress);
					break;
				case 2:
					applyContrast(progress);
					break;
				case 3:
					applySaturation(progress);
					break;
				case 4:
					applyHue(progress);
					break;
				case 5:
					applyExposure(progress);
					break;
				case 6:
					applySharpen(progress);
					break;
				case 7:
					applyVignette(progress);
					break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	/**
	 * Stores the position only when a touch drag ends, so progress set by setProgress in onClick
	 * is not written back. A value is kept across tool switches only after the user has let go of
	 * the thumb.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (selectedTool == 0) {
			brightnessValue = seekBar.getProgress();
		} else {
			switch (selectedTool) {
				case 1:
					brightnessValue = seekBar.getProgress();
					break;
				case 2:
					contrastValue = seekBar.getProgress();
					break;
				case 3:
					saturationValue = seekBar.getProgress();
					break;
				case 4:
					hueValue = seekBar.getProgress();
					break;
				case 5:
					exposureValue = seekBar.getProgress();
					break;
				case 6:
					sharpenValue = seekBar.getProgress();
					break;
				case 7:
					vignetteValue = seekBar.getProgress();
					break;
			}
		}
	}

	/**
	 * Holds the filter alongside the callback, and on completion passes the bitmap unchanged to
	 * the wrapped callback.
	 */
	class FilterCallbackWrapper implements BitmapCallback {
		private final ImageFilter filter;
		private final BitmapCallback callback;

		FilterCallbackWrapper(ImageFilter filter, BitmapCallback callback) {
			this.filter = filter;
			this.callback = callback;
		}

		@Override
		public void onBitmapReady(Bitmap bitmap) {

			callback.onBitmapReady(bitmap);
		}
	}
}
