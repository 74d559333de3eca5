/*
 * Exercises the older web screens under Robolectric, each launched by open() with its string
 * extras given as key/value pairs. Page signals are fed through signal(), which calls the WebView
 * client's shouldOverrideUrlLoading directly and then idles the main looper, and results are read
 * back from the last loaded URL, started intents, dialogs, popups and user preferences. screens()
 * builds one of each screen that carries its own copy of the signal handling, so per-screen tests
 * loop over all of them and must see the same outcome on each. setUp starts the test server and
 * sets ANDROID_ID to match PARAMS; tearDown closes every screen.
 */
package com.ixvenor.grandehb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.TestContacts;
import com.ixvenor.grandehb.TestSupport;
import com.ixvenor.grandehb.config.AppConfig;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.model.XcfcCity;
import com.ixvenor.grandehb.sp.UserSP_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older web screens, each started by an intent with its extras as its old callers started it. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The query suffix every h5 page load is expected to end with; companyId is -1 while no
     * current city is set, and the tests that set city 21 swap it with replace("-1", "21"), which
     * is safe because "-1" occurs once here. deviceToken must equal the ANDROID_ID written in
     * setUp.
     */
    private static final String PARAMS = "vheader=1&companyId=-1&from=Android&version=2.6&deviceToken=a1b2&h5Version=";
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        app = (MainApp) RuntimeEnvironment.getApplication();
        // Fixes the device id so the deviceToken parameter in every expected URL is known in
        // advance.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * Extras are read in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * extras[i + 1].
     */
    private <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return TestSupport.launch(type, intent);
    }

    /**
     * Opens a building detail screen with a fixed name, sale point and picture, so share texts
     * built from these extras can be asserted exactly.
     */
    private BuildDetailWebActivity_ detail(String id) {
        return open(BuildDetailWebActivity_.class, "id", id, "buildName", "阳光花园", "salePoint", "近地铁", "sharePicUrl", "http://127.0.0.1/p.jpg");
    }

    /** One of each screen, each with its own copy of the page-signal handling. */
    private Activity[] screens() {
        // Every call launches four new activities, so each test gets screens with no state left
        // from another test.
        return new Activity[] {open(CountryNewBuildingActivity_.class), detail("11"),
                open(InfoDetailWebActivity_.class, "id", "9"), open(SearchWebActivity_.class)};
    }

    private static WebView page(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    private static void signal(Activity screen, String url) {
        // Calls the client's override exactly as a page link would, then idles so dialogs, popups
        // and started activities posted by the handler exist before assertions.
        shadowOf(page(screen)).getWebViewClient().shouldOverrideUrlLoading(page(screen), url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finished(Activity screen, String title) {
        // The page title passed here is what the screens use to set their header and decide
        // whether sharing is offered.
        TestSupport.pageFinished(page(screen), "https://h5.example/wechatPage/x.html", title);
    }

    private static String lastUrl(Activity screen) {
        return shadowOf(page(screen)).getLastLoadedUrl();
    }

    private static Intent awaitStarted(Activity screen) {
        // peekNextStartedActivity leaves the intent in place, so waiting does not consume it;
        // getNextStartedActivity then takes it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int backgroundRes(View view) {
        // Like and unlike states are told apart by the drawable resource the button's background
        // was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void bottomBarsMarkTheScreensTabAndOpenMainTabs() {
        // Each row holds a screen, the tab it marks as its own, the tab to click and the page
        // extra MainActivity must receive.
        Object[][] cases = {
                {open(CountryNewBuildingActivity_.class), R.id.ll_bottom_home, R.id.ll_bottom_info, ReqCode.PAGE_INFO},
                {open(MyCouponWebActivity_.class, "url", "https://h5.example/wechatPage/myCoupon.html"), R.id.ll_bottom_mine, R.id.ll_bottom_rec, ReqCode.PAGE_REC},
                {detail("12"), R.id.ll_bottom_home, R.id.ll_bottom_mine, ReqCode.PAGE_MINE},
                {open(InfoDetailWebActivity_.class, "id", "9"), R.id.ll_bottom_home, R.id.ll_bottom_home, ReqCode.PAGE_HOUSE}};
        int[] items = {R.id.ll_bottom_home, R.id.ll_bottom_info, R.id.ll_bottom_rec, R.id.ll_bottom_mine};
        String[] titles = {"首页", "资讯", "推荐", "我的"};
        int[] icons = {R.drawable.selector_bottom_home, R.drawable.selector_bottom_info, R.drawable.selector_bottom_rec, R.drawable.selector_bottom_mine};
        for (Object[] c : cases) {
            Activity screen = (Activity) c[0];
            for (int i = 0; i < items.length; i++) {
                View item = screen.findViewById(items[i]);
                TextView title = item.findViewById(R.id.title);
                ImageView icon = item.findViewById(R.id.icon);
                // Exactly one tab is marked per screen: its icon is selected and its title turns
                // red, all others stay unselected and not red.
                boolean marked = items[i] == (int) c[1];
                assertEquals(titles[i], title.getText().toString());
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
                assertEquals(marked, icon.isSelected());
                assertEquals(marked, title.getCurrentTextColor() == Color.RED);
            }
            // Any tab click restarts MainActivity on that tab and finishes the web screen.
            screen.findViewById((int) c[2]).performClick();
            Intent main = awaitStarted(screen);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals((int) c[3], main.getIntExtra("page", 0));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void telLinkDialsOnEachScreen() {
        for (Activity screen : screens()) {
            // A tel: link first shows a confirmation dialog holding the bare number; only the
            // positive button starts the dial intent with the same URI.
            signal(screen, "tel:4008001234");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("4008001234", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("tel:4008001234", awaitStarted(screen).getDataString());
        }
    }

    @Test
    public void pickedContactReachesEachScreensPage() {
        // Installs contacts for the picker result; the result code -1 is Activity.RESULT_OK.
        TestContacts.install();
        for (Activity screen : screens()) {
            // The misspelled scheme is the prefix the screens recognise as a page signal.
            signal(screen, "javascrript:getLocalTel;");
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(picker, -1, new Intent().setData(TestContacts.PICKED));
            // The picked name contains an apostrophe, which must arrive escaped as \' inside the
            // JavaScript string literal.
            assertEquals(screen.getClass().getSimpleName(), "javascript:window.addPhone('O\\'Brien', '138 0000 0000')", lastUrl(screen));
        }
    }

    @Test
    public void navigationLinkOpensThePopupOnEachScreen() {
        for (Activity screen : screens()) {
            // The coordinates come as JSON after the prefix; choosing the map entry starts a geo:
            // URI using them both as the point and as the query.
            signal(screen, "daohang:{\"latitude\":30.66,\"longitude\":104.06}");
            PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(R.id.tv_navigation_map).performClick();
            assertEquals("geo:30.66,104.06?q=30.66,104.06", awaitStarted(screen).getDataString());
        }
    }

    @Test
    public void loginSyncMakesTheUserCurrentOnEachScreen() {
        // Four users for four screens; the last repeats the first to show a screen logs in a user
        // already seen.
        String[] users = {"1001", "1002", "1003", "1001"};
        Activity[] screens = screens();
        for (int i = 0; i < screens.length; i++) {
            int before = TestSupport.answered();
            // getShare fields are user id, name and org id, written to UserSP_ at once; the app's
            // current user and login state follow only after the server's answer, so the answer
            // count is taken before signalling.
            signal(screens[i], "javascrript:getShare&" + users[i] + "&n" + i + "&o" + i);
            UserSP_ userSP = new UserSP_(screens[i]);
            assertEquals(users[i], userSP.currUserId().get());
            assertEquals("n" + i, userSP.currUserName().get());
            assertEquals("o" + i, userSP.orgId().get());
            TestSupport.settleAfterAnswer(before);
            assertEquals(users[i], app.getCurrUser().getId());
            assertTrue(app.isLogined());
        }
    }

    @Test
    public void pageLinksGetTheH5ParametersAndOtherSitesOpenInTheBrowserOnEachScreen() {
        for (Activity screen : screens()) {
            // The site is taken from the host of the page the screen loaded, so these links count
            // as the screen's own pages.
            String site = "https://" + Uri.parse(lastUrl(screen)).getHost();
            signal(screen, site + "/wechatPage/d.html");
            // A link without a query gets ? and PARAMS; one with a query gets & and PARAMS.
            assertEquals(site + "/wechatPage/d.html?" + PARAMS, lastUrl(screen));
            signal(screen, site + "/wechatPage/d.jsp?id=3");
            assertEquals(site + "/wechatPage/d.jsp?id=3&" + PARAMS, lastUrl(screen));
            // A link on another host leaves the WebView's last URL unchanged and is sent to the
            // browser with ACTION_VIEW, still carrying PARAMS.
            signal(screen, "https://other.example/p.html");
            assertEquals(site + "/wechatPage/d.jsp?id=3&" + PARAMS, lastUrl(screen));
            Intent browser = awaitStarted(screen);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://other.example/p.html?" + PARAMS, browser.getDataString());
        }
    }

    @Test
    public void cutShortOrBadlyEncodedShareDataIsPassedOverOnEachScreen() {
        // The coupon screen is added here because it also handles share signals.
        List<Activity> all = new ArrayList<>(Arrays.asList(screens()));
        all.add(open(MyCouponWebActivity_.class, "url", "https://h5.example/wechatPage/myCoupon.html"));
        for (Activity screen : all) {
            // Too few fields and a cut-off percent escape must both be ignored without finishing
            // the screen.
            signal(screen, "javascrript:shareInfo&a&b");
            signal(screen, "javascrript:shareInfo&%E5%9");
            assertFalse(screen.isFinishing());
        }
        // A building without a name is shared with an empty title.
        BuildDetailWebActivity_ screen = detail("503");
        // The fourth field, the building name, is empty, and the trailing & keeps it present as an
        // empty value.
        signal(screen, "javascrript:shareInfo&x&77&" + Uri.encode("http://127.0.0.1/q.jpg") + "&");
        screen.findViewById(R.id.iv_share).performClick();
        Intent send = awaitStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void bridgePhotoAndOrgIdOnEachScreen() throws Exception {
        // A small real JPEG is written so the picked file can be decoded and encoded for the page.
        File photo = new File(app.getCacheDir(), "p.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        for (Activity screen : screens()) {
            TestSupport.bridge(page(screen), "getPic");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("选取方式：", shadowOf(dialog).getTitle().toString());
            // Item 0 picks from the gallery; the picked file is handed back as one Base64 string
            // in the getPicInfo call, which the pattern checks by alphabet only.
            shadowOf(dialog).clickOnItem(0);
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(photo)));
            assertTrue(lastUrl(screen).matches("javascript:window\\.Recommend\\.getPicInfo\\('[A-Za-z0-9+/=]+'\\)"));
            // Without the camera permission the camera is not started, the permission is asked for.
            TestSupport.bridge(page(screen), "getPic");
            // Item 1 is the camera; without the camera permission the screen starts a permission
            // request instead.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

            // saveOrgId stores the value in UserSP_; the class name makes each screen's value
            // distinct.
            TestSupport.bridge(page(screen), "saveOrgId", "org-" + screen.getClass().getSimpleName());
            assertEquals("org-" + screen.getClass().getSimpleName(), new UserSP_(screen).orgId().get());
        }
    }

    @Test
    public void fileInputOpensTheImageChooserAndGetsThePicture() {
        CountryNewBuildingActivity_ screen = open(CountryNewBuildingActivity_.class);
        TestSupport.assertFileInputGetsThePicture(screen, page(screen));
    }

    @Test
    public void buildingFavouriteNeedsLoginThenFollowsTheServer() throws Exception {
        BuildDetailWebActivity_ first = detail("501");
        // The detail URL inserts the building id after companyId ahead of the rest of PARAMS.
        assertEquals("https://share.example/wechatPage/shareHouse.html?vheader=1&companyId=-1&id=501&from=Android&version=2.6&deviceToken=a1b2&h5Version=",
                lastUrl(first));
        View fav = first.findViewById(R.id.iv_fav);
        // Favouriting while logged out opens the login screen instead of calling the server.
        fav.performClick();
        Intent login = awaitStarted(first);
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());

        // The login page takes no building parameters and hides the second bottom bar; the
        // getShare signal logs the user in.
        LoginActivity_ loginScreen = TestSupport.launch(LoginActivity_.class, login);
        assertEquals(AppConfig.getBaseURL() + "login.html?" + PARAMS, lastUrl(loginScreen));
        assertEquals(View.GONE, loginScreen.findViewById(R.id.ll_bottom2).getVisibility());
        signal(loginScreen, "javascrript:getShare&1001&%E5%BC%A0%E4%B8%89&77");
        TestSupport.waitFor(app::isLogined);

        // The second screen is opened before any favourite is set, so its button keeps the unliked
        // background through the following steps.
        BuildDetailWebActivity_ second = detail("501");
        View secondFav = second.findViewById(R.id.iv_fav);
        fav.performClick();
        TestSupport.waitFor(() -> backgroundRes(fav) == R.drawable.btn_like_ok);
        // A screen opened after the like reads the liked state from the server.
        BuildDetailWebActivity_ third = detail("501");
        TestSupport.waitFor(() -> backgroundRes(third.findViewById(R.id.iv_fav)) == R.drawable.btn_like_ok);
        // Clicking the first screen again unlikes the building on the server.
        fav.performClick();
        TestSupport.waitFor(() -> backgroundRes(fav) == R.drawable.btn_like);

        // The third screen still shows liked; its click draws the server's not-favourited toast
        // and the button keeps its liked background.
        third.findViewById(R.id.iv_fav).performClick();
        TestSupport.waitFor(() -> "未收藏该楼盘".equals(TestSupport.latestToast()));
        assertEquals(R.drawable.btn_like_ok, backgroundRes(third.findViewById(R.id.iv_fav)));

        // With the server stopped, the click draws the generic server-error toast; start() in
        // finally brings the server back.
        TestSupport.stop();
        try {
            secondFav.performClick();
            TestSupport.waitFor(() -> "服务器开小差了，请稍后再试".equals(TestSupport.latestToast()));
        } finally {
            TestSupport.start();
        }
        // A failed request leaves the button unchanged.
        assertEquals(R.drawable.btn_like, backgroundRes(secondFav));
    }

    @Test
    public void buildingDetailTitlesSharesAndGoesBack() {
        BuildDetailWebActivity_ screen = detail("502");
        screen.findViewById(R.id.iv_share).performClick();
        // The share intent is a chooser; its EXTRA_INTENT carries the subject and the text, which
        // joins sale point, share link and picture with newlines, and the share link keeps only
        // companyId, id and from=H5.
        Intent send = awaitStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("阳光花园", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("近地铁\nhttps://share.example/wechatPage/shareHouse.html?companyId=-1&id=502&from=H5\nhttp://127.0.0.1/p.jpg",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A page title that marks a building detail is shown in the header and makes the share
        // button visible.
        finished(screen, "楼盘详情");
        assertEquals("楼盘详情", ((TextView) screen.findViewById(R.id.tv_build_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_share).getVisibility());
        // shareInfo fields are sale point, id, picture and building name; the name then becomes
        // the share subject.
        signal(screen, "javascrript:shareInfo&" + Uri.encode("江景") + "&77&" + Uri.encode("http://127.0.0.1/q.jpg") + "&" + Uri.encode("滨江府"));
        screen.findViewById(R.id.iv_share).performClick();
        send = awaitStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("滨江府", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // A page with any other title hides the share button.
        finished(screen, "周边配套");
        assertEquals(View.GONE, screen.findViewById(R.id.iv_share).getVisibility());

        // With two history entries the back button goes back once and the screen stays; a second
        // back press finishes it.
        shadowOf(page(screen)).pushEntryToHistory("a");
        shadowOf(page(screen)).pushEntryToHistory("b");
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(page(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newBuildingsShareTheDetailPagesBuildingAndSkipLoginOnBack() {
        XcfcCity city = new XcfcCity();
        city.setId("21");
        app.setCurrCity(city);
        CountryNewBuildingActivity_ screen = open(CountryNewBuildingActivity_.class);
        // With current city 21 the preview page carries companyId 21.
        assertEquals("https://h5.example/wechatPage/previewBuilding.html?" + PARAMS.replace("-1", "21"), lastUrl(screen));
        assertEquals("新盘预告", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());

        // The shared building comes from the shareInfo signal, and the share link uses the current
        // city's id in place of -1.
        signal(screen, "javascrript:shareInfo&" + Uri.encode("低总价") + "&66&" + Uri.encode("http://127.0.0.1/b.jpg") + "&" + Uri.encode("阳光花园"));
        finished(screen, "楼盘详情");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_share).getVisibility());
        screen.findViewById(R.id.iv_share).performClick();
        Intent send = awaitStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("阳光花园", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("低总价\nhttps://h5.example/wechatPage/shareHouse.html?companyId=21&id=66&from=H5\nhttp://127.0.0.1/b.jpg",
                send.getStringExtra(Intent.EXTRA_TEXT));
        finished(screen, "新盘预告");
        assertEquals(View.GONE, screen.findViewById(R.id.iv_share).getVisibility());

        WebView page = page(screen);
        // History of two pages then a login page: back skips the login page and lands on the first
        // entry, index 0, without finishing.
        shadowOf(page).pushEntryToHistory("https://h5.example/wechatPage/a.html");
        shadowOf(page).pushEntryToHistory("https://h5.example/wechatPage/b.html");
        shadowOf(page).pushEntryToHistory("https://h5.example/wechatPage/login.html?x=1");
        screen.onBackPressed();
        assertEquals(0, page.copyBackForwardList().getCurrentIndex());
        assertFalse(screen.isFinishing());

        // With only one page before the login page, back leaves the screen.
        CountryNewBuildingActivity_ second = open(CountryNewBuildingActivity_.class);
        shadowOf(page(second)).pushEntryToHistory("https://h5.example/wechatPage/a.html");
        shadowOf(page(second)).pushEntryToHistory("https://h5.example/wechatPage/login.html?x=1");
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void myCouponsShowTheWiredPageAndTheCount() {
        // Without a url extra the coupon screen finishes at once.
        assertTrue(open(MyCouponWebActivity_.class).isFinishing());

        MyCouponWebActivity_ screen = open(MyCouponWebActivity_.class, "url", "https://h5.example/wechatPage/myCoupon.html");
        assertEquals("https://h5.example/wechatPage/myCoupon.html?" + PARAMS, lastUrl(screen));
        assertEquals("我的优惠券", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        View count = screen.findViewById(R.id.txt_count);
        // A count of 0 hides the counter; any other count is shown as given.
        signal(screen, "javascrript:couponNum&0");
        assertEquals(View.GONE, count.getVisibility());
        signal(screen, "javascrript:couponNum&4");
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("4", ((TextView) count).getText().toString());
        View more = screen.findViewById(R.id.txt_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The more button asks the page to show more coupons and then hides itself.
        more.performClick();
        assertEquals("javascript:myCouponList.showMoreCoupon()", lastUrl(screen));
        assertEquals(View.GONE, more.getVisibility());

        // A title extra replaces the default title, and a url that already has a query gets &
        // before PARAMS.
        MyCouponWebActivity_ titled = open(MyCouponWebActivity_.class, "url", "https://h5.example/wechatPage/c.html?t=1", "title", "优惠活动");
        assertEquals("https://h5.example/wechatPage/c.html?t=1&" + PARAMS, lastUrl(titled));
        assertEquals("优惠活动", ((TextView) titled.findViewById(R.id.txt_title)).getText().toString());

        Intent fromCity = new Intent(app, MyCouponWebActivity_.class).putExtra("url", "https://h5.example/wechatPage/myCoupon.html")
                .putExtra("fromChooseCity", true);
        MyCouponWebActivity_ offer = TestSupport.launch(MyCouponWebActivity_.class, fromCity);
        // Opened from the city chooser, the home tab only finishes the screen and starts no
        // MainActivity.
        offer.findViewById(R.id.ll_bottom_home).performClick();
        assertTrue(offer.isFinishing());
        assertNull(shadowOf(offer).getNextStartedActivity());
    }

    @Test
    public void myCouponsAndNewsInviteWithTheVersionChecksTexts() throws Exception {
        // Main is launched first so the invite texts served with the version parameters are
        // available.
        TestSupport.launchMain();
        new UserSP_(app).currUserId().put("1001");
        MyCouponWebActivity_ coupons = open(MyCouponWebActivity_.class, "url", "https://h5.example/wechatPage/myCoupon.html");
        signal(coupons, "javascrript:inviteRegist;");
        Intent chooser = awaitStarted(coupons);
        // The chooser's first initial intent is the SMS, whose body ends with a register link
        // built from the screen's own host and the current user id.
        Intent sms = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("注册成为经纪人，推荐客户赚佣金[https://api.example/wechatPage/shareRegister.html?id=1001&from=Android]",
                sms.getStringExtra("sms_body"));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("张三邀请您加入经纪人", send.getStringExtra(Intent.EXTRA_SUBJECT));

        InfoDetailWebActivity_ news = open(InfoDetailWebActivity_.class, "id", "9");
        // The signal may also sit inside a page URL's query; the register link then uses that
        // page's host.
        signal(news, "https://app.example/wechatPage/x.html?javascrript:inviteRegist;");
        sms = (Intent) awaitStarted(news).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("注册成为经纪人，推荐客户赚佣金[https://app.example/wechatPage/shareRegister.html?id=1001&from=Android]",
                sms.getStringExtra("sms_body"));

        new UserSP_(app).currUserId().put("1002");
        // Global.inviter is static and shared by every screen, so it is reset before each open
        // that depends on it.
        com.ixvenor.grandehb.utils.Global.inviter = false;
        InfoDetailWebActivity_ unapproved = open(InfoDetailWebActivity_.class, "id", "9");
        signal(unapproved, "javascrript:inviteRegist;");
        // An unapproved broker gets the page's showPop call instead of a share chooser.
        TestSupport.waitFor(() -> "javascript:Initial.showPop()".equals(lastUrl(unapproved)));

        // Without the approval-box switch the unapproved broker shares too.
        TestSupport.editData(json -> TestSupport.versionParams(json).remove("is_need_approve_box"));
        TestSupport.launchMain();
        MyCouponWebActivity_ noBox = open(MyCouponWebActivity_.class, "url", "https://h5.example/wechatPage/myCoupon.html");
        signal(noBox, "javascrript:inviteRegist;");
        assertEquals(Intent.ACTION_CHOOSER, awaitStarted(noBox).getAction());
        com.ixvenor.grandehb.utils.Global.inviter = false;
        InfoDetailWebActivity_ newsNoBox = open(InfoDetailWebActivity_.class, "id", "9");
        signal(newsNoBox, "javascrript:inviteRegist;");
        assertEquals(Intent.ACTION_CHOOSER, awaitStarted(newsNoBox).getAction());
    }

    @Test
    public void newsDetailLoadsItsPageAndGoesBackHome() {
        // News pages send newsId instead of id and add comeFrom=AppHomePage.
        String news = "vheader=1&companyId=-1&newsId=9&from=Android&version=2.6&deviceToken=a1b2&h5Version=&comeFrom=AppHomePage";
        InfoDetailWebActivity_ notice = open(InfoDetailWebActivity_.class, "id", "9");
        // Without a bUrl extra the notice page is loaded with an empty bUrl parameter appended.
        assertEquals("https://app.example/wechatPage/noticeDetail.html?" + news + "&bUrl=", lastUrl(notice));
        InfoDetailWebActivity_ page = open(InfoDetailWebActivity_.class, "id", "9", "bUrl", "https://app.example/wechatPage/n.html");
        assertEquals("https://app.example/wechatPage/n.html?" + news, lastUrl(page));
        // A bUrl with its own query gets & before the parameters, one without gets ?.
        InfoDetailWebActivity_ query = open(InfoDetailWebActivity_.class, "id", "9", "bUrl", "https://app.example/wechatPage/n.html?a=1");
        assertEquals("https://app.example/wechatPage/n.html?a=1&" + news, lastUrl(query));

        // With the type extra set, links the page opens get PARAMS plus comeFrom.
        Intent typed = new Intent(app, InfoDetailWebActivity_.class).putExtra("id", "9").putExtra("type", true);
        InfoDetailWebActivity_ outside = TestSupport.launch(InfoDetailWebActivity_.class, typed);
        signal(outside, "https://app.example/wechatPage/m.html");
        assertEquals("https://app.example/wechatPage/m.html?" + PARAMS + "&comeFrom=AppHomePage", lastUrl(outside));

        signal(page, "javascrript:couponNum&3");
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_more).getVisibility());
        assertEquals("3", ((TextView) page.findViewById(R.id.txt_count)).getText().toString());
        page.findViewById(R.id.txt_more).performClick();
        assertEquals("javascript:myCouponList.showMoreCoupon()", lastUrl(page));

        shadowOf(page(page)).pushEntryToHistory("a");
        shadowOf(page(page)).pushEntryToHistory("b");
        // The first back goes back in history; once nothing is left, back starts MainActivity with
        // page 8001 and finishes.
        page.onBackPressed();
        assertEquals(1, shadowOf(page(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        Intent home = awaitStarted(page);
        assertEquals(8001, home.getIntExtra("page", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchLoadsWithTheCityAndGoesBack() {
        XcfcCity city = new XcfcCity();
        city.setId("21");
        app.setCurrCity(city);
        SearchWebActivity_ screen = open(SearchWebActivity_.class);
        // The search URL adds a second companyId after PARAMS, both carrying the current city's
        // id.
        assertEquals("https://api.example/wechatPage/search.html?" + PARAMS.replace("-1", "21") + "&companyId=21", lastUrl(screen));
        shadowOf(page(screen)).pushEntryToHistory("a");
        shadowOf(page(screen)).pushEntryToHistory("b");
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(page(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // With no history left, the back button finishes the screen.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
        assertNotEquals(null, lastUrl(screen));
    }
}
