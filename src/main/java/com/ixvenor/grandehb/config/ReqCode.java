/*
 * Holds int codes shared between screens; MainActivity reads the PAGE_ values to choose a bottom
 * bar tab.
 */
package com.ixvenor.grandehb.config;

public class ReqCode {
    public static final int ALBUM = 501;
    public static final int CAMERA = 502;
    public static final int CUTTED = 503;
    public static final int GET_CONTACT=5201;
    public static final int SELECT_CITY=5202;
    public static final int SELECT_HOUSE=5203;
    public static final int SIGN_IN=5204;
    public static final int RE_NICK_NAME=5205;
    public static final int REAL_NAME_CERTIFICATION=5206;
    public static final int SIGN_OUT=5207;
    public static final int CLIENT_IMPORTANT=5208;
    public static final int CHOOSE_CITY_TWO=5209;
    public static final int NET_ERROR_SELECT_CITY=5209;
    public static final int CHOOSE_TRADE=5231;
    public static final int CHOOSE_BUILD_CODE=5230;
    /**
     * PAGE_HOUSE to PAGE_MINE must stay consecutive and in bar order, because MainActivity
     * subtracts PAGE_HOUSE to get the tab, e.g. PAGE_REC 8003 - 8001 = 2, the recommended tab.
     */
    public static final int PAGE_HOUSE=8001;
    public static final int PAGE_INFO=8002;
    public static final int PAGE_REC=8003;
    public static final int PAGE_MINE=8004;
    public static final int PAGE_NO=8005;

    /**
    登入回调返回码
     */
    public static final int LOGIN_REGISTER=6001;

}
