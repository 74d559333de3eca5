package com.ixvenor.grandehb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvenor.grandehb.net.RetrofitFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import stubserver.BrokerStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, in Robolectric as the host (README): starts the stub broker server with its shipped
 * data, launches the manifest's launcher activity through the manifest's application, and prints what the
 * screen shows. Run: {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BrokerStubServer server = BrokerStubServer.start(Paths.get(BrokerStubServer.DEFAULT_DATA), 0);
        System.setProperty(RetrofitFactory.API_URL_PROPERTY, server.apiUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (long end = System.currentTimeMillis() + 3000; server.answered() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder("\n=== " + app.getString(R.string.app_name) + " (" + app.getClass().getSimpleName()
                + ", stub server " + server.apiUrl() + ") ===\n");
        out.append("screen: ").append(activity.getClass().getSimpleName())
                .append(", action bar: ").append(activity.getSupportActionBar().getTitle()).append('\n');
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        out.append("bottom bar:");
        for (int i = 0; i < nav.getMenu().size(); i++) {
            boolean current = nav.getMenu().getItem(i).getItemId() == nav.getSelectedItemId();
            out.append(current ? " [" : " ").append(nav.getMenu().getItem(i).getTitle()).append(current ? "]" : "");
        }
        WebView page = activity.findViewById(R.id.wv_content);
        out.append("\nhome tab loaded: ").append(shadowOf(page).getLastLoadedUrl()).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:");
            appendTexts(dialog.getWindow().getDecorView(), out);
            out.append('\n');
        }
        System.out.println(out);
        server.stop();
    }

    private static void appendTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace("\n", " / ");
            out.append(view instanceof Button ? " [" + text + "]" : "\n  " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
