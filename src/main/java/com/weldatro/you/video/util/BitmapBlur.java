/*
 * Blurs a bitmap with RenderScript's intrinsic blur and returns a new bitmap of the same size,
 * leaving the input untouched. The input is first copied to ARGB_8888 when needed, because the
 * script runs on four-byte U8_4 elements.
 */
package com.weldatro.you.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BitmapBlur {

    public static Bitmap blur(Context ctx, Bitmap bmNoBlur, int radius) {
        // If the conversion throws, the original bitmap is passed on as it is.
        Bitmap bmOriginal = bmNoBlur;
        /* convert to argb 8888 bitmap */
        if (bmOriginal.getConfig() != Bitmap.Config.ARGB_8888){
            try {
                bmOriginal = toArgb8888(bmOriginal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bitmap bmOutFinal =
                Bitmap.createBitmap(bmOriginal.getWidth(), bmOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        // A RenderScript context is made for each call and destroyed only after the result has
        // been copied out.
        RenderScript rs = RenderScript.create(ctx);
        final Allocation input = Allocation.createFromBitmap(rs, bmOriginal);
        final Allocation output = Allocation.createFromBitmap(rs, bmOutFinal);

        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values make setRadius
        // throw.
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(bmOutFinal);

        rs.destroy();

        return bmOutFinal;
    }

    private static Bitmap toArgb8888(Bitmap bitmap) throws Exception {
        // getPixels yields ARGB ints whatever the source config, so a 100 by 50 bitmap fills a
        // 5000-entry array that is then written into a new ARGB_8888 bitmap.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }
}
