/*
 * Rotates a photo upright according to its EXIF orientation tag. Only the three pure rotations are
 * handled, and any other tag leaves the path as it is. A rotated copy is decoded, turned and
 * written as JPEG into the cache folder, and its path is returned.
 */
package com.ixvenor.grandehb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Photos as cameras leave them.
 */
public class PhotoUtil {

    /**
     * The photo turned upright: some cameras (Samsung's among them) store it sideways with an EXIF
     * orientation. Returns the path itself when the photo is upright, else the path of an upright copy.
     */
    public static String samsungPhoneSetting(Context context, String path) throws IOException {
        // A missing file or a folder fails early with a FileNotFoundException naming the path
        // ("null" when there is no path).
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(String.valueOf(path));
        }
        int degrees;
        // A missing tag reads as ORIENTATION_NORMAL; mirrored, transposed and transversed
        // orientations also land in default and return the path unrotated.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return path;
        }
        // The whole picture is decoded at full size, so memory must hold it and its rotated copy
        // at the same time.
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) {
            throw new IOException("not a picture: " + path);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the turned pixels; for 90 and 270 degrees width and height swap, so
        // 4000x3000 becomes 3000x4000.
        Bitmap upright = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        // The copy is named upright_ plus the source's name, so a second call for the same source
        // overwrites the earlier copy.
        File out = new File(context.getCacheDir(), "upright_" + new File(path).getName());
        try (OutputStream stream = new FileOutputStream(out)) {
            // Written at quality 90 with no EXIF tag, so viewers show the copy as stored.
            upright.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out.getPath();
    }
}
