/*
 * Hands out folders under the app's own storage, creating them when absent; callers get a File and
 * write to it themselves.
 */
package com.ixvenor.grandehb.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders for the web cache and for photos (the latter shared through the FileProvider).
 */
public class FileUtil {

    public static File getHtmlCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "html");
        // The mkdirs result is ignored: it is false when the folder already exists, which is the
        // usual case.
        dir.mkdirs();
        return dir;
    }

    /** A file of that name in the app's picture folder (external when there is one). */
    public static File getHeadImgPath(Context context, String fileName) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // internal folder as fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
