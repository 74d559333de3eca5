/*
 * Turns a bitmap into base64 text by first compressing it to JPEG in memory, so the text carries
 * JPEG bytes rather than raw pixels.
 */
package com.ixvenor.grandehb.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures as base64 text for the H5 pages.
 */
public class Base64Util {

    /** The bitmap as a JPEG, base64-encoded; null for no bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 loses least but gives the longest text; Base64.DEFAULT also breaks the
        // output into lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
