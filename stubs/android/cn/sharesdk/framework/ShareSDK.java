package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK entry point (the share service is not served): sharing needs no set-up here,
 * {@link cn.sharesdk.onekeyshare.OnekeyShare#show} hands the content to Android's own share targets.
 */
public class ShareSDK {

    /**
     * Does nothing in this stub, unlike ShareSDK, where it sets up the SDK.
     */
    public static void initSDK(Context context) {
    }
}
