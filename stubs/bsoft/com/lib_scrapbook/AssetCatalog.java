// Stand-in for the maker's scrapbook library (bsoft.com.lib_scrapbook, not served): its registry of asset
// groups. The groups' pictures are plain placeholders in the app's assets.
package bsoft.com.lib_scrapbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetCatalog {
    /**
     * Asset paths by group: "square_frame" (35 frames, in the order of the border icons), "pattern1" to
     * "pattern7" (background tiles) and "sticker1" to "sticker5" (stickers, the first one doubling as the
     * group's icon).
     */
    public static final Map<String, List<String>> assetGroups = new HashMap<>();

    static {
        addGroup("square_frame", "square_frame/frame/frame_", 35);
        for (int i = 1; i <= 7; i++) {
            addGroup("pattern" + i, "pattern/pattern" + i + "/pattern_", 4);
        }
        for (int i = 1; i <= 5; i++) {
            addGroup("sticker" + i, "sticker/sticker" + i + "/sticker_", 4);
        }
    }

    private static void addGroup(String group, String prefix, int count) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            paths.add(prefix + i + ".png");
        }
        assetGroups.put(group, paths);
    }
}
