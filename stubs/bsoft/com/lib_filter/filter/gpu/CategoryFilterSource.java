// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): the overlay filters of one
// category, over the app's asset lists: 5 = textures (ReverseConfig.VINTAGE_TEXTURES, blended as overlay),
// 6 = noise (ReverseConfig.NOISE_OVERLAYS, blended as screen). The caller loads the list first.
package bsoft.com.lib_filter.filter.gpu;

import android.content.Context;

import com.weldatro.you.video.ReverseConfig;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterSource implements FilterSource {
    public static final int TEXTURE = 5;
    public static final int NOISE = 6;

    private final List<FilterItem> items = new ArrayList<>();

    public CategoryFilterSource(Context context, int category) {
        List<String> paths = category == TEXTURE ? ReverseConfig.VINTAGE_TEXTURES
                : category == NOISE ? ReverseConfig.NOISE_OVERLAYS : new ArrayList<String>();
        BlendFilters.Mode mode = category == TEXTURE ? BlendFilters.Mode.OVERLAY : BlendFilters.Mode.SCREEN;
        for (String path : paths) {
            items.add(new OverlayFilterItem(context.getResources(), path, mode));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }
}
