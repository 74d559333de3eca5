/*
 * Stateless static helpers over Android platform calls for the older screens: dialing, version and
 * device lookups, toasts, sending other sites' links to an outside app, and the camera permission
 * check. Each works only from the Context or Activity it is given.
 */
package com.ixvenor.grandehb.generic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvenor.grandehb.utils.ConstantsUtil;

/**
 * Helpers of the older screens.
 */
public class Utils {

    /** Opens the dialer with the number. */
    public static void startDIAL(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // NEW_TASK lets the dialer start from a context that is not an activity, such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The app's version name, as the manifest gives it. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the app's own package is not found; the caller gets an empty
            // string instead of an exception.
            return "";
        }
    }

    /** The device's id (Android id), sent to the pages as the device token. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void toastMessageForce(Context context, String message) {
        // Toasts are created here directly, so this needs a thread with a Looper, in practice the
        // UI thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a web link to another site than {@code ownUrl}'s in the browser, so that no other site's page
     * runs with the app's page bridges; true when it did.
     */
    public static boolean openOtherSite(Context context, String url, String ownUrl) {
        Uri link = Uri.parse(url);
        // Links not starting with http (tel:, javascript: and so on) and links on ownUrl's host
        // return false and stay with the caller; a link on host B while ownUrl is on host A opens
        // outside the app.
        if (!url.startsWith("http") || TextUtils.equals(link.getHost(), Uri.parse(ownUrl).getHost())) {
            return false;
        }
        // Goes to whichever app handles ACTION_VIEW for the link; with none installed,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, link));
        return true;
    }

    /** Whether the camera may be started; if not, asks for its permission, and the user taps again. */
    public static boolean cameraAllowed(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The outcome arrives in the activity's onRequestPermissionsResult under
        // ConstantsUtil.REQUEST_CAMERA; this method returns false without waiting.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, ConstantsUtil.REQUEST_CAMERA);
        return false;
    }
}
