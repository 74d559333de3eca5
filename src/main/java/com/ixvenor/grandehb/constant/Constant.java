/*
 * Holds app-wide compile-time flags, server endpoints, external-storage paths and size limits. The
 * storage paths are computed once, when the class is first loaded, from the device's external
 * storage directory.
 */
package com.ixvenor.grandehb.constant;

import android.os.Environment;

public class Constant {

	public static final boolean DEBUG = true;
	public static final boolean IGNORE = true;

	/**
	 * True only while DEBUG is true; with DEBUG set to true here, it is true.
	 */
	public static final boolean NO_TOAST = DEBUG && true;

	public static final String SERVER_URL_DEFAULT = "https://api.example/broker";
	public static final String SERVER_URL_FOR_SPRING = "https://api.example/broker";
	public static final String SERVER_URL_FOR_H5 = "https://api.example/wechatPage";
	

	private static final String PREFIX_DEFAULT = "https://";

	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Not final, so these paths can be reassigned at run time. All of them nest under the hft
	 * folder of SD_CARD.
	 */
	public static String SD_CARD_XCFC = SD_CARD + "/hft/";
	public static String SD_DATA = SD_CARD + "/hft/data/";
	public static String SD_IMAGE_CACHE = SD_CARD + "/hft/image/cache/";

	/**
	 * Unlike the URLs above, this holds no scheme.
	 */
	public static final String SERVER_URL="api.example/broker";
	public static final int IMAGE_QUALITY = 60;
	public static final int LISTVIEW_PAGE_SIZE = 10;
	public static final int SHARE_TEXT_COUNT = 100;
	public static final int BANNER_COUNT = 3;

}
