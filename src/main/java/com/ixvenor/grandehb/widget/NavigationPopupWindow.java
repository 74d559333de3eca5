/*
 * Shows a full-width popup from popwindow_navigation with a map choice and a cancel choice. The
 * map choice dismisses the popup and starts a geo: view intent for the coordinates set beforehand.
 */
package com.ixvenor.grandehb.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvenor.grandehb.R;

/**
 * A popup at the bottom offering to navigate to a place in a map app, or to cancel. It holds its
 * PopupWindow rather than extending it, so that {@code showAtLocation(findViewById(..), ..)} has one meaning.
 */
public class NavigationPopupWindow {
    private final Context context;
    private final PopupWindow popupWindow;
    /**
     * The coordinates are kept as text and set separately; both must be set before the map tap,
     * otherwise the intent carries "null".
     */
    private String latitude;
    private String longitude;

    public NavigationPopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_navigation, null);
        // Focusable true lets the popup take back presses and touches away from the window beneath
        // it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even a transparent one, lets outside touches and back dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        view.findViewById(R.id.tv_navigation_map).setOnClickListener(v -> {
            popupWindow.dismiss();
            openMap();
        });
        view.findViewById(R.id.tv_navigation_cancel).setOnClickListener(v -> popupWindow.dismiss());
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    private void openMap() {
        String place = latitude + "," + longitude;
        // The coordinates go both into the geo path and into the q query. For example, 31.2 and
        // 121.5 give geo:31.2,121.5?q=31.2,121.5, which asks map apps to mark that point.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place));
        try {
            // When no app handles geo:, ActivityNotFoundException is caught and a short toast is
            // shown instead.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}
