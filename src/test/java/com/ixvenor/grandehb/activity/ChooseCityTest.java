/*
 * Drives the city-choosing screen under Robolectric, with each test's device location set up in
 * setUp: fine-location permission granted, a fresh GPS last-known fix planted, and the geocoder
 * shadow's locality reset. open() launches the screen by intent and returns only once the city
 * list has an adapter and the server answer counted from before the launch has settled. Tests then
 * check the list order and section index, the located-city row, the three ways of choosing a city
 * back to MainActivity, and the coupon offer dialog. Tests that stop the server always restart it
 * in a finally block so tearDown and later tests find it running.
 */
package com.ixvenor.grandehb.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.TestSupport;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.sp.CitySP_;
import com.ixvenor.grandehb.utils.CouponDialog;
import com.ixvenor.grandehb.views.ProcessingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city chooser, started by its intent, with the device's location made by each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseCityTest.CityGeocoder.class)
public class ChooseCityTest {
    /**
     * Taken from Robolectric in setUp, so every test and helper works on the same application
     * whose current city the screen changes.
     */
    private MainApp app;

    /** The address the device's location resolves to: a locality the test names, or none. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static, so it is shared by every geocoder instance and every screen opened in a test;
         * setUp resets it so one test's change never leaks into the next, while changes inside a
         * test affect only the screens opened after them.
         */
        static String locality;

        /**
         * Reports a geocoder as available, so the screen goes on to resolve the location fix into
         * a city.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults: a null locality gives an empty list, which the
         * screen treats as a fix that names no city; otherwise exactly one address carrying only
         * that locality.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (locality == null) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        app = (MainApp) RuntimeEnvironment.getApplication();
        // Without this grant the screen could not read the planted location, and the located-city
        // row would never be filled.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // Stamped with the current time so the fix counts as a fresh reading rather than an old
        // one.
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The default locality is one the served list contains, so the located row becomes
        // choosable unless a test changes it first.
        CityGeocoder.locality = "上海市";
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * The answer count must be read before the launch; settleAfterAnswer then waits until a later
     * answer has arrived and been handled, so assertions see the screen after the server's city
     * data and not before it.
     */
    private ChooseCityNewActivity_ open(boolean showCoupon) {
        Intent intent = new Intent(app, ChooseCityNewActivity_.class).putExtra("showCoupon", showCoupon);
        int before = TestSupport.answered();
        ChooseCityNewActivity_ screen = TestSupport.launch(ChooseCityNewActivity_.class, intent);
        ListView list = screen.findViewById(R.id.lv_city);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        TestSupport.settleAfterAnswer(before);
        return screen;
    }

    private static String text(ChooseCityNewActivity_ screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Checks all four effects of a choice together: the app's current city, the id persisted in
     * CitySP_, MainActivity restarted on the PAGE_NO tab, and this screen finishing.
     * getNextStartedActivity consumes the recorded intent.
     */
    private static void assertChose(ChooseCityNewActivity_ screen, MainApp app, String id) {
        assertEquals(id, app.getCurrCity().getId());
        assertEquals(id, new CitySP_(app).cityId().get());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ReqCode.PAGE_NO, main.getIntExtra("page", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listsTheServersCitiesInPinyinOrderWhileAProcessingDialogShows() throws Exception {
        // Adds two cities whose id equals their name, placed at the end of the served array so
        // their list position can only come from sorting.
        TestSupport.editData(json -> {
            for (String name : new String[] {"长春", "厦门"}) {
                JsonObject city = new JsonObject();
                city.addProperty("id", name);
                city.addProperty("name", name);
                json.getAsJsonArray("cities").add(city);
            }
        });
        ChooseCityNewActivity_ screen = open(true);
        ListView list = screen.findViewById(R.id.lv_city);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        assertEquals(9, names.size());
        String[] ordered = {"北京", "长春", "重庆", "广州", "杭州", "上海", "武汉", "厦门"};
        // Compares each neighbouring pair of expected names by index, so other entries may sit
        // between them; only their relative order is checked.
        for (int i = 1; i < ordered.length; i++) {
            assertTrue(names.toString(), names.indexOf(ordered[i - 1]) < names.indexOf(ordered[i]));
        }
        // The index bar: 长春 starts C, and 重庆 and 厦门 stand under C and X.
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // Sections are numbered from A as 0, so C is section 2 and X is section 23.
        assertEquals(names.indexOf("长春"), index.getPositionForSection('C' - 'A'));
        assertEquals('C' - 'A', index.getSectionForPosition(names.indexOf("重庆")));
        assertEquals('X' - 'A', index.getSectionForPosition(names.indexOf("厦门")));
        // Keeps the last ProcessingDialog ever shown; it must have been shown during loading and
        // be closed by the time the list is ready.
        Dialog processing = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            processing = shown instanceof ProcessingDialog ? shown : processing;
        }
        assertFalse(processing.isShowing());
    }

    /**
     * Sends a single-pointer event at the horizontal middle of the view with equal down and event
     * times, which is enough for the index bar to read a letter from y.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void indexBarShowsTheLetterAndScrollsToItsFirstCity() throws Exception {
        // Thirty extra cities, ids A0 to A29, make the list tall enough that scrolling to the S
        // section changes the first visible row.
        TestSupport.editData(json -> {
            JsonArray cities = json.getAsJsonArray("cities");
            for (int i = 0; i < 30; i++) {
                JsonObject city = new JsonObject();
                city.addProperty("id", "A" + i);
                city.addProperty("name", "周口" + (char) ('a' + i));
                cities.add(city);
            }
        });
        ChooseCityNewActivity_ screen = open(true);
        View bar = screen.findViewById(R.id.sideBar);
        ListView list = screen.findViewById(R.id.lv_city);
        // The bar is treated as 26 equal letter slots; for a bar 520 px high each slot is 20 px.
        float slot = bar.getHeight() / 26f;
        assertTrue(slot > 0);

        TextView letter = null;
        // The floating letter is a TextView added straight to the window manager rather than to
        // the layout, so it is found among the window's views.
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
        for (View floating : windows.getViews()) {
            letter = floating instanceof TextView ? (TextView) floating : letter;
        }
        assertEquals(View.INVISIBLE, letter.getVisibility());

        // Touches the middle of the S slot: S is index 18, so with 20 px slots y = 18 * 20 + 10 =
        // 370.
        touch(bar, MotionEvent.ACTION_DOWN, slot * ('S' - 'A') + slot / 2);
        // Lets the posted scroll and visibility updates run before the letter and first visible
        // row are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("S", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("上海", list.getAdapter().getItem(list.getFirstVisiblePosition()));
        touch(bar, MotionEvent.ACTION_UP, slot * ('S' - 'A') + slot / 2);
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    @Test
    public void locatedCityIsOfferedWhenServedAndNationwideOtherwise() {
        ChooseCityNewActivity_ served = open(true);
        assertEquals("上海市", text(served, R.id.tv_nowcity));
        assertEquals(View.GONE, served.findViewById(R.id.tv_nowcity_nodata).getVisibility());
        assertTrue(served.findViewById(R.id.tv_nowcity).isClickable());

        // A locality missing from the served list shows the no-data hint and leaves the row
        // unclickable.
        CityGeocoder.locality = "拉萨市";
        ChooseCityNewActivity_ unserved = open(true);
        assertEquals(View.VISIBLE, unserved.findViewById(R.id.tv_nowcity_nodata).getVisibility());
        assertFalse(unserved.findViewById(R.id.tv_nowcity).isClickable());
    }

    @Test
    public void noAnswerToastsAndAFixWithoutCitySendsNoQuery() throws Exception {
        CityGeocoder.locality = null;
        ChooseCityNewActivity_ screen = open(true);
        // Nothing may be answered over the next 300 ms: a fix whose address names no city sends no
        // query.
        int before = TestSupport.answered();
        TestSupport.settle(300);
        assertEquals(before, TestSupport.answered());
        assertEquals("定位中", text(screen, R.id.tv_nowcity));
        // No city was named by the server: the row has nothing to choose.
        screen.findViewById(R.id.tv_nowcity).performClick();
        assertFalse(screen.isFinishing());

        CityGeocoder.locality = "上海市";
        // Cuts off server answers, then launches the screen without a showCoupon extra and waits
        // for the empty-answer toast; finally restarts the server even if the wait fails.
        TestSupport.stop();
        try {
            TestSupport.launch(ChooseCityNewActivity_.class, new Intent(app, ChooseCityNewActivity_.class));
            TestSupport.waitFor(() -> "接口返回数据为空".equals(TestSupport.latestToast()));
        } finally {
            TestSupport.start();
        }
    }

    @Test
    public void choosingACityMakesItCurrentAndReopensMain() throws Exception {
        // Adds a second city with the same name but id 99; the list choice below must still make
        // id 20 current, so the duplicate name does not win.
        TestSupport.editData(json -> {
            JsonObject twin = new JsonObject();
            twin.addProperty("id", "99");
            twin.addProperty("name", "广州");
            json.getAsJsonArray("cities").add(twin);
        });
        ChooseCityNewActivity_ located = open(true);
        located.findViewById(R.id.tv_nowcity).performClick();
        assertChose(located, app, "21");

        ChooseCityNewActivity_ nationwide = open(true);
        nationwide.findViewById(R.id.tv_allword).performClick();
        assertChose(nationwide, app, "-1");

        ChooseCityNewActivity_ listed = open(true);
        ListView list = listed.findViewById(R.id.lv_city);
        int guangzhou = 0;
        while (!"广州".equals(list.getAdapter().getItem(guangzhou))) {
            guangzhou++;
        }
        // The click is made at the adapter index plus one, the offset at which the screen's click
        // handler lands on the city found above.
        list.performItemClick(null, guangzhou + 1, 0);
        assertChose(listed, app, "20");

        ChooseCityNewActivity_ back = open(true);
        // Back only finishes the screen; no MainActivity is started.
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    /**
     * Idles 600 ms so a delayed offer has time to appear, and returns the latest dialog only if it
     * is a CouponDialog still showing, otherwise null.
     */
    private static CouponDialog couponShown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof CouponDialog && latest.isShowing() ? (CouponDialog) latest : null;
    }

    @Test
    public void couponOfferShowsWhenSwitchedOnAndOpensTheCouponPage() throws Exception {
        // With the coupon switch not yet set, no offer shows even though showCoupon is true.
        TestSupport.launchMain();
        ChooseCityNewActivity_ off = open(true);
        assertNull(couponShown());

        // The switch value carries surrounding spaces and still has to count as on; main is
        // launched again after the edit before any screen reads it.
        TestSupport.editData(json -> TestSupport.versionParams(json).addProperty("coupon_on_off", " 1 "));
        TestSupport.launchMain();
        // With the switch on, a false showCoupon extra still keeps the offer hidden.
        ChooseCityNewActivity_ hidden = open(false);
        assertNull(couponShown());
        ChooseCityNewActivity_ screen = open(true);
        CouponDialog offer = couponShown();
        // Taking the offer dismisses the dialog and opens the coupon page with its url extra and a
        // fromChooseCity flag.
        offer.findViewById(R.id.tv_coupon_offer).performClick();
        assertFalse(offer.isShowing());
        Intent coupons = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyCouponWebActivity_.class.getName(), coupons.getComponent().getClassName());
        assertEquals("https://prod.example/wechatPage/myCoupon.html", coupons.getStringExtra("url"));
        assertTrue(coupons.getBooleanExtra("fromChooseCity", false));

        // A fresh screen is opened so the close button can be tried on a new offer.
        open(true);
        CouponDialog closable = couponShown();
        closable.findViewById(R.id.tv_coupon_close).performClick();
        assertFalse(closable.isShowing());
    }
}
