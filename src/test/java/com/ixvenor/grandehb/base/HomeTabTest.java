/*
 * Launches MainActivity through TestSupport and drives the home tab's WebView by calling its
 * WebViewClient, WebChromeClient and JavaScript bridges directly. Each test then checks the title
 * bar, started intents, dialogs, popups, toasts, stored preferences and the javascript: URLs
 * loaded back into the page. Every test starts the local test server and clears the nimble_sp
 * preferences before launch, and closes everything afterwards, so values stored by one test are
 * gone before the next. Steps that wait on the server or on background work use TestSupport's
 * answered counter, waitFor and settle instead of asserting at once.
 */
package com.ixvenor.grandehb.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.TestContacts;
import com.ixvenor.grandehb.TestSupport;
import com.ixvenor.grandehb.config.AppConfig;
import com.ixvenor.grandehb.util.NBJavascriptInterface;
import com.ixvenor.grandehb.util.YZHJavascriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs (BaseWebViewFragment through HomeWebFragment), from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * The activity and its WebView are reassigned whenever a test relaunches MainActivity, so
     * every helper below acts on the current screen.
     */
    private MainActivity activity;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Clearing before launch removes user, approval and broker values an earlier test stored,
        // since MainActivity reads them while it runs.
        SPUtils.getInstance("nimble_sp").clear();
        activity = TestSupport.launchMain();
        page = activity.findViewById(R.id.wv_content);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * Returns the client's override decision: true means the app handled the URL itself, false
     * lets the WebView load it.
     */
    private boolean open(String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /**
     * Simulates a page finishing its load, which is where the title bar and invite button are
     * shown or hidden.
     */
    private void finished(String url) {
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    private String lastUrl() {
        return shadowOf(page).getLastLoadedUrl();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next activity the screen starts, and takes it. */
    private Intent awaitStarted() {
        // Peeks first so the intent is taken only once it exists, because some starts happen after
        // background work.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /**
     * Grants on the shadow application so the app's permission checks pass without a request.
     */
    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void titleBarFollowsThePage() {
        // An empty title received after a real one leaves the earlier title on the bar.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "楼盘列表");
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "");
        assertEquals("楼盘列表", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        String base = AppConfig.getBaseURL();
        // Each of these pages hides the title bar and invite button; myAccount.html is finished
        // first every time so each page is checked starting from the visible state.
        for (String bare : new String[] {"outLink.html", "propertyList.html", "noticeDetail.html", "newRegisterPage.html", "noticeDetailApp.html?id=1"}) {
            finished(base + "myAccount.html");
            assertEquals(View.VISIBLE, visibility(R.id.rl_title));
            assertEquals(View.VISIBLE, visibility(R.id.tv_invite));
            finished(base + bare);
            assertEquals(bare, View.GONE, visibility(R.id.rl_title));
            assertEquals(View.GONE, visibility(R.id.tv_invite));
        }
        // At least one page finish during the loop cleared the WebView history.
        assertTrue(shadowOf(page).wasClearHistoryCalled());
    }

    @Test
    public void otherSitesOpenInTheBrowserAndNoInsecurePartLoads() {
        // Mixed content is never allowed, so http parts of an https page are blocked.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // A page under the base URL returns false, so the WebView loads it and nothing is started.
        assertFalse(open(AppConfig.getBaseURL() + "outLink.html"));
        assertNull(nextStarted());
        // Any other host is handled by the app and handed out as an ACTION_VIEW intent with the
        // same address.
        assertTrue(open("https://other.example/p.html"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/p.html", browser.getDataString());
    }

    @Test
    public void telLinkAsksThenDials() {
        // A tel: link first shows a dialog whose message is the bare number; the positive button
        // then starts ACTION_DIAL, which may arrive later, hence awaitStarted.
        assertTrue(open("tel:4008001234"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("4008001234", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = awaitStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // The negative button on a second dialog must close it without dialling.
        open("tel:10086");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The 50 ms settle gives any delayed start time to appear before the test checks that none
        // did.
        TestSupport.settle(50);
        assertFalse(second.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void pickedContactReachesThePage() {
        TestContacts.install();
        // The getLocalTel link asks only for READ_CONTACTS, and the contact picker starts after
        // the permission result arrives.
        assertTrue(open("javascrript:getLocalTel;"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        grant(Manifest.permission.READ_CONTACTS);
        // Grant result 0 is PERMISSION_GRANTED; the shadow grant above keeps later permission
        // checks agreeing with it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
        // Result code -1 is RESULT_OK, with the picked contact's URI as data.
        shadowOf(activity).receiveResult(picker, -1, new Intent().setData(TestContacts.PICKED));
        // Name and number are passed to window.addPhone as quoted strings, and a single quote in
        // the name is escaped with a backslash so the JavaScript literal stays intact.
        assertEquals("javascript:window.addPhone('O\\'Brien', '138 0000 0000')", lastUrl());

        // A second pick returns a contact that cannot be read, which ends in a toast instead of a
        // page call.
        open("javascrript:getLocalTel;");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1,
                new Intent().setData(TestContacts.UNREADABLE));
        assertEquals("未授权通讯录读取权限", TestSupport.latestToast());
    }

    @Test
    public void navigationLinkOffersTheMapAtThosePlaces() {
        // A daohang: payload that is not JSON is consumed without showing any popup.
        assertTrue(open("daohang:not json"));
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Valid latitude and longitude show the navigation popup.
        assertTrue(open("daohang:{\"latitude\":31.2304,\"longitude\":121.4737}"));
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_navigation_map).performClick();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map item builds a geo: URI with the coordinates both as position and as query, here
        // 31.2304,121.4737 twice, and dismisses the popup.
        assertEquals("geo:31.2304,121.4737?q=31.2304,121.4737", map.getDataString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void loginSyncStoresTheUserAndTheServersApproval() {
        // The answered count is read before the request so settleAfterAnswer waits for this
        // request's reply, not an earlier one.
        int before = TestSupport.answered();
        // The fields after getShare are split on &: user id, user name and org id are stored as
        // given, the name still percent-encoded, and the server is asked for the approval state.
        assertTrue(open("javascrript:getShare&1001&%E5%BC%A0%E4%B8%89&77"));
        TestSupport.settleAfterAnswer(before);
        SPUtils sp = SPUtils.getInstance("nimble_sp");
        assertEquals("1001", sp.getString("user_id"));
        assertEquals("%E5%BC%A0%E4%B8%89", sp.getString("user_name"));
        assertEquals("77", sp.getString("org_id"));
        // The test server's reply for user 1001 is stored as approve_state 2.
        assertEquals("2", sp.getString("approve_state"));
    }

    @Test
    public void couponCountShowsMoreWhichAsksThePage() {
        // An empty coupon count keeps the more button hidden, while a count of 3 shows it.
        open("javascrript:couponNum&");
        assertEquals(View.GONE, visibility(R.id.txt_more));
        open("javascrript:couponNum&3");
        assertEquals(View.VISIBLE, visibility(R.id.txt_more));
        // Clicking more calls the page's showMoreCoupon and hides the button again.
        activity.findViewById(R.id.txt_more).performClick();
        assertEquals("javascript:myCouponList.showMoreCoupon()", lastUrl());
        assertEquals(View.GONE, visibility(R.id.txt_more));
    }

    /**
     * Stores the user fields the invite button reads, shows the button by finishing
     * myAccount.html, then taps it; is_old_broker is passed as the string 0 or 1.
     */
    private void invite(String userId, String userName, String oldBroker) {
        SPUtils sp = SPUtils.getInstance("nimble_sp");
        sp.put("user_id", userId);
        sp.put("user_name", userName);
        sp.put("is_old_broker", oldBroker);
        finished(AppConfig.getBaseURL() + "myAccount.html");
        activity.findViewById(R.id.tv_invite).performClick();
    }

    @Test
    public void approvedBrokerSharesTheRegisterLinkWithQrCode() {
        invite("1001", "%E5%BC%A0%E4%B8%89", "0");
        // The register link carries the user id and from=Android.
        String link = AppConfig.getBaseURL() + "shareRegister.html?id=1001&from=Android";

        // The share is a chooser wrapping an ACTION_SEND intent whose subject shows the stored
        // user name percent-decoded.
        Intent chooser = awaitStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("张三邀请您加入经纪人", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT joins fixed text, the register link and the logo address with newlines, while
        // the SMS intent, the chooser's first initial intent, puts the link in square brackets
        // after the same fixed text.
        assertEquals("注册成为经纪人，推荐客户赚佣金\n" + link + "\n" + AppConfig.getBaseAPIUrl() + "image/mj_logo.jpg",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("注册成为经纪人，推荐客户赚佣金[" + link + "]", sms.getStringExtra("sms_body"));

        // Sharing also shows the QR panel with a 200 by 200 pixel code image.
        assertEquals(View.VISIBLE, visibility(R.id.rl_qr));
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.rq_img)).getDrawable()).getBitmap();
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());
    }

    @Test
    public void unknownApprovalOrOldBrokerSharesAndOthersAreAskedToApprove() {
        // Three invites need fresh screens, so MainActivity is closed and relaunched between them:
        // user 1003 shares at once, user 1002 shares only as an old broker, and otherwise the
        // page's Initial.showPop is called and nothing starts.
        invite("1003", "", "0");
        awaitStarted();

        // Relaunching gives a new activity and WebView, so both fields are refreshed before the
        // next invite.
        TestSupport.closeAll();
        activity = TestSupport.launchMain();
        page = activity.findViewById(R.id.wv_content);
        invite("1002", "", "1");
        awaitStarted();

        TestSupport.closeAll();
        activity = TestSupport.launchMain();
        page = activity.findViewById(R.id.wv_content);
        invite("1002", "", "0");
        TestSupport.waitFor(() -> "javascript:Initial.showPop()".equals(lastUrl()));
        assertNull(nextStarted());
    }

    @Test
    public void unknownUserOrServerErrorCrashesNothingAndInviteCanBeTriedAgain() throws Exception {
        // User 9999 gets an answer that leaves approve_state empty without crashing the screen.
        int before = TestSupport.answered();
        open("javascrript:getShare&9999&x&1");
        TestSupport.settleAfterAnswer(before);
        assertEquals("", SPUtils.getInstance("nimble_sp").getString("approve_state"));

        // The test server is swapped for one answering 500 with no body (length -1), so the
        // invite, login sync and invite code calls all meet a server error.
        HttpServer failing = TestSupport.replaceServer(exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        try {
            invite("1001", "", "0");
            TestSupport.waitFor(() -> "网络异常，邀请失败。请重试".equals(TestSupport.latestToast()));
            open("javascrript:getShare&1001&x&1");
            open("javascrript:inviteCode");
            TestSupport.settle(300);
        } finally {
            failing.stop(0);
            TestSupport.start();
        }
        // After the failures the invite button still works and reaches the share chooser.
        activity.findViewById(R.id.tv_invite).performClick();
        assertEquals(Intent.ACTION_CHOOSER, awaitStarted().getAction());
    }

    @Test
    public void inviteWithoutUserOrServerToastsAndCanBeTriedAgain() throws Exception {
        // An empty user id ends in an immediate toast.
        invite("", "", "0");
        assertEquals("账号异常，暂无法邀请注册", TestSupport.latestToast());

        // With the server stopped the invite ends in the network toast; start in finally brings
        // the server back for the retry.
        TestSupport.stop();
        try {
            invite("1001", "", "0");
            TestSupport.waitFor(() -> "网络异常，邀请失败。请重试".equals(TestSupport.latestToast()));
        } finally {
            TestSupport.start();
        }
        activity.findViewById(R.id.tv_invite).performClick();
        awaitStarted();

        // The inviteCode link is consumed by the app and reaches the same share chooser as the
        // button.
        assertTrue(open("javascrript:inviteCode"));
        assertEquals(Intent.ACTION_CHOOSER, awaitStarted().getAction());
    }

    /**
     * Writes a 40 by 30 JPEG and closes the stream, so the app can read it back as the picked or
     * captured photo.
     */
    private static void writePicture(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /**
     * Calls onShowFileChooser as a page file input would, with one accept type.
     */
    private void fileInput(String accept, ValueCallback<Uri[]> callback) {
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[] {accept};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        });
        // The 50 ms settle lets the photo popup or the capture intent appear.
        TestSupport.settle(50);
    }

    /**
     * Returns one item of the photo popup after checking that the popup is showing.
     */
    private View photoChoice(int id) {
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void galleryPhotoFromTheBridgeReachesThePage() throws Exception {
        // The webview bridge's getPic opens the photo popup, whose album item starts an image
        // picker.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ((NBJavascriptInterface) shadowOf(page).getJavascriptInterface("webview")).getPic();
        TestSupport.settle(50);
        photoChoice(R.id.tv_popwindow_album).performClick();

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        writePicture(new FileOutputStream(picture));
        // The picked JPEG comes back to the page as base64 inside window.Recommend.getPicInfo; the
        // regex allows only base64 characters inside the quotes.
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> lastUrl().startsWith("javascript:window.Recommend.getPicInfo('"));
        assertTrue(lastUrl().matches("javascript:window\\.Recommend\\.getPicInfo\\('[A-Za-z0-9+/=]+'\\)"));
    }

    @Test
    public void cameraPhotoAnswersTheFileInputAndCancelAnswersNothing() throws Exception {
        // Taking a photo starts ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT pointing at the app's
        // FileProvider authority.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AtomicReference<Uri[]> received = new AtomicReference<>();
        fileInput("image/*", received::set);
        photoChoice(R.id.tv_popwindow_take_photo).performClick();

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the photo to that output URI itself and returns OK with no data intent,
        // since the image is already at the output address.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixvenor.grandehb.fileProvider", output.getAuthority());
        writePicture(activity.getContentResolver().openOutputStream(output));
        shadowOf(activity).receiveResult(capture, -1, null);
        TestSupport.waitFor(() -> received.get() != null);
        // The file input gets the headImg.jpg file, and the page also receives it through
        // getPicInfo.
        assertTrue(received.get()[0].getPath().endsWith("headImg.jpg"));
        assertTrue(lastUrl().startsWith("javascript:window.Recommend.getPicInfo('"));

        // Setting an empty array first proves that cancel answers the callback with null, because
        // null replaces it.
        received.set(new Uri[0]);
        fileInput("image/*", received::set);
        photoChoice(R.id.tv_popwindow_cancel).performClick();
        assertNull(received.get());
    }

    @Test
    public void fileInputIsAnsweredOnceWhenTheCameraIsDeniedOrNothingIsPicked() throws Exception {
        // CAMERA is left out of the grant so taking a photo has to request it.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        List<Uri[]> answers = new ArrayList<>();
        fileInput("image/*", answers::add);
        photoChoice(R.id.tv_popwindow_take_photo).performClick();
        // The camera permission is denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, given for every permission asked.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, -1);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Four inputs are each answered exactly once with null: camera denied, a PDF accept type,
        // an album URI with no picture behind it, and cancel.
        fileInput("application/pdf", answers::add);
        fileInput("image/*", answers::add);
        photoChoice(R.id.tv_popwindow_album).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        TestSupport.settle(100);
        fileInput("image/*", answers::add);
        photoChoice(R.id.tv_popwindow_cancel).performClick();
        // A later cancelled result (the contact picker's) answers nothing again.
        open("javascrript:getLocalTel;");
        // Result code 0 is RESULT_CANCELED; this contact-picker result must not answer any earlier
        // file input again, so the count stays at 4.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(4, answers.size());
        for (Uri[] answer : answers) {
            assertNull(answer);
        }
        assertFalse(lastUrl().contains("getPicInfo"));
    }

    @Test
    public void videoFileInputRecordsAndReceivesTheVideo() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AtomicReference<Uri[]> received = new AtomicReference<>();
        fileInput("video/*", received::set);
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        Uri video = Uri.parse("content://media/external/video/media/5");
        shadowOf(activity).receiveResult(record, -1, new Intent().setData(video));
        // The returned data URI is passed to the callback as the only answer.
        assertArrayEquals(new Uri[] {video}, received.get());
    }

    @Test
    public void bridgesShareAndOpenTheBank() {
        ((NBJavascriptInterface) shadowOf(page).getJavascriptInterface("webview")).shareContent("好房推荐", "http://127.0.0.1/a.jpg", "http://127.0.0.1/h.html");
        // The webview bridge's shareContent starts a chooser wrapping ACTION_SEND, with the title
        // as subject and title, page link and picture link on separate lines as text.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好房推荐", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好房推荐\nhttp://127.0.0.1/h.html\nhttp://127.0.0.1/a.jpg", send.getStringExtra(Intent.EXTRA_TEXT));

        ((YZHJavascriptInterface) shadowOf(page).getJavascriptInterface("YZH")).openBank("http://127.0.0.1/bank");
        // The YZH bridge opens the bank address with an ACTION_VIEW intent.
        Intent bank = nextStarted();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        assertEquals("http://127.0.0.1/bank", bank.getDataString());
    }

    @Test
    public void backButtonStepsThroughThePageThenLeaves() {
        // With two history entries the back button goes back once and leaves the activity running.
        shadowOf(page).pushEntryToHistory("x");
        shadowOf(page).pushEntryToHistory("y");
        activity.findViewById(R.id.acib_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // When the WebView can no longer go back, the button finishes the activity instead of
        // calling goBack again.
        activity.findViewById(R.id.acib_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
