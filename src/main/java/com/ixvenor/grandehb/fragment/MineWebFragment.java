/*
 * Hosts an embedded account web page and bridges it to native phone features. Loading starts in
 * afterViews: initWeb installs the clients and the JavaScript bridge, then loadWeb opens the
 * account URL. The WebViewClient intercepts every navigation. It treats "javascrript:" and
 * "daohang:" URLs as commands (coupon count, contact pick, share info, broker login state, map
 * navigation) and loads any other URL itself after appending H5 parameters. Results from native
 * pickers come back through onActivityResult and are pushed into the page as javascript: URLs.
 * Static fields let the static openQR and closeQR show or hide a QR code for the last invite link.
 */
package com.ixvenor.grandehb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.base.BaseFragment;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.generic.Utils;
import com.ixvenor.grandehb.entity.BuildingInfo;
import com.ixvenor.grandehb.entity.LocationBean;
import com.ixvenor.grandehb.net.H5Helper;
import com.ixvenor.grandehb.util.FileUtil;
import com.ixvenor.grandehb.net.INetHandler;
import com.ixvenor.grandehb.net.NetHandler;
import com.ixvenor.grandehb.net.protocol.BaseResult;
import com.ixvenor.grandehb.sp.CitySP_;
import com.ixvenor.grandehb.sp.UserSP_;
import com.ixvenor.grandehb.util.Base64Util;
import com.ixvenor.grandehb.utils.ConstantsUtil;
import com.ixvenor.grandehb.utils.Global;
import com.ixvenor.grandehb.utils.PhotoUtil;
import com.ixvenor.grandehb.util.QRUtils;
import com.ixvenor.grandehb.widget.NavigationPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * Annotation processing generates a subclass that inflates fragment_mine_web_layout and injects
 * the views, bean, application and preferences declared below.
 */
@EFragment(R.layout.fragment_mine_web_layout)
public class MineWebFragment extends BaseFragment {

    /**
     * rl_qr and rq_img are static so the static openQR and closeQR can reach them without an
     * instance; they refer to whichever instance last had its views injected.
     */
    @ViewById
    static RelativeLayout rl_qr;
    @ViewById
    static ImageView rq_img;

    @Bean(NetHandler.class)
    INetHandler netHandler;

    @ViewById(R.id.webview)
    WebView webView;

    @ViewById(R.id.invite_registration)
    TextView invite_registration;

    @ViewById(R.id.iv_share)
    ImageView iv_share;

    @ViewById(R.id.txt_title)
    TextView txt_title;

    @ViewById(R.id.txt_count)
    TextView txt_count;

    @ViewById(R.id.txt_more)
    TextView txt_more;

    /**
     * Filled by a shareInfo command from the page; ivShare does nothing while it is still null.
     */
    BuildingInfo buildingInfo;
    /**
     * Set from the getShare and getApproveState commands and cleared to "" on login.html;
     * inviteRegistration builds the invite link from it.
     */
    private String userId;

    /**
     * FileProvider URI of the camera output file made by openFileChooser; it becomes the chooser
     * result when the picker returns OK with no intent.
     */
    private Uri imageUri;
    /**
     * Pending WebView upload callback, null when no chooser is open; onActivityResult delivers to
     * it once and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private String mCameraFilePath = null;
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Becomes true when the invite share sheet opens, which blocks reopening it until closeQR
     * resets the flag; openQR also requires it.
     */
    public static boolean shareFromHere = false;
    private static String shareUrl;

    /**
     * True while the loaded page's title is 楼盘详情; openQR will not show the invite QR code in that
     * state.
     */
    private static boolean showDetail = false;

    private boolean showInviteRegistration;//底部是否显示邀请注册 默认不显示

    /**
     * Camera output path set by OpenCamera, later replaced by the path returned from
     * PhotoUtil.samsungPhoneSetting.
     */
    private String mFilePath;

    @App
    MainApp mApp;

    @Pref
    UserSP_ userSP;
    @Pref
    CitySP_ citySP;

    /**
     * Base account URL ending in "?", so loadWeb can append its query pairs directly;
     * Utils.openOtherSite also receives it for comparison.
     */
    private static String url = "https://broker.example/wechatPage/myAccount.html?";

    @AfterViews
    void afterViews() {
        // initWeb must run before loadWeb so that the first page already has the JavaScript bridge
        // and both clients; the back key is then routed to ivBack.
        initWeb();
        loadWeb();
        sendBackKeyTo(this::ivBack);
        txt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes onBack reload the coupon page instead of going back in history, after the
                // page has been asked to show more coupons.
                moreCoupon = true;
                webView.loadUrl("javascript:myCouponList.showMoreCoupon()");
                txt_more.setVisibility(View.GONE);
                txt_count.setVisibility(View.GONE);
            }
        });
    }

    private void initWeb() {
        showInviteRegistration = false;
        showDetail = false;
        // The page needs JavaScript and DOM storage; the bridge object appears to the page as
        // window.webview.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JavaScriptClass(getActivity()),
                "webview");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("MineWeb","--- "+url);
                if (url.contains("javascrript:couponNum")) {
                    invite_registration.setVisibility(View.GONE);
                    txt_more.setVisibility(View.GONE);
                }

                // Any intercepted navigation ends the expanded coupon state, so back then moves
                // through history normally.
                moreCoupon = false;
                String curl = null;
                // A URL ending in .html or .jsp gets "?" plus the H5 parameters, so "x/a.html"
                // becomes "x/a.html?<params>"; if it has .html or .jsp but not at the end,
                // H5Helper merges the parameters into the existing query. This rewrite runs before
                // the command checks below.
                if ((url.contains(".html") || url.contains(".jsp"))) {
                    if (url.endsWith(".html") || url.endsWith(".jsp")) {
                        url = url + "?" + H5Helper.getH5Parameter(getActivity());
                    } else {
                        url = H5Helper.getH5Parameter(getActivity(), url);
                    }
                }

                // The count is the text after the marker; for example "javascrript:couponNum&3"
                // yields "3".
                if (!TextUtils.isEmpty(url) && url.contains("javascrript:couponNum&")) {
                    curl = url.substring(url.indexOf("javascrript:couponNum&") + ("javascrript:couponNum&")
                            .length(), url.length());
                    if (!TextUtils.isEmpty(curl)) {
                        txt_more.setVisibility(View.GONE);
                        if (curl.trim().equals("0")) {
                            txt_count.setVisibility(View.GONE);
                        } else {
                            txt_count.setText(curl);
                            txt_count.setVisibility(View.GONE);
                        }
                    } else {
                        txt_count.setVisibility(View.GONE);
                        txt_more.setVisibility(View.GONE);
                    }

                } else if (url.startsWith("tel:")) {
                    try {
                        // "tel:12345" splits to "12345". The number is dialed only after the user
                        // confirms in a dialog, and any parsing failure is silently ignored.
                        String tel = url.split(":")[1];
                        AlertDialog.Builder builder = new AlertDialog
                                .Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage(tel);
                        builder.setPositiveButton("确定", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Utils.startDIAL(getActivity(), tel);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } catch (Exception e) {
                    }
                } else if (url.equals("javascrript:getLocalTel;")) {
                    // This command must match exactly. The picked contact is handled in
                    // onActivityResult under ReqCode.GET_CONTACT.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI),
                            ReqCode.GET_CONTACT);
                } else if (url.contains("javascrript:shareInfo&")) {
                    try {
                        // The URL is decoded, the prefix is dropped, and the rest is split on "&"
                        // with limit -1 so empty trailing fields survive. For example
                        // "javascrript:shareInfo&pt&12&pic&nm" gives sale point pt, id 12, picture
                        // pic and name nm. With fewer than four fields the exception is caught,
                        // and a partly filled buildingInfo is left in place.
                        String[] buildInfo = URLDecoder.decode(url,
                                "utf-8").substring
                                ("javascrript:shareInfo&".length(),
                                        URLDecoder.decode(url,
                                        "utf-8").length()).split("&", -1);
                        buildingInfo = new BuildingInfo();
                        buildingInfo.setSalePoint(buildInfo[0]);
                        buildingInfo.setId(buildInfo[1]);
                        buildingInfo.setPicSrc(buildInfo[2]);
                        buildingInfo.setName(buildInfo[3]);
                    } catch (UnsupportedEncodingException | IllegalArgumentException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("javascrript:getShare")) {// 经纪人界面
                    // The fields after "&" are user id, user name and org id, in that order. The
                    // id at index 1 is required, while name and org are optional and have their
                    // failures swallowed. The user is then tagged through
                    // netHandler.getUserinfoSetTag.
                    showInviteRegistration = true;
                    userId = url.split("&")[1];
                    userSP.currUserId().put(userId);
                    try {
                        String orgId = url.split("&")[3];
                        userSP.orgId().put(orgId);
                    } catch (Exception e) {

                    }

                    try {
                        String userName = url.split("&")[2];
                        if (!TextUtils.isEmpty(userName)) {
                            userSP.currUserName().put(userName);
                        }
                    } catch (Exception e) {

                    }

                    invite_registration.setVisibility(View.VISIBLE);
                    netHandler.getUserinfoSetTag(userId, mApp);
                } else if (url.contains("javascrript:getApproveState")) {
                    // Same handling as getShare, but without an org id field.
                    showInviteRegistration = true;
                    userId = url.split("&")[1];
                    userSP.currUserId().put(userId);
                    try {
                        String userName = url.split("&")[2];
                        if (!TextUtils.isEmpty(userName)) {
                            userSP.currUserName().put(userName);
                        }
                    } catch (Exception e) {
                    }
                    invite_registration.setVisibility(View.VISIBLE);
                    netHandler.getUserinfoSetTag(userId, mApp);
                } else {
                    // Reaching the login page counts as logout: the stored user id is cleared,
                    // push tags are reset to the broker tag, and the invite button is hidden.
                    if (url.contains("login.html")) {
                        showInviteRegistration = false;
                        userId = "";
                        userSP.currUserId().put(userId);
                        mApp.deleteTagAll();
                        mApp.setTag(MainApp.XG_TAG_BROKER);
                        MainApp.hasLoadtag = false;
                        invite_registration.setVisibility(View.GONE);
                    }

                    String navUrl = "daohang:";
                    // The text after "daohang:" is parsed as LocationBean JSON, for example
                    // "daohang:{...}"; a parse failure is only logged, and nothing is loaded.
                    if (url.startsWith(navUrl) && url.length() > navUrl.length())
                    {
                        String urlStr = url.substring(url.lastIndexOf(navUrl) +
                                navUrl.length(), url.length());
                        if (!TextUtils.isEmpty(urlStr)) {
                            try {
                                LocationBean locationBean = JSON
                                        .parseObject(urlStr, LocationBean.class);
                                if (locationBean != null) {
                                    showNavigationPop(locationBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (!Utils.openOtherSite(getActivity(), url, MineWebFragment.url)) {
                        Log.d("MineWeb","--- "+url);
                        webView.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view != null && !TextUtils.isEmpty(view.getTitle())) {
                    txt_title.setText(view.getTitle());
                    if (!view.getTitle().trim().equals("我的优惠券") &&
                            showInviteRegistration) {
                        invite_registration.setVisibility(View.VISIBLE);
                    } else {
                        invite_registration.setVisibility(View.GONE);
                    }

                    if (!view.getTitle().trim().equals("我的优惠券")) {
                        txt_count.setVisibility(View.GONE);
                        txt_more.setVisibility(View.GONE);
                    }

                }

                // Reads txt_title rather than the page, so an empty page title keeps the previous
                // title's decision. The detail page shows the share icon and hides the invite
                // button.
                if (txt_title.getText().toString().equals("楼盘详情")) {
                    showDetail = true;
                    invite_registration.setVisibility(View.GONE);
                    iv_share.setVisibility(View.VISIBLE);
                } else {
                    showDetail = false;
                    if (showInviteRegistration && !txt_title.getText().toString()
                            .trim().equals("我的优惠券")) {
                        invite_registration.setVisibility(View.VISIBLE);
                    } else {
                        invite_registration.setVisibility(View.GONE);
                    }
                    iv_share.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                openFileChooser(uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri}));
                return true;
            }

            // Builds a chooser whose main intent is an openable image GET_CONTENT, with camera
            // capture and a gallery pick as extra options. The camera writes to a new timestamped
            // JPEG exposed through the "<package>.fileProvider" authority. A chooser still pending
            // is replaced without being answered.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                File imageStorageDir = FileUtil.getHeadImgPath(getActivity(), "TestApp");
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                File file = new File(imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis()) + ".jpg");
                imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                final Intent captureIntent = new Intent(MediaStore
                        .ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent i2 = new Intent(Intent.ACTION_PICK, android.provider
                        .MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new
                        Parcelable[]{captureIntent, i2});
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            }

            // The accept type and capture hints are ignored; every overload opens the same image
            // chooser.
            public void openFileChooser(ValueCallback uploadMsg, String
                    acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String
                    acceptType, String capture) {
                openFileChooser(uploadMsg);
            }
        });
    }

    @Background
    public void initInvite() {
        BaseResult result = netHandler.initInvite(userSP.currUserId().get());
        if (result != null && result.getResultSuccess()) {
            try {
                String userName = result.getXcfcParamMap().getBrokerName();
                if (!TextUtils.isEmpty(userName)) {
                    userSP.currUserName().put(userName);
                }

                String state = result.getXcfcParamMap().getApproveState();
                if (!TextUtils.isEmpty(state)) {
                    boolean is_need_approve_box = false;

                    // The approval box is required only when coupon_on_off4 is non-empty and
                    // is_need_approve_box is "1".
                    if (Global.versionResult != null && Global
                            .versionResult.getXcfcParamMap() != null) {
                        if (!TextUtils.isEmpty(Global.versionResult
                                .getXcfcParamMap().getCoupon_on_off4()) && Global
                                .versionResult.getXcfcParamMap().getIs_need_approve_box() != null && Global
                                .versionResult.getXcfcParamMap()
                                .getIs_need_approve_box().trim().equals("1")) {
                            is_need_approve_box = true;
                        }
                    }

                    // State "2", or no required box, opens the share sheet; inviteRegistration
                    // runs on the UI thread through its annotation. Otherwise the page popup is
                    // posted to the WebView, because this method runs off the UI thread.
                    if ("2".equals(state) || !is_need_approve_box) {
                        Global.inviter = true;
                        inviteRegistration();
                    } else {
                        webView.post(() -> webView.loadUrl("javascript:Initial.showPop()"));
                    }
                } else {
                    // An empty approve state is treated like approval, and the share sheet opens
                    // at once.
                    Global.inviter = true;
                    inviteRegistration();
                }
            } catch (Exception e) {

            }
        }
    }

    public void loadWeb() {
        if (webView != null) {
            // With city id 5 the URL becomes the base plus
            // "vheader=1&companyId=5&from=Android&version=…&deviceToken=…&h5Version=…&vheader=1".
            // Nothing loads if the view is not yet injected.
            String URL = url + "vheader=1&companyId=" + citySP.cityId().get()
                    + "&from=Android&version=" + Utils.getVersionName
                    (getActivity()) + "&deviceToken=" + Utils.getDeviceId
                    (getActivity()) + "&h5Version=" + mApp.getH5Version
                    () + "&vheader=1";
            Log.d("MineWeb", URL);
            webView.loadUrl(URL);
        }
    }

    /**
     * 导航
     */
    private void showNavigationPop(LocationBean locationBean) {
        // Shows the navigation choices for the parsed coordinates, anchored at the bottom centre
        // of this fragment's root view.
        NavigationPopupWindow navigationPopupWindow = new NavigationPopupWindow
                (getActivity());
        navigationPopupWindow.setLatitude(locationBean.getLatitude());
        navigationPopupWindow.setLongitude(locationBean.getLongitude());
        navigationPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * True after "more" is tapped on the coupon page; reset by any intercepted navigation and by
     * onBack.
     */
    private boolean moreCoupon = false;

    /**
     * Returns true when the back press was consumed. An expanded coupon list is reloaded first;
     * otherwise history is used, except on login.html or the myAccount page, which return false
     * even with history so that the caller leaves.
     */
    public boolean onBack() {
        if (webView != null && !TextUtils.isEmpty(webView.getTitle()) &&
                webView.getTitle().trim().equals("我的优惠券") && moreCoupon) {
            moreCoupon = false;
            webView.reload();
            return true;
        } else if (webView != null && webView.canGoBack()) {
            if (!TextUtils.isEmpty(webView.getUrl()) && (webView.getUrl()
                    .contains("login.html") || webView.getUrl()
                    .contains("myAccount.html?"))) {
                return false;
            } else {
                webView.goBack();
                return true;
            }
        } else {
            return false;
        }
    }

    @Click
    void ivBack() {
        // When onBack does not consume the press, the host activity must be MainActivity, which is
        // switched to its home tab.
        if (!onBack()) {
            ((MainActivity) getActivity()).llBottomHome();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            intent) {
        // On cancel, null is still delivered so the WebView can open another chooser. On OK, a
        // null intent means the camera wrote to imageUri; otherwise the picked content URI is
        // used.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    result = imageUri;
                } else {
                    result = intent.getData();
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        // These checks are separate ifs, so each request code is tested independently. The camera
        // photo at mFilePath is passed through samsungPhoneSetting and then sent to the page by
        // choosePic.
        if (resultCode == Activity.RESULT_OK && requestCode == ConstantsUtil
                .REQUEST_CAMERA) {
            try {
                mFilePath = PhotoUtil.samsungPhoneSetting(getActivity(),
                        mFilePath);
                choosePic(mFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == ConstantsUtil
                .REQUEST_GALLERY) {
            // 从相册返回的数据
            // 得到图片的全路径
            Uri uri = intent.getData();
            try {
                // The gallery URI is first turned into a file path by getRealFilePath, then
                // handled like a camera photo.
                mFilePath = PhotoUtil.samsungPhoneSetting(getActivity(),
                        getRealFilePath(uri));
                choosePic(mFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reads the picked contact's name and _ID, then queries phone rows by CONTACT_ID. When
        // there are several numbers the last one wins; for example "111" then "222" gives "222".
        // String.valueOf turns a missing value into "null" before quoting.
        if (resultCode == Activity.RESULT_OK && requestCode == ReqCode.GET_CONTACT) {
            ContentResolver contentResolver = getActivity()
                    .getContentResolver();
            Uri contactData = intent.getData();
            try {
                Cursor cursor = getActivity().managedQuery(contactData, null,
                        null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts
                                .DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = contentResolver
                        .query(ContactsContract.CommonDataKinds.Phone
                                        .CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone
                                        .CONTACT_ID + " = " + contactId, null, null);
                String usernumber = null;
                while (phone.moveToNext()) {
                    usernumber = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract
                                            .CommonDataKinds
                                            .Phone.NUMBER));
                }
                phone.close();
                // 联系人数据作为转义后的 JS 字符串传入
                webView.loadUrl("javascript:window.addPhone(" + JSONObject.quote(String.valueOf(username)) +
                        ", " + JSONObject.quote(String.valueOf(usernumber)) + ")");
            } catch (Exception e) {
                // Any failure in the lookup, such as missing contacts permission, ends in this
                // toast.
                Utils.toastMessageForce(getActivity(), "未授权通讯录读取权限");
            }

        }
    }

    @UiThread
    @Click
    void inviteRegistration() {
        // The first call goes through initInvite, which calls back here after setting
        // Global.inviter.
        if (!Global.inviter) {
            initInvite();
            return;
        }
        // Opens only once until closeQR clears shareFromHere; the invite link embeds the current
        // userId.
        if (!shareFromHere) {
            shareFromHere = true;
            shareUrl = "https://broker.example/wechatPage/shareRegister" +
                    ".html?id="
                    + userId + "&from=Android";
            Log.d("MineWeb", "inviteRegistration " + shareUrl);
            ShareSDK.initSDK(getActivity());
            OnekeyShare oks = new OnekeyShare();

            // 关闭sso授权
            oks.disableSSOWhenAuthorize();
            // Title and text default to a single space. A configured share title is prefixed with
            // the URL-decoded stored user name; for example "Li" plus "invites you" gives
            // "Liinvites you".
            String title = " ";
            if (Global.versionResult != null && Global.versionResult
                    .getXcfcParamMap() != null && !TextUtils.isEmpty(Global
                    .versionResult.getXcfcParamMap().getShare_title())) {
                title = Global.versionResult.getXcfcParamMap().getShare_title
                        ();
                String byinviteName = userSP.currUserName().get();//注册用户邀请他的用户名称
                if (!TextUtils.isEmpty(byinviteName)) {
                    title = URLDecoder.decode(byinviteName) + title;
                }
            }
            oks.setTitle(title);
            oks.setTitleUrl(shareUrl);
            String text = " ";
            if (Global.versionResult != null && Global.versionResult
                    .getXcfcParamMap() != null && !TextUtils.isEmpty(Global
                    .versionResult.getXcfcParamMap().getShare_content())) {
                text = Global.versionResult.getXcfcParamMap()
                        .getShare_content();
            }
            oks.setText(text);
            oks.setImageUrl("https://broker.example/broker/image/mj_logo.jpg");
            oks.setUrl(shareUrl);
            // 短信分享时去掉图片，并在文本后附上链接
            final String finalText = text;
            oks.setShareContentCustomizeCallback(new
                                                         ShareContentCustomizeCallback
                                                         () {
                @Override
                public void onShare(Platform platform, Platform.ShareParams
                        paramsToShare) {
                    if ("ShortMessage".equals(platform.getName())) {
                        paramsToShare.setImageUrl(null);
                        paramsToShare.setText(finalText + "[" + shareUrl + "]");
                    }
                }
            });
            oks.show(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rl_qr.setVisibility(View.GONE);
    }

    @Click
    void ivShare() {
        // Needs buildingInfo from a shareInfo command. The share text is the sale point, a
        // newline, then the house link.
        if (buildingInfo != null) {
            String url = initShareUrl();
            ShareSDK.initSDK(getActivity());
            OnekeyShare oks = new OnekeyShare();

            // 关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle(buildingInfo.getName());
            oks.setTitleUrl(url);
            oks.setText(buildingInfo.getSalePoint() + "\n" + url);
            oks.setImageUrl(buildingInfo.getPicSrc());
            oks.setUrl(url);
            oks.show(getActivity());
        }
    }

    private String initShareUrl() {
        // With city id "7" and building id "42" this returns the shareHouse page plus
        // "?companyId=7&id=42&from=H5". The city comes from mApp, not from citySP.
        String companyId = mApp.getCurrCity().getId();
        String url_after = "?companyId=" + companyId + "&id=" + buildingInfo
                .getId() + "&from=H5";

        return "https://broker.example/wechatPage/shareHouse.html" + url_after;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Hides the overlay and re-arms inviteRegistration by clearing shareFromHere.
     */
    public static void closeQR() {
        if (rl_qr != null) {
            rl_qr.setVisibility(View.GONE);
        }
        shareFromHere = false;
    }

    /**
     * 打开二维码
     */
    public static void openQR() {
        // Shows a 200 by 200 QR code of the invite link, but only after the invite share has
        // started, off the detail page, and with views bound.
        if (shareFromHere && !showDetail && rq_img != null && rl_qr !=
                null) {
            rq_img.setImageBitmap(QRUtils.createQRImage(shareUrl, 200, 200));
            rl_qr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择照片的方式，相册或者拍照
     */
    private void choosePhoto() {

        // Item 0 opens the gallery and any other item opens the camera; the page reaches this
        // through the bridge's getPic.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选取方式：");

        String[] items = new String[2];
        items[0] = "相册";
        items[1] = "拍照";
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    System.out.println("______________11111_");
                    //相册
                    StartGallery();

                } else {
                    System.out.println("______________22222_");
                    //拍照
                    StartCamera();

                }

            }
        });

        builder.create().show();
    }

    private void StartGallery() {
        OpenGallery();
    }

    private void StartCamera() {
        OpenCamera();
    }

    /**
     * 获取照片
     */
    private void OpenCamera() {
        // Returns without feedback when Utils.cameraAllowed is false. The fixed name picture.png
        // means each capture overwrites the previous one.
        if (!Utils.cameraAllowed(getActivity())) {
            return;
        }
        //调用系统照相机拍照
        //应用的图片目录（经 FileProvider 交给相机）
        //照片名称
        mFilePath = FileUtil.getHeadImgPath(getActivity(), "picture.png").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //拿到文件
        Uri photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", new File(mFilePath));
        //图片的存储地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, ConstantsUtil.REQUEST_CAMERA);
    }

    /**
     * 打开相册
     */
    private void OpenGallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 开启一个带有返回值的Activity，请求码为REQUEST_GALLERY
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // The result arrives in onActivityResult under REQUEST_GALLERY.
        startActivityForResult(intent, ConstantsUtil.REQUEST_GALLERY);
    }

    /**
     * 传Base64的字符串
     */
    private void choosePic(String mPath) {
        // Decodes the file to a bitmap, Base64-encodes it, removes all whitespace, and passes the
        // result to window.Recommend.getPicInfo inside single quotes. A missing file returns
        // without calling the page, and the stream is always closed in finally.
        Bitmap picBitmap;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mPath);
            picBitmap = BitmapFactory.decodeStream(fis);
            String base64String = Base64Util.bitmapToBase64(picBitmap);
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");

            Matcher m = p.matcher(base64String);

            base64String = m.replaceAll("");
            System.out.println("_________SSSSSSSSSS____________" + base64String);

            String js = "javascript:window.Recommend.getPicInfo('" + base64String + "')";
            webView.loadUrl(js);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 得到绝对路径
     */
    public String getRealFilePath(final Uri uri) {
        // Null input gives null. A file URI or one with no scheme gives its path; a content URI
        // gives the DATA column of the first row. Other schemes, or no row, give null.
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getActivity().getContentResolver().query(uri, new
                            String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns
                                    .DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Exposed to the page as window.webview. Bridge methods are called on a WebView background
     * thread, which is why getPic posts its work to the UI thread.
     */
    class JavaScriptClass {

        Context mContext;

        JavaScriptClass(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public String getNativeAppVersion() {
            // 获取客户端版本号
            return "1.6";
        }

        @JavascriptInterface
        public void getPic() {
            webView.post(() -> choosePhoto());
        }

        /**
         * 删除保存的当前状态下经纪人的所在机构id
         */
        @JavascriptInterface
        public void deleteOrgId() {
            // Stores an empty string rather than removing the key; the getShare command also
            // writes this preference.
            userSP.orgId().put("");
        }

        /**
         * @param id 保存当前查看楼盘详情扫码看房的状态下经纪人的所在机构id
         */
        @JavascriptInterface
        public void saveOrgId(String id) {
            userSP.orgId().put(id);
        }

    }

}
