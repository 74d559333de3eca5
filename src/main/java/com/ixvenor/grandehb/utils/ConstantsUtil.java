/*
 * Gives two ReqCode values the older names, so a result is matched by the same code whichever name
 * a screen uses.
 */
package com.ixvenor.grandehb.utils;

import com.ixvenor.grandehb.config.ReqCode;

/**
 * Request codes of the older screens' photo pickers.
 */
public class ConstantsUtil {
    public static final int REQUEST_CAMERA = ReqCode.CAMERA;
    public static final int REQUEST_GALLERY = ReqCode.ALBUM;
}
