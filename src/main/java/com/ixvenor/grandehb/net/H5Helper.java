/*
 * Builds the query string every H5 page gets from the app, from the stored city id, the version
 * name, the Android id and MainApp's H5 version; the values are joined as they are, without URL
 * encoding.
 */
package com.ixvenor.grandehb.net;

import android.content.Context;

import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.generic.Utils;
import com.ixvenor.grandehb.sp.CitySP_;

/**
 * The query parameters the H5 pages expect from the app.
 */
public class H5Helper {

    /** {@code vheader=1&companyId=..&from=Android&version=..&deviceToken=..&h5Version=..}, to follow a "?". */
    public static String getH5Parameter(Context context) {
        MainApp app = (MainApp) context.getApplicationContext();
        return "vheader=1&companyId=" + new CitySP_(context).cityId().get() + "&from=Android&version="
                + Utils.getVersionName(context) + "&deviceToken=" + Utils.getDeviceId(context)
                + "&h5Version=" + app.getH5Version();
    }

    /** The URL with the parameters added to its query. */
    public static String getH5Parameter(Context context, String url) {
        // Joins with & when the URL already has a query and with ? otherwise, so page.html?x=1
        // becomes page.html?x=1&vheader=1&... and page.html becomes page.html?vheader=1&...
        return url + (url.contains("?") ? "&" : "?") + getH5Parameter(context);
    }
}
