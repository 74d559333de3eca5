/*
 * Drives MainActivity under Robolectric through its info, recommended and mine tabs, checking what
 * each tab's WebView loads and what native actions its links and bridge calls start. Each test
 * picks a tab with show, which clicks the bottom-navigation item, drains the main looper and then
 * stores the primary navigation fragment and its webview in the tab and page fields. The other
 * helpers (open, lastUrl, view, bridge, awaitStarted) all act on those two fields, so show must
 * run first and again after any switch of tab. Links are fed straight to the page's WebViewClient,
 * and results are read from the shadow WebView's last loaded URL, from started intents and from
 * the latest dialog or popup.
 */
package com.ixvenor.grandehb.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.TestContacts;
import com.ixvenor.grandehb.TestSupport;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.entity.ClickBtnType;
import com.ixvenor.grandehb.sp.CitySP_;
import com.ixvenor.grandehb.sp.UserSP_;
import com.ixvenor.grandehb.utils.Global;

import org.greenrobot.eventbus.EventBus;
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
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info, recommended and mine tabs (the older tab fragments) under MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    /**
     * The query the tabs append to their own-site URLs, as the assertions expect it; deviceToken
     * equals the ANDROID_ID value that setUp stores, and companyId is -1 while no city is stored
     * (eachTabLoadsItsPageWithTheH5Parameters shows a stored 21 taking its place).
     */
    private static final String PARAMS = "vheader=1&companyId=-1&from=Android&version=2.6&deviceToken=a1b2&h5Version=20261201";
    /**
     * Tests that loop over these also index arrays such as expected and users by the same
     * position, so this order must match those arrays.
     */
    private static final int[] TABS = {R.id.navigation_info, R.id.navigation_recommended, R.id.navigation_mine};

    private MainActivity activity;
    private MainApp app;
    /**
     * Set by show and read by every helper below; after a tab switch they point at the old tab
     * until show runs again.
     */
    private Fragment tab;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        app = (MainApp) RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID so the deviceToken in PARAMS is predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // These static flags outlive a single test in the same process, so they are reset before
        // the activity is launched.
        Global.inviter = false;
        MineWebFragment.shareFromHere = false;
        activity = TestSupport.launchMain();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private void show(int item) {
        activity.findViewById(item).performClick();
        // The idle lets the navigation transaction commit before the fragment manager is asked for
        // the shown fragment; without it the previous tab could still be found.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The nav host's primary navigation fragment is the tab now shown; its view must already
        // be created, or getView returns null.
        tab = host.getChildFragmentManager().getPrimaryNavigationFragment();
        page = tab.getView().findViewById(R.id.webview);
    }

    private void open(String url) {
        // Calls shouldOverrideUrlLoading directly, as the WebView would for a link the page
        // follows, so the tab's URL handling runs without real page loading; the return value is
        // ignored.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void finished(String url, String title) {
        TestSupport.pageFinished(page, url, title);
    }

    private String lastUrl() {
        // The shadow records the last URL passed to loadUrl, so both page loads and javascript:
        // calls into the page show up here.
        return shadowOf(page).getLastLoadedUrl();
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private Intent awaitStarted() {
        // Some actions start their activity only after other work, so this polls with peek, which
        // leaves the queue as is, and then takes the intent with get, so the next call sees the
        // next intent.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private Object bridge(String method, String... args) throws Exception {
        return TestSupport.bridge(page, method, args);
    }

    @Test
    public void eachTabLoadsItsPageWithTheH5Parameters() {
        show(R.id.navigation_recommended);
        assertEquals("https://interface.example/wechatPage/recommendPage.html?" + PARAMS, lastUrl());
        show(R.id.navigation_mine);
        // The mine URL carries vheader=1 a second time after the shared parameters.
        assertEquals("https://broker.example/wechatPage/myAccount.html?" + PARAMS + "&vheader=1", lastUrl());

        // 上海, chosen in an earlier run of the app.
        new CitySP_(app).cityId().put("21");
        show(R.id.navigation_info);
        String chosen = PARAMS.replace("companyId=-1", "companyId=21");
        assertEquals("https://h5host.example/wechatPage/newsList.html?" + chosen + "&companyId=21", lastUrl());
        ((InfoWebFragment) tab).loadWebNewsList();
        assertEquals("https://h5host.example/wechatPage/hotNewsList.html?" + chosen + "&companyId=21", lastUrl());
    }

    @Test
    public void pageLinksGetTheH5ParametersAndOtherSitesOpenInTheBrowser() {
        for (int item : TABS) {
            show(item);
            // Each tab's own host, taken from its start URL, so the same checks run against three
            // sites.
            String site = "https://" + Uri.parse(lastUrl()).getHost();
            open(site + "/wechatPage/detail.html");
            // A URL without a query gets ?PARAMS; one with a query gets &PARAMS, so
            // detail.jsp?id=3 becomes detail.jsp?id=3&vheader=1&companyId=-1&...
            assertEquals(site + "/wechatPage/detail.html?" + PARAMS, lastUrl());
            open(site + "/wechatPage/detail.jsp?id=3");
            assertEquals(site + "/wechatPage/detail.jsp?id=3&" + PARAMS, lastUrl());
            open("https://other.example/p.html");
            // A foreign host is not loaded in the page, so the last URL stays the jsp one; instead
            // it goes to the browser as ACTION_VIEW, still with the parameters appended.
            assertEquals(site + "/wechatPage/detail.jsp?id=3&" + PARAMS, lastUrl());
            Intent browser = awaitStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://other.example/p.html?" + PARAMS, browser.getDataString());
        }
    }

    @Test
    public void telLinkDialsInEachTab() {
        for (int item : TABS) {
            show(item);
            open("tel:4008001234");
            // The number is first shown in a confirm dialog; only its positive button starts the
            // dial intent.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("4008001234", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("tel:4008001234", awaitStarted().getDataString());
        }
    }

    @Test
    public void pickedContactReachesEachTabsPage() {
        TestContacts.install();
        // Info and recommended escape the quote inside single quotes, while mine uses double
        // quotes, so the expected call differs by position in TABS.
        String[] expected = {"javascript:window.addPhone('O\\'Brien', '138 0000 0000')",
                "javascript:window.addPhone('O\\'Brien', '138 0000 0000')",
                "javascript:window.addPhone(\"O'Brien\", \"138 0000 0000\")"};
        for (int i = 0; i < TABS.length; i++) {
            show(TABS[i]);
            open("javascrript:getLocalTel;");
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
            // -1 is Activity.RESULT_OK, and the data URI is the contact TestContacts installed
            // above.
            shadowOf(activity).receiveResult(picker, -1, new Intent().setData(TestContacts.PICKED));
            assertEquals(expected[i], lastUrl());
        }
    }

    @Test
    public void navigationLinkOpensThePopupInEachTab() {
        for (int item : TABS) {
            show(item);
            // The daohang link carries JSON coordinates; choosing the map item in the popup builds
            // a geo: URI from them, latitude first, as 22.54,114.05 shows.
            open("daohang:{\"latitude\":22.54,\"longitude\":114.05}");
            PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(R.id.tv_navigation_map).performClick();
            assertEquals("geo:22.54,114.05?q=22.54,114.05", awaitStarted().getDataString());
        }
    }

    @Test
    public void loginSyncStoresTheUserAndMakesItCurrent() {
        String[] users = {"1001", "1002", "1003"};
        for (int i = 0; i < TABS.length; i++) {
            show(TABS[i]);
            int before = TestSupport.answered();
            // The link carries user id, name and org id separated by &; all three are in the
            // preferences at once, while the current user and the tag are asserted only after
            // settleAfterAnswer.
            open("javascrript:getShare&" + users[i] + "&name" + i + "&org" + i);
            UserSP_ userSP = new UserSP_(activity);
            assertEquals(users[i], userSP.currUserId().get());
            assertEquals("name" + i, userSP.currUserName().get());
            assertEquals("org" + i, userSP.orgId().get());
            TestSupport.settleAfterAnswer(before);
            assertEquals(users[i], app.getCurrUser().getId());
            assertTrue(app.getTags().contains(users[i]));
        }
        // hasLoadtag is static and is still true after the three logins.
        assertTrue(MainApp.hasLoadtag);
    }

    /** A 40x30 JPEG whose EXIF says it is to be turned 90 degrees. */
    private static File sidewaysPhoto(File dir) throws Exception {
        File file = new File(dir, "sideways.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The pixels stay 40 wide and 30 high; only the EXIF tag written below marks the
            // rotation, so a reader that honours it yields 30 by 40.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file in place, so it runs only after the stream above has
        // been closed.
        exif.saveAttributes();
        return file;
    }

    private Bitmap pictureSentToThePage() {
        String url = lastUrl();
        String prefix = "javascript:window.Recommend.getPicInfo('";
        assertTrue(url, url.startsWith(prefix));
        // Drops the prefix and the last two characters, the closing quote and parenthesis, so
        // getPicInfo('XYZ') leaves XYZ, then decodes that Base64 text as JPEG bytes.
        byte[] jpeg = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void photoFromTheBridgeReachesThePageUpright() throws Exception {
        for (int item : TABS) {
            show(item);
            // A picture whose file path cannot be read is not sent.
            bridge("getPic");
            // Item 0 of the choice is the gallery pick, as the ACTION_PICK checks further down
            // show.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            String before = lastUrl();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1,
                    new Intent().setData(Uri.parse("content://media/external/images/media/99")));
            assertEquals(before, lastUrl());
            bridge("getPic");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("选取方式：", shadowOf(dialog).getTitle().toString());
            shadowOf(dialog).clickOnItem(0);
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
            File photo = sidewaysPhoto(activity.getCacheDir());
            shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(photo)));
            Bitmap sent = pictureSentToThePage();
            // Width 30 and height 40 show the 40x30 image was turned by its EXIF tag before it was
            // sent.
            assertEquals(30, sent.getWidth());
            assertEquals(40, sent.getHeight());
        }
    }

    @Test
    public void cameraPhotoReachesThePageAndTheTestButtonOpensTheChoice() throws Exception {
        show(R.id.navigation_recommended);
        view(R.id.bt_test).performClick();
        // Item 1 of the same choice is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Without the camera permission the camera is not started, the permission is asked for.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // After the grant the whole choice is made again from the button.
        shadowOf((Application) app).grantPermissions(android.Manifest.permission.CAMERA);
        view(R.id.bt_test).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Imitates the camera by writing the sideways JPEG to the EXTRA_OUTPUT URI the tab
        // supplied.
        try (OutputStream camera = activity.getContentResolver().openOutputStream(output)) {
            camera.write(java.nio.file.Files.readAllBytes(sidewaysPhoto(activity.getCacheDir()).toPath()));
        }
        // The result carries no data, so the picture must come from the output URI; height 40
        // shows it was turned upright.
        shadowOf(activity).receiveResult(capture, -1, null);
        assertEquals(40, pictureSentToThePage().getHeight());
    }

    @Test
    public void infoBridgeSharesAndReportsAndSaves() throws Exception {
        show(R.id.navigation_info);
        // Arguments are title, image URL and page URL; the expected text puts the page link before
        // the image because OnekeyShare.show appends url, then imageUrl.
        bridge("shareContent", "好房推荐", "http://127.0.0.1/a.jpg", "http://127.0.0.1/n.html");
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好房推荐", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好房推荐\nhttp://127.0.0.1/n.html\nhttp://127.0.0.1/a.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1.6", bridge("getNativeAppVersion"));
        bridge("saveOrgId", "88");
        assertEquals("88", new UserSP_(activity).orgId().get());
    }

    @Test
    public void recommendedCouponsAndAccountLinks() {
        show(R.id.navigation_recommended);
        // A count of 0 shows the more link but hides the count badge; a count of 5 shows the badge
        // with its number.
        open("javascrript:couponNum&0");
        assertEquals(View.VISIBLE, view(R.id.txt_more).getVisibility());
        assertEquals(View.GONE, view(R.id.txt_count).getVisibility());
        open("javascrript:couponNum&5");
        assertEquals(View.VISIBLE, view(R.id.txt_count).getVisibility());
        assertEquals("5", ((TextView) view(R.id.txt_count)).getText().toString());
        // Tapping more calls showMoreCoupon in the page and hides the link.
        view(R.id.txt_more).performClick();
        assertEquals("javascript:myCouponList.showMoreCoupon()", lastUrl());
        assertEquals(View.GONE, view(R.id.txt_more).getVisibility());

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        TextView title = (TextView) view(R.id.title);
        // Opening the account page from the recommended tab checks the mine item and retitles the
        // bar; the recommend page switches both back.
        open("https://interface.example/wechatPage/accountInfo.html");
        assertTrue(nav.getMenu().findItem(R.id.navigation_mine).isChecked());
        assertEquals("我的信息", title.getText().toString());
        open("https://interface.example/wechatPage/recommendPage.html");
        assertTrue(nav.getMenu().findItem(R.id.navigation_recommended).isChecked());
        assertEquals("推荐", title.getText().toString());
    }

    private void inviteFromMine(String userId) {
        show(R.id.navigation_mine);
        // The name is sent percent-encoded; the invite button becomes visible only after this
        // login.
        open("javascrript:getShare&" + userId + "&%E5%BC%A0%E4%B8%89&77");
        assertEquals(View.VISIBLE, view(R.id.invite_registration).getVisibility());
        view(R.id.invite_registration).performClick();
    }

    @Test
    public void mineInvitesWithTheVersionChecksShareTexts() {
        inviteFromMine("1001");
        Intent chooser = awaitStarted();
        String link = "https://broker.example/wechatPage/shareRegister.html?id=1001&from=Android";
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("张三邀请您加入经纪人", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The SMS intent is the chooser's first initial intent; its body holds the register link
        // in brackets, carrying the id from the login.
        Intent sms = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("注册成为经纪人，推荐客户赚佣金[" + link + "]", sms.getStringExtra("sms_body"));

        // The share covers the app, then the app comes back to the front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertEquals(View.VISIBLE, view(R.id.rl_qr).getVisibility());
        assertEquals(200, ((BitmapDrawable) ((ImageView) view(R.id.rq_img)).getDrawable()).getBitmap().getWidth());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals(View.GONE, view(R.id.rl_qr).getVisibility());
        view(R.id.invite_registration).performClick();
        assertNotNull(awaitStarted());
    }

    @Test
    public void mineAsksAnUnapprovedBrokerToApproveWhenTheBoxIsOn() throws Exception {
        inviteFromMine("1002");
        // For user 1002 the tab calls Initial.showPop in the page and starts no share while the
        // approve box setting is as TestSupport provides it.
        TestSupport.waitFor(() -> "javascript:Initial.showPop()".equals(lastUrl()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With is_need_approve_box set to 0 in the stored data and the activity relaunched, the
        // same invite starts a share.
        TestSupport.editData(json -> TestSupport.versionParams(json).addProperty("is_need_approve_box", "0"));
        TestSupport.closeAll();
        activity = TestSupport.launchMain();
        inviteFromMine("1002");
        assertNotNull(awaitStarted());
    }

    @Test
    public void mineSharesTheBuildingOnItsDetailPage() {
        // Share data that is cut short or badly encoded is passed over.
        for (int item : new int[] {R.id.navigation_info, R.id.navigation_mine}) {
            show(item);
            // Two fields instead of four, and a percent escape that is cut short, are both passed
            // over; the loop ends on the mine tab, which the rest of the test uses.
            open("javascrript:shareInfo&a&b");
            open("javascrript:shareInfo&%E5%9");
        }
        // Fields are description, building id, image URL and name, each percent-encoded.
        open("javascrript:shareInfo&" + Uri.encode("地铁口") + "&66&" + Uri.encode("http://127.0.0.1/b.jpg") + "&" + Uri.encode("阳光花园"));
        // The share icon appears once the shareHouse page finishes, and the link is rebuilt from
        // the id with companyId=-1 and from=H5.
        finished("https://broker.example/wechatPage/shareHouse.html", "楼盘详情");
        assertEquals(View.VISIBLE, view(R.id.iv_share).getVisibility());
        view(R.id.iv_share).performClick();
        Intent send = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = "https://broker.example/wechatPage/shareHouse.html?companyId=-1&id=66&from=H5";
        assertEquals("阳光花园", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("地铁口\n" + link + "\nhttp://127.0.0.1/b.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
        // A building without a name is shared with an empty title.
        open("javascrript:shareInfo&" + Uri.encode("地铁口") + "&67&" + Uri.encode("http://127.0.0.1/b.jpg") + "&");
        view(R.id.iv_share).performClick();
        send = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("&id=67&"));
        // Finishing any other page hides the share icon again.
        finished("https://broker.example/wechatPage/myAccount.html", "我的");
        assertEquals(View.GONE, view(R.id.iv_share).getVisibility());
    }

    @Test
    public void mineFileInputOpensTheImageChooserAndGetsThePicture() {
        show(R.id.navigation_mine);
        TestSupport.assertFileInputGetsThePicture(activity, page);
    }

    @Test
    public void mineLogsOutOnTheLoginPageAndKeepsTheOrgId() throws Exception {
        inviteFromMine("1001");
        awaitStarted();
        // Opening the login page logs out: the user id is cleared, only the broker tag remains,
        // hasLoadtag is reset and the invite button hides.
        open("https://broker.example/wechatPage/login.html");
        assertEquals("", new UserSP_(activity).currUserId().get());
        assertEquals(Collections.singleton(MainApp.XG_TAG_BROKER), new HashSet<>(app.getTags()));
        assertFalse(MainApp.hasLoadtag);
        assertEquals(View.GONE, view(R.id.invite_registration).getVisibility());

        // getApproveState with a user id brings the invite button back.
        open("javascrript:getApproveState&1003&x");
        assertEquals(View.VISIBLE, view(R.id.invite_registration).getVisibility());
        bridge("deleteOrgId");
        assertEquals("", new UserSP_(activity).orgId().get());
        bridge("saveOrgId", "99");
        assertEquals("99", new UserSP_(activity).orgId().get());
    }

    /** In each tab, the first back press steps back through the page, the second shows home. */
    private void assertBackStepsThroughEachTabsPageElseShowsHome(Runnable back) {
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        for (int item : TABS) {
            show(item);
            // Two history entries make the page able to go back, so the first back press steps
            // back once instead of leaving the tab.
            shadowOf(page).pushEntryToHistory("a");
            shadowOf(page).pushEntryToHistory("b");
            back.run();
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            assertEquals(item, nav.getSelectedItemId());
            back.run();
            // The idle lets the switch to home commit before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        }
    }

    @Test
    public void backKeyStepsThroughTheShownTabsPageElseShowsHome() {
        assertBackStepsThroughEachTabsPageElseShowsHome(activity::onBackPressed);
        // Once home is shown, one more back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheTabShownKeepsItAndAMarkedItemOpensItsTab() {
        for (int item : TABS) {
            show(item);
            Fragment shown = tab;
            // Tapping the item already shown keeps the same fragment instance and does not make a
            // new one.
            show(item);
            assertSame(shown, tab);
        }
        Fragment mine = tab;
        // Neither the ClickBtnType(3) event nor a new intent asking for PAGE_MINE replaces the
        // mine fragment already shown.
        EventBus.getDefault().post(new ClickBtnType(3));
        Intent page = new Intent(activity, MainActivity.class).putExtra("page", ReqCode.PAGE_MINE);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, page);
        show(R.id.navigation_mine);
        assertSame(mine, tab);

        show(R.id.navigation_recommended);
        // Opening the account page from recommended leads to the mine tab, which then holds a
        // MineWebFragment.
        open("https://interface.example/wechatPage/accountInfo.html");
        show(R.id.navigation_mine);
        assertTrue(tab instanceof MineWebFragment);
    }

    @Test
    public void backStepsThroughThePageElseShowsHome() {
        assertBackStepsThroughEachTabsPageElseShowsHome(() -> view(R.id.iv_back).performClick());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        for (int item : new int[] {R.id.navigation_recommended, R.id.navigation_mine}) {
            show(item);
            shadowOf(page).pushEntryToHistory("a");
            shadowOf(page).pushEntryToHistory("b");
            // With the login page loaded, the back button goes home without stepping back, as zero
            // goBack calls show; this loadUrl goes straight to the WebView and skips the tab's URL
            // handling.
            page.loadUrl("https://broker.example/wechatPage/login.html?x=1");
            view(R.id.iv_back).performClick();
            assertEquals(0, shadowOf(page).getGoBackInvocations());
            assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        }
    }
}
