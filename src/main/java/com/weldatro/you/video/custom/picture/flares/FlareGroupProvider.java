/*
 * Builds all ReverseConfig.FLARE_COUNT flares once, at construction. Each flare uses the same
 * five-disc layout, tinted with the icon colour at its index. getFlare hands out the shared
 * instances by position.
 */
package com.weldatro.you.video.custom.picture.flares;

import android.content.Context;
import android.graphics.Color;

import com.weldatro.you.video.ReverseConfig;

import java.util.Arrays;

/**
 * The lens flares offered, in the order of their icons (ReverseConfig.FLARE_ICONS f1..f6): each flare is
 * drawn in its icon's colour.
 */
public class FlareGroupProvider {
    /**
     * If FLARE_COUNT exceeds six, the colours repeat through the modulo below.
     */
    private static final int[] COLORS = {0xFFFF9A1F, 0xFF3FA9FF, 0xFF5FE35F, 0xFFB45CFF, 0xFFFF4848, 0xFF3FF0E8};

    private final Flare[] flares = new Flare[ReverseConfig.FLARE_COUNT];

    public FlareGroupProvider(Context context) {
        for (int i = 0; i < flares.length; i++) {
            // The mask drops the colour's alpha so each Part can OR in its own.
            int rgb = COLORS[i % COLORS.length] & 0xFFFFFF;
            // Five discs: a large glow at the light, then smaller ones along the line up to
            // position 2, the mirror point across the centre.
            flares[i] = new FlareGroup(Arrays.asList(
                    new FlareGroup.Part(0xB0000000 | rgb, 0, 0.2f),
                    new FlareGroup.Part(0x60000000 | rgb, 0.6f, 0.05f),
                    new FlareGroup.Part(0x50000000 | rgb, 1.2f, 0.1f),
                    new FlareGroup.Part(0x70000000 | rgb, 1.6f, 0.04f),
                    new FlareGroup.Part(0x40000000 | rgb, 2f, 0.15f)));
        }
    }

    public int getCount() {
        return flares.length;
    }

    public Flare getFlare(int position) {
        // Throws ArrayIndexOutOfBoundsException outside 0 to getCount() - 1.
        return flares[position];
    }
}
