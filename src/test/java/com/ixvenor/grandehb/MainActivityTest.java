/*
 * Drives MainActivity under Robolectric against the stub broker server. Each test gets fresh
 * server data through TestSupport, launches the screen, waits for the version check's answer, and
 * then checks the bottom bar, tab switching, the update dialog and the EventBus events. The tests
 * imply that the running app version is 2.6. tearDown destroys every launched screen, so events
 * posted in one test reach only that test's activity.
 */
package com.ixvenor.grandehb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvenor.grandehb.config.AppConfig;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.entity.ClickBack;
import com.ixvenor.grandehb.entity.ClickBtnType;
import com.ixvenor.grandehb.fragment.HomeWebFragment;
import com.ixvenor.grandehb.fragment.InfoWebFragment_;
import com.ixvenor.grandehb.fragment.MineWebFragment_;
import com.ixvenor.grandehb.fragment.RecomWebFragment_;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Restores the shipped data and clears static state, so a test that edits versions never
        // sees another test's edits.
        TestSupport.start();
    }

    @After
    public void tearDown() {
        // Screens left alive would stay subscribed and also receive the next test's ClickBtnType
        // and ClickBack posts.
        TestSupport.closeAll();
    }

    private MainActivity launch() {
        return TestSupport.launchMain();
    }

    /**
     * Writes the latest version as the Android record's objValue and the minimum as
     * final_compatible_version; launches after this call are answered with the new values.
     */
    private void setVersion(String latest, String minimum) throws Exception {
        TestSupport.editData(json -> {
            json.getAsJsonObject("versions").getAsJsonObject("1").addProperty("objValue", latest);
            TestSupport.versionParams(json).addProperty("final_compatible_version", minimum);
        });
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsFourTabsWithHomeLoaded() {
        // Checks that the generated application class is in use, so its startup has run before the
        // activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp_);
        MainActivity activity = launch();

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals(4, menu.size());
        String[] titles = {"首页", "资讯", "推荐", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        WebView page = activity.findViewById(R.id.wv_content);
        // The home tab's first page is propertyList.html under the base URL.
        assertEquals(AppConfig.getBaseURL() + "propertyList.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void belowMinimumForcesTheUpdateAndDownloadKeepsTheDialog() throws Exception {
        // The minimum 2.7 is above the running 2.6, so the update is forced: neither cancel nor
        // later is offered.
        setVersion("3.0", "2.7");
        MainActivity activity = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本:3.0", text(dialog, R.id.dialog_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_await).getVisibility());

        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The expected download url names the minimum version, 2.7, not the latest, 3.0.
        assertEquals("http://127.0.0.1/download/broker-2.7.apk", started.getDataString());
        // The forced dialog stays open after the download tap, so the old version cannot be used
        // past it.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void atMinimumButOlderThanLatestOffersAnOptionalUpdate() throws Exception {
        // Compared number by number: 3 is newer than 2.6, and 2.6.0 is 2.6.
        setVersion("3", "2.6.0");
        // The data holds a backslash and an n as two characters; the dialog is expected to show
        // them as a real line break.
        TestSupport.editData(json -> TestSupport.versionParams(json).addProperty("version_desc", "第一行\\n第二行"));
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("第一行\n第二行", text(dialog, R.id.dialog_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        // A second launch shows the optional dialog again, so cancelling it is not remembered; the
        // later button closes it too.
        launch();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.dialog_await).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void currentMissingOrUnreadableVersionsShowNoDialog() throws Exception {
        // Each pair is latest then minimum: equal to the running version, older than it, or with
        // an empty or non-numeric side; none of them shows a dialog or finishes the screen.
        String[][] cases = {{"2.6", "2.0"}, {"2.5.1", "2.0.1"}, {"", "2.0"}, {"2.7", ""}, {"2.x", "2.0"}};
        for (String[] versions : cases) {
            setVersion(versions[0], versions[1]);
            MainActivity activity = launch();
            // The failure message names the pair that failed.
            assertNull(versions[0] + "/" + versions[1], ShadowDialog.getLatestDialog());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void activityGoneBeforeTheAnswerShowsNoDialog() throws Exception {
        // The latch holds the answer back until the activity is destroyed, so the answer arrives
        // for a screen that is gone.
        java.util.concurrent.CountDownLatch gone = new java.util.concurrent.CountDownLatch(1);
        // The replacement binds the same port, so the app's configured API url reaches this
        // handler.
        com.sun.net.httpserver.HttpServer late = TestSupport.replaceServer(exchange -> {
            try {
                gone.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A forced-update answer (minimum 2.7 above 2.6), which would show a dialog if the
            // screen were still alive.
            byte[] body = "{\"result\":true,\"objValue\":\"3.0\",\"paramMap\":{\"final_compatible_version\":\"2.7\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            // Built directly rather than through TestSupport.launch, so closeAll does not try to
            // destroy it a second time.
            org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            gone.countDown();
            // Runs the looper for half a second so that the late answer is delivered.
            TestSupport.settle(500);
        } finally {
            late.stop(0);
            // Brings the stub server back for the following tests even when the wait fails.
            TestSupport.start();
        }
        // Neither a dialog nor an error toast appears: the answer for the destroyed screen is
        // dropped.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(TestSupport.latestToast());
    }

    @Test
    public void unreachableServerToasts() throws Exception {
        // With the server stopped, the version request cannot connect.
        TestSupport.stop();
        try {
            // Uses launch rather than launchMain, because launchMain waits for a server answer
            // that never comes.
            TestSupport.launch(MainActivity.class, null);
            // The toast follows the failed connection on another thread, so the test polls for up
            // to five seconds.
            TestSupport.waitFor(() -> "网络异常，请重试".equals(TestSupport.latestToast()));
        } finally {
            TestSupport.start();
        }
    }

    /**
     * Idles the main looper first so pending fragment transactions have run; the tab shown is the
     * nav host's primary navigation fragment.
     */
    static Fragment currentTab(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void tappingABarItemShowsItsTab() {
        MainActivity activity = launch();
        int[] items = {R.id.navigation_info, R.id.navigation_recommended, R.id.navigation_mine, R.id.navigation_home};
        Class<?>[] tabs = {InfoWebFragment_.class, RecomWebFragment_.class, MineWebFragment_.class, HomeWebFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            assertEquals(tabs[i], currentTab(activity).getClass());
        }
    }

    @Test
    public void clickBtnTypeSelectsTabsInBarOrder() {
        MainActivity activity = launch();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.navigation_home, R.id.navigation_info, R.id.navigation_recommended, R.id.navigation_mine};
        // The ClickBtnType number is the bar position counted from 0, home to mine; the order is
        // mixed so each post moves to a different tab.
        for (int type : new int[] {2, 0, 3, 1}) {
            EventBus.getDefault().post(new ClickBtnType(type));
            assertEquals(items[type], nav.getSelectedItemId());
        }
        // Numbers outside 0 to 3 change nothing: the last valid post, 1, keeps info both selected
        // and shown.
        EventBus.getDefault().post(new ClickBtnType(4));
        EventBus.getDefault().post(new ClickBtnType(-1));
        assertEquals(R.id.navigation_info, nav.getSelectedItemId());
        assertEquals(InfoWebFragment_.class, currentTab(activity).getClass());
    }

    @Test
    public void pageExtraShowsItsTabWhenStartedOrBroughtBack() {
        // The page extra picks the tab while the screen is being created.
        MainActivity activity = TestSupport.launchMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("page", ReqCode.PAGE_INFO));
        assertEquals(InfoWebFragment_.class, currentTab(activity).getClass());
        // Each pair is a page extra and the bar item it should select; PAGE_NO, PAGE_HOUSE and 0
        // all select home.
        int[][] pages = {{ReqCode.PAGE_MINE, R.id.navigation_mine}, {ReqCode.PAGE_NO, R.id.navigation_home},
                {ReqCode.PAGE_REC, R.id.navigation_recommended}, {ReqCode.PAGE_HOUSE, R.id.navigation_home}, {0, R.id.navigation_home}};
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        for (int[] page : pages) {
            // onNewIntent is called directly, as when the running screen is brought back with a
            // new intent.
            activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("page", page[0]));
            assertEquals(page[1], nav.getSelectedItemId());
        }
    }

    @Test
    public void oldTabsMarkTheBarAndGoHomeThroughTheHost() {
        MainActivity activity = launch();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        activity.findViewById(R.id.navigation_recommended).performClick();
        // changeToMineInfoBottom only marks the bar item; the tab shown stays recommended, as the
        // next check shows.
        activity.changeToMineInfoBottom();
        assertTrue(nav.getMenu().findItem(R.id.navigation_mine).isChecked());
        assertEquals(RecomWebFragment_.class, currentTab(activity).getClass());
        activity.changeToRecBottom();
        assertTrue(nav.getMenu().findItem(R.id.navigation_recommended).isChecked());
        // llBottomHome, by contrast, really navigates and shows the home tab.
        activity.llBottomHome();
        assertEquals(HomeWebFragment.class, currentTab(activity).getClass());
    }

    @Test
    public void clickBackActsAsTheBackKey() {
        MainActivity activity = launch();
        // A ClickBack post finishes the screen, as back does on this root screen.
        EventBus.getDefault().post(new ClickBack());
        assertTrue(activity.isFinishing());
    }
}
