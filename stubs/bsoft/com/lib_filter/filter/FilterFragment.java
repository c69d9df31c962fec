// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): its filter picker. It shows the
// picture through the chosen filter, a row of filters (each as the picture through it, with its name) and
// Cancel / OK. OK hands the picture rendered through the chosen filter to the listener; Cancel tells the
// listener that the picker was dismissed. Removing the picker is the listener's part.
package bsoft.com.lib_filter.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import bsoft.com.lib_filter.filter.callback.BitmapCallback;
import bsoft.com.lib_filter.filter.gpu.FilterItem;
import bsoft.com.lib_filter.filter.gpu.FilterRenderer;
import bsoft.com.lib_filter.filter.gpu.FilterSource;
import bsoft.com.lib_filter.filter.gpu.GPUImageView;
import bsoft.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.HueFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.SaturationFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.SharpenFilter;
import bsoft.com.lib_filter.filter.gpu.adjust.VignetteFilter;
import bsoft.com.lib_filter.filter.gpu.core.ImageFilter;
import bsoft.com.lib_filter.filter.gpu.core.ImageFilterGroup;
import bsoft.com.lib_filter.filter.gpu.effect.GrainFilter;

public class FilterFragment extends Fragment {

    public interface FilterListener {
        void onAdjustSaved(Bitmap bitmap);

        void onDismiss();
    }

    private Bitmap bitmap;
    private List<FilterItem> items;
    private FilterListener listener;
    private ImageFilter chosen;

    /** With no source the picker offers its own colour filters. */
    public static FilterFragment newInstance(Bitmap bitmap, FilterSource source, FilterListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.bitmap = bitmap;
        fragment.items = source != null ? new ArrayList<FilterItem>() : presets();
        for (int i = 0; source != null && i < source.getCount(); i++) fragment.items.add(source.getItem(i));
        fragment.listener = listener;
        return fragment;
    }

    private static List<FilterItem> presets() {
        GrainFilter grain = new GrainFilter();
        grain.setIntensity(0.3f);
        return Arrays.asList(
                new FilterItem("Original", null),
                new FilterItem("Mono", new SaturationFilter(0)),
                new FilterItem("Vivid", group(new SaturationFilter(1.5f), new ContrastFilter(1.2f))),
                new FilterItem("Fade", group(new ContrastFilter(0.7f), new BrightnessFilter(0.1f))),
                new FilterItem("Shift", new HueFilter(180)),
                new FilterItem("Sharp", new SharpenFilter(1, 1, 1)),
                new FilterItem("Vignette", new VignetteFilter(0.8f, 1)),
                new FilterItem("Grain", grain));
    }

    private static ImageFilter group(ImageFilter... filters) {
        return new ImageFilterGroup(new LinkedList<>(Arrays.asList(filters)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF202020);
        root.setClickable(true);
        final GPUImageView preview = new GPUImageView(context);
        preview.setImage(bitmap);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        int thumbWidth = 9 * pad;
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, Math.max(1, thumbWidth * bitmap.getHeight() / bitmap.getWidth()), true);
        LinearLayout row = new LinearLayout(context);
        for (FilterItem item : items) {
            final ImageFilter filter = item.getFilter();
            TextView view = label(context, item.getName(), pad);
            view.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(getResources(), filter == null ? thumb : filter.apply(thumb)), null, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosen = filter;
                    preview.setFilter(filter);
                }
            });
            row.addView(view);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        root.addView(scroll);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = label(context, getString(android.R.string.cancel), pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDismiss();
            }
        });
        TextView ok = label(context, getString(android.R.string.ok), pad);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterRenderer.render(bitmap, chosen, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap result) {
                        if (listener != null) listener.onAdjustSaved(result);
                    }
                });
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        return root;
    }

    private static TextView label(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
