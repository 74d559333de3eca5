/*
 * Hosts an H5 page in a WebView and acts as the native end of a bridge driven mostly by
 * intercepted URLs. afterViews sets up the WebView, loads either bUrl or the default notice page
 * with city, news id, version and device parameters appended, and styles the bottom tab bar. Every
 * navigation goes through shouldOverrideUrlLoading. There, "javascrript:" pseudo-URLs carry
 * commands, "tel:" and "daohang:" open a dialog or a navigation popup, and real links get app
 * parameters before loading. Contact, gallery and camera results come back in onActivityResult and
 * are pushed into the page as JavaScript calls, while moreCoupon ties the "more" button, the URL
 * handler and onBack together.
 */
package com.ixvenor.grandehb.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.base.BaseActivity;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 信息的详情界面，打开H5
 * */
@EActivity(R.layout.activity_info_detail_web)
public class InfoDetailWebActivity extends BaseActivity {

    @ViewById(R.id.iv_back)
    ImageView ivBack;
    @ViewById(R.id.ll_bottom_home)
    LinearLayout llBottomHome;
    @ViewById(R.id.ll_bottom_info)
    LinearLayout llBottomInfo;
    @ViewById(R.id.ll_bottom_rec)
    LinearLayout llBottomRec;
    @ViewById(R.id.ll_bottom_mine)
    LinearLayout llBottomMine;
    @ViewById(R.id.webview)
    WebView webView;
    @App
    MainApp mApp;
    @Bean(NetHandler.class)
    INetHandler netHandler;
    /**
     * Rewritten in place by loadWeb with the query parameters appended, so after afterViews it
     * holds the full URL that was loaded, and ownUrl returns that.
     */
    @Extra
    String bUrl = "";//跳转的地址
    /**
     * When true, every link starting with "http" takes the first branch of
     * shouldOverrideUrlLoading and gets comeFrom=AppHomePage, before any command marker is
     * checked.
     */
    @Extra
    boolean type = false;
    @Pref
    CitySP_ citySP;
    @Pref
    UserSP_ userSp;
    @ViewById(R.id.tv_build_name)
    TextView txt_title;
    @ViewById(R.id.txt_more)
    TextView txt_more;
    @ViewById(R.id.txt_count)
    TextView txt_count;

    /**
     * Sent to the page as the newsId parameter by loadWeb.
     */
    @Extra
    String id;

    /**
     * Filled from the fields of a "javascrript:shareInfo&" command; each such command replaces the
     * previous object.
     */
    BuildingInfo buildingInfo;
    /**
     * Ends with "?" so loadWeb can append "vheader=1&..." directly without adding a separator.
     */
    private String url = "https://app.example/wechatPage/noticeDetail.html?";

    /**
     * True only after the user taps "more" on the coupon page; onBack then reloads instead of
     * navigating, and any intercepted navigation or that reload clears it.
     */
    private boolean moreCoupon = false;

    @AfterViews
    void afterViews() {
        initWeb();
        loadWeb();
        initBottom();

        // Asks the page to expand its list through myCouponList.showMoreCoupon, then hides the
        // button and badge; they come back only when the page sends another couponNum command.
        txt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreCoupon = true;
                webView.loadUrl("javascript:myCouponList.showMoreCoupon()");
                txt_more.setVisibility(View.GONE);
                txt_count.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化 Webview
     * */
    private void initWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches JavaScriptClass as window.webview.
        webView.addJavascriptInterface(new JavaScriptClass(this), "webview");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or cross-origin content; these
            // setters exist only from JELLY_BEAN on, hence the version check.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("yzk", "--- " + url);
                moreCoupon = false;
                // With type set, http(s) links are handled here and never reach the command
                // branches below.
                if (type && url.startsWith("http")) {
                    if (url.contains(".html") || url.contains(".jsp")) {
                        if (url.endsWith(".html") || url.endsWith(".jsp")) {
                            url = url + "?" + H5Helper.getH5Parameter(getApplicationContext()) + "&comeFrom=AppHomePage";
                        } else {
                            url = H5Helper.getH5Parameter(getApplicationContext(), url) + "&comeFrom=AppHomePage";
                        }
                    }
                    // openOtherSite receives the target and this page's own site; only when it
                    // returns false is the URL loaded in this WebView.
                    if (!Utils.openOtherSite(InfoDetailWebActivity.this, url, ownUrl())) {
                        webView.loadUrl(url);
                    }
                } else if (!TextUtils.isEmpty(url) && url.contains("javascrript:couponNum&")) {
                    String first = "javascrript:couponNum&";
                    // The count is everything after the marker: "javascrript:couponNum&3" shows
                    // "more" with badge 3, "&0" shows "more" without a badge, and an empty count
                    // hides both.
                    final String cNum = url.substring(url.indexOf("javascrript:couponNum&") + first.length(), url.length());
                    if (!TextUtils.isEmpty(cNum)) {
                        txt_more.setVisibility(View.VISIBLE);
                        if (cNum.trim().equals("0")) {
                            txt_count.setVisibility(View.GONE);
                        } else {
                            txt_count.setText(cNum);
                            txt_count.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txt_count.setVisibility(View.GONE);
                        txt_more.setVisibility(View.GONE);
                    }
                } else if (url.equals("javascrript:getLocalTel;")) {//获取系统联系人信息
                    // The picked contact comes back in onActivityResult under GET_CONTACT and is
                    // sent to the page's addPhone function.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, ReqCode.GET_CONTACT);
                } else if (url.startsWith("tel:")) {
                    try {
                        // "tel:4001234567" yields "4001234567"; a bare "tel:" splits to one
                        // element, so indexing [1] throws and the catch below skips the dialog.
                        final String tel = url.split(":")[1];
                        // The number is only shown here; dialling starts only when the positive
                        // button is pressed, and the dialog can't be dismissed by tapping outside.
                        AlertDialog.Builder builder = new AlertDialog.Builder(InfoDetailWebActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(tel);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.startDIAL(InfoDetailWebActivity.this, tel);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } catch (Exception e) {

                    }
                } else if (url.startsWith("daohang:")) {//用于H5跳转到导航
                    // The text after the last "daohang:" is parsed as LocationBean JSON; an empty
                    // payload is ignored, and a parse failure is only printed.
                    if (url.length() > "daohang:".length()) {
                        String json = url.substring(url.lastIndexOf("daohang:") + "daohang:".length(), url.length());
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                LocationBean locationBean = JSON.parseObject(json, LocationBean.class);
                                if (locationBean != null) {
                                    showNavigationPop(locationBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (url.contains("javascrript:shareInfo&")) {
                    try {
                        // The whole URL is decoded and the marker's length is cut from its start,
                        // so the command must begin with the marker. For example,
                        // "javascrript:shareInfo&a&b&c&d" gives [a, b, c, d], mapped in order to
                        // salePoint, id, picSrc and name. Limit -1 keeps empty trailing fields,
                        // and fewer than four fields throws IndexOutOfBounds, leaving buildingInfo
                        // partly filled.
                        String[] buildInfo = URLDecoder.decode(url, "utf-8").substring("javascrript:shareInfo&".length(), URLDecoder.decode(url, "utf-8").length()).split("&", -1);
                        buildingInfo = new BuildingInfo();
                        buildingInfo.setSalePoint(buildInfo[0]);
                        buildingInfo.setId(buildInfo[1]);
                        buildingInfo.setPicSrc(buildInfo[2]);
                        buildingInfo.setName(buildInfo[3]);
                    } catch (UnsupportedEncodingException | IllegalArgumentException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("javascrript:getShare")) {
                /*通知登陆成功
                    登录成功----将userId保存在本地并设置tag  */
                    if (url.contains("&") && url.split("&").length > 1) {
                        // Fields split on "&" are userId at [1], userName at [2] and orgId at [3],
                        // e.g. "javascrript:getShare&42&name&7". Each optional field has its own
                        // try, so a missing one doesn't stop the others.
                        String userId = url.split("&")[1];
                        if (!TextUtils.isEmpty(userId)) {
                            userSp.currUserId().put(userId);
                        }
                        try {
                            String orgId = url.split("&")[3];
                            if (!TextUtils.isEmpty(orgId)) {
                                userSp.orgId().put(orgId);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            String userName = url.split("&")[2];
                            if (!TextUtils.isEmpty(userName)) {
                                userSp.currUserName().put(userName);
                            }
                        } catch (Exception e) {
                        }
                        // Called even when userId was empty and therefore not stored.
                        netHandler.getUserinfoSetTag(userId, mApp);
                    }
                } else {
                    // Ordinary links get the same parameter treatment as the type branch, but
                    // without comeFrom.
                    if (url.contains(".html") || url.contains(".jsp")) {
                        if (url.endsWith(".html") || url.endsWith(".jsp")) {
                            url = url + "?" + H5Helper.getH5Parameter(getApplicationContext());
                        } else {
                            url = H5Helper.getH5Parameter(getApplicationContext(), url);
                        }
                    }
                    // The inviteRegist marker is tested after parameters may have been appended,
                    // and it starts the share flow instead of loading anything.
                    if (url.contains("javascrript:inviteRegist;")) {
                        share();
                    } else if (!Utils.openOtherSite(InfoDetailWebActivity.this, url, ownUrl())) {
                        Log.d("yzk", "--- " + url);
                        webView.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar title follows the page title, and the coupon controls stay visible only
                // on the page titled "我的优惠券"; an untitled page hides them too.
                if (view != null && !TextUtils.isEmpty(view.getTitle())) {
                    txt_title.setText(view.getTitle());
                    if (!view.getTitle().trim().equals("我的优惠券")) {
                        txt_count.setVisibility(View.GONE);
                        txt_more.setVisibility(View.GONE);
                    }
                } else {
                    txt_count.setVisibility(View.GONE);
                    txt_more.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 本页所在站点：跳转地址，或默认的资讯页
    private String ownUrl() {
        // Used as the page's own site by openOtherSite; bUrl already carries its appended
        // parameters by the time links are clicked.
        return TextUtils.isEmpty(bUrl) ? url : bUrl;
    }

    private void showNavigationPop(LocationBean locationBean) {
        NavigationPopupWindow navigationPopupWindow = new NavigationPopupWindow(this);
        navigationPopupWindow.setLatitude(locationBean.getLatitude());
        navigationPopupWindow.setLongitude(locationBean.getLongitude());
        // The popup is anchored to the root view R.id.layout at bottom centre and gets only
        // latitude and longitude from the bean.
        navigationPopupWindow.showAtLocation(findViewById(R.id.layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 加载WEB
     * */
    private void loadWeb() {
        if (!TextUtils.isEmpty(bUrl)) {
            if (bUrl.endsWith(".html") || bUrl.endsWith(".jsp")) {
                bUrl = bUrl + "?vheader=1&companyId=" + citySP.cityId().get() + "&newsId=" + id
                        + "&from=Android" + "&version=" + Utils.getVersionName(this)
                        + "&deviceToken=" + Utils.getDeviceId(this)
                        + "&h5Version=" + mApp.getH5Version() + "&comeFrom=AppHomePage";
            } else {
                bUrl = bUrl + "&vheader=1&companyId=" + citySP.cityId().get() + "&newsId=" + id + "&from=Android" + "&version=" + Utils.getVersionName(this)
                        + "&deviceToken=" + Utils.getDeviceId(this)
                        + "&h5Version=" + mApp.getH5Version() + "&comeFrom=AppHomePage";
            }
            Log.d("yzk", bUrl);
            webView.loadUrl(bUrl);
        } else {
            // Only reached when bUrl is empty, so the trailing bUrl= parameter is always sent with
            // an empty value.
            String URL = url + "vheader=1&companyId=" + citySP.cityId().get() + "&newsId=" + id + "&from=Android" + "&version=" + Utils.getVersionName(this)
                    + "&deviceToken=" + Utils.getDeviceId(this)
                    + "&h5Version=" + mApp.getH5Version() + "&comeFrom=AppHomePage&bUrl=" + bUrl;
            Log.d("yzk", URL);
            webView.loadUrl(URL);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back icon: when onBack doesn't handle it inside the WebView, the
        // activity goes to the home tab instead of simply closing.
        if (!onBack()) {
            llBottomHome();
        }
    }

    /**
     * 底部按钮始化
     * */
    private void initBottom() {
        ((ImageView) llBottomHome.findViewById(R.id.icon)).setImageResource(R.drawable.selector_bottom_home);
        ((TextView) llBottomHome.findViewById(R.id.title)).setText(R.string.txt_houses_activity_main);
        ((ImageView) llBottomInfo.findViewById(R.id.icon)).setImageResource(R.drawable.selector_bottom_info);
        ((TextView) llBottomInfo.findViewById(R.id.title)).setText(R.string.txt_info_activity_main);
        ((ImageView) llBottomRec.findViewById(R.id.icon)).setImageResource(R.drawable.selector_bottom_rec);
        ((TextView) llBottomRec.findViewById(R.id.title)).setText(R.string.txt_recom_activity_main);
        ((ImageView) llBottomMine.findViewById(R.id.icon)).setImageResource(R.drawable.selector_bottom_mine);
        ((TextView) llBottomMine.findViewById(R.id.title)).setText(R.string.txt_mine_activity_main);

        llBottomHome.setClickable(true);
        llBottomInfo.setClickable(true);
        llBottomRec.setClickable(true);
        llBottomMine.setClickable(true);

        // The home tab is always shown as selected, in red, whatever page is open.
        llBottomHome.findViewById(R.id.icon).setSelected(true);
        ((TextView) llBottomHome.findViewById(R.id.title)).setTextColor(Color.RED);
    }

    /**
     * 返回按钮
     * 如果WebView可以返回，返回上一个页面，否则返回到主页
     * */
    @Click
    void ivBack() {
        if (!onBack()) {
            llBottomHome();
        }
    }

    @Click
    void llBottomHome() {
        // Each bottom tab opens MainActivity with its page code as the "page" extra and finishes
        // this activity, so it isn't kept on the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_HOUSE);
        startActivity(intent);
        finish();
    }

    @Click
    void llBottomInfo() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_INFO);
        startActivity(intent);
        finish();
    }

    @Click
    void llBottomRec() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_REC);
        startActivity(intent);
        finish();
    }

    @Click
    void llBottomMine() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_MINE);
        startActivity(intent);
        finish();
    }


    /**
     * 返回处理，如果Webview可以返回，返回上个页面，否则返回主页面
     * 返回状态 true:返回上个页面，false：按返回直接返回主页面
     * 在“登录”，“我的”界面时，按返回需要直接返回主页面
     * */

    public boolean onBack() {
        boolean isBack = false;
        // On the coupon page after "more" was tapped, Back reloads the page to collapse the list
        // rather than leaving it.
        if (webView != null && !TextUtils.isEmpty(webView.getTitle()) && webView.getTitle().trim().equals("我的优惠券") && moreCoupon) {
            moreCoupon = false;
            webView.reload();
            isBack = true;
        } else {
            if (webView != null && webView.canGoBack()) {
                // History is not walked back from a page whose URL contains "login.html" or
                // "myAccount.html?"; returning false sends the caller to the home tab. An empty
                // URL still goes back.
                if (TextUtils.isEmpty(webView.getUrl()) || (!webView.getUrl().contains("login.html") && !webView.getUrl().contains("myAccount.html?"))) {
                    webView.goBack();
                    isBack = true;
                } else {
                    isBack = false;
                }
            } else {
                isBack = false;
            }
        }
        return isBack;
    }


    /**
     * 分享
     * */
    @UiThread
    public void share() {
        // Until Global.inviter is set, share only starts initInvite; that background call sets the
        // flag and calls share again, and the second pass shows the share sheet.
        if (!Global.inviter) {
            initInvite();
        } else {
            final String userId = userSp.currUserId().get();
            // The shared link carries the current user id so that registrations can be tied to
            // this user.
            final String shareUrl = "https://app.example/wechatPage/shareRegister.html?id=" + userId + "&from=Android";
            Log.d("yzk", "inviteRegistration " + shareUrl);
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            String title = " ";
            // The title is share_title from the version result, prefixed with the URL-decoded
            // stored user name when there is one; without a share_title it stays a single space.
            if (Global.versionResult != null && Global.versionResult.getXcfcParamMap() != null && !TextUtils.isEmpty(Global.versionResult.getXcfcParamMap().getShare_title())) {
                title = Global.versionResult.getXcfcParamMap().getShare_title();
                String userName = userSp.currUserName().get();
                if (!TextUtils.isEmpty(userName)) {
                    title = URLDecoder.decode(userName) + title;
                }
            }
            oks.setTitle(title);
            oks.setTitleUrl(shareUrl);
            String text = " ";
            if (Global.versionResult != null && Global.versionResult.getXcfcParamMap() != null && !TextUtils.isEmpty(Global.versionResult.getXcfcParamMap().getShare_content())) {
                text = Global.versionResult.getXcfcParamMap().getShare_content();
            }
            oks.setText(text);
            oks.setImageUrl("https://app.example/broker/image/logo.jpg");
            oks.setUrl(shareUrl);
            // 设置短信分享
            final String finalText = text;
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    if ("ShortMessage".equals(platform.getName())) {
                        paramsToShare.setImageUrl(null);
                        paramsToShare.setText(finalText + "[" + shareUrl + "]");
                    }
                }
            });
            // 启动分享GUI
            oks.show(this);
        }
    }

    @Background
    public void initInvite() {
        // Runs on a background thread because of the @Background annotation, so this blocking
        // network call doesn't stall the UI.
        BaseResult inviter = netHandler.initInvite(userSp.currUserId().get());
        if (inviter != null && inviter.getResultSuccess()) {
            try {
                String userName = inviter.getXcfcParamMap().getBrokerName();
                if (!TextUtils.isEmpty(userName)) {
                    userSp.currUserName().put(userName);
                }
                String state = inviter.getXcfcParamMap().getApproveState();
                if (!TextUtils.isEmpty(state)) {
                    boolean isCoupon = false;
                    // The approval popup applies only when coupon_on_off4 is non-empty and
                    // is_need_approve_box is "1".
                    if (Global.versionResult != null && Global.versionResult.getXcfcParamMap() != null && !TextUtils.isEmpty(Global.versionResult.getXcfcParamMap().getCoupon_on_off4())
                            && Global.versionResult.getXcfcParamMap().getIs_need_approve_box() != null && Global.versionResult.getXcfcParamMap().getIs_need_approve_box().trim().equals("1")) {
                        isCoupon = true;
                    }
                    if (!"2".equals(state) && isCoupon) {
                        // An approve state other than "2" under those settings shows the page's
                        // Initial.showPop, posted to the UI thread because WebView calls must not
                        // run here. Global.inviter stays false, so the next share request asks the
                        // server again.
                        webView.post(() -> webView.loadUrl("javascript:Initial.showPop()"));
                    } else {
                        Global.inviter = true;
                        share();
                    }
                } else {
                    Global.inviter = true;
                    share();
                }
            } catch (Exception e1) {
            }
        }
    }


    /**
     * 用于H5与本地交互
     */
    class JavaScriptClass {
        /**
         * Its methods are called by the WebView on a background thread, not the UI thread; getPic
         * hands its work to the UI thread for that reason.
         */
        Context mContext;

        JavaScriptClass(Context context) {
            mContext = context;
        }

        @android.webkit.JavascriptInterface
        public String getNativeAppVersion() {
            // Returns a fixed version string to the page.
            return "1.6";
        }


        /**
         * 用于保存orgID
         * */
        @JavascriptInterface
        public void saveOrgId(String organizationId) {
            // Stores whatever organization id the page passes, replacing the one kept from a
            // getShare command.
            userSp.orgId().put(organizationId);
        }

        @JavascriptInterface
        public void getPic() {
            // Posted through the WebView because the chooser dialog must be built on the UI
            // thread.
            webView.post(() -> choosePhoto());
        }
    }


    /**
     * 相册、拍照及联系人选择的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are handled only on RESULT_OK; a cancelled pick sends nothing
        // to the page.
        if (resultCode == RESULT_OK) {
            if (requestCode == ConstantsUtil.REQUEST_CAMERA) {
                try {
                    // mFilePath was set by OpenCamera before launch, and the camera wrote the
                    // photo there; the path returned by samsungPhoneSetting replaces it before the
                    // image is sent.
                    mFilePath = PhotoUtil.samsungPhoneSetting(InfoDetailWebActivity.this, mFilePath);
                    this.choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == ConstantsUtil.REQUEST_GALLERY) {
                try {
                    // The gallery returns a URI, which getRealFilePath turns into a file path
                    // first.
                    mFilePath = PhotoUtil.samsungPhoneSetting(InfoDetailWebActivity.this, getRealFilePath(data.getData()));
                    this.choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (resultCode == RESULT_OK && ReqCode.GET_CONTACT == requestCode) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            try {
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                //获得联系人电话的cursor
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                String usernumber = null;
                // When the contact has several numbers, the last one read wins; with none,
                // usernumber stays null and escapeJs turns it into the text "null".
                while (phone.moveToNext()) {
                    usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
                // Both values are escaped so they stay inside the single-quoted arguments of
                // window.addPhone.
                webView.loadUrl(
                        "javascript:window.addPhone('" + escapeJs(username) + "', '" + escapeJs(usernumber) + "')");

            } catch (Exception e) {
                // Any failure, such as a missing contacts permission, ends in this same toast.
                Utils.toastMessageForce(this, "未授权通讯录读取权限");
            }
        }
    }

    /**
     * 转义后放入JS单引号字符串
     * */
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes aren't doubled again,
        // e.g. O'Neil becomes O\'Neil. A null value becomes "null" through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void choosePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选取方式：");
        // Item 0 opens the gallery and item 1 the camera, matching the index check in the
        // listener.
        String[] items = new String[]{"相册", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    System.out.println("______________11111_");
                    StartGallery();
                } else {
                    System.out.println("______________22222_");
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

    private void OpenCamera() {
        if (!Utils.cameraAllowed(this)) {
            return;
        }
        // The target path is kept in mFilePath because the camera result carries no data; the
        // photo is read back from this file in onActivityResult.
        mFilePath = FileUtil.getHeadImgPath(this, "capture.png").getPath();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The file is shared with the camera app through the FileProvider whose authority is the
        // package name plus ".fileProvider".
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(mFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, ConstantsUtil.REQUEST_CAMERA);
    }

    private void OpenGallery() {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        // Restricts the picker to images; the chosen item returns under REQUEST_GALLERY.
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent, ConstantsUtil.REQUEST_GALLERY);
    }

    private void choosePic(String path) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            // The whole file is decoded into one Bitmap and encoded as Base64 text for the page.
            Bitmap bp = BitmapFactory.decodeStream(is);
            String base64String = Base64Util.bitmapToBase64(bp);
            // Strips tabs, line breaks and other whitespace so the Base64 text stays on one line
            // inside the single-quoted JavaScript literal.
            Pattern pattern = Pattern.compile("\t|\r|\n|\\s*");
            Matcher matcher = pattern.matcher(base64String);
            base64String = matcher.replaceAll("");
            System.out.println("_________SSSSSSSSSS____________" + base64String);
            // The image reaches the page through window.Recommend.getPicInfo as a single string
            // argument.
            String url = "javascript:window.Recommend.getPicInfo('" + base64String + "')";
            webView.loadUrl(url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null or "file" scheme gives the URI path directly, and "content" reads the DATA column of
     * the first row; any other scheme, or a missing row or column, gives null.
     */
    public String getRealFilePath(final Uri uri) {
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
            Cursor cursor = getContentResolver().query(uri, new String[] {
                    MediaStore.Images.ImageColumns.DATA
            }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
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
     * Shared between OpenCamera, which sets it before launching, and onActivityResult, which reads
     * and replaces it.
     */
    private String mFilePath;
}
