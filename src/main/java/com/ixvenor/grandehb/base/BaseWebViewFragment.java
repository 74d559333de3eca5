/*
 * Hosts a WebView for the app's pages and bridges them to native features. onViewCreated finds the
 * views, wires the title-bar buttons, configures settings and two JavaScript interfaces, installs
 * the clients, and then lets the subclass load content through initData. shouldOverrideUrlLoading
 * turns special URLs ("tel:", "daohang:" and several "javascrript:" forms) into dialing, contact
 * picking, a map chooser, user-info sync, coupon and invite button changes, or sharing. A page
 * file input stores its callback in mUploadMsgForAndroid5. Camera, gallery or video results then
 * arrive in onActivityResult and must answer that callback once. Invite sharing chains two network
 * calls, guarded by isCanClick, which onResume reopens.
 */
package com.ixvenor.grandehb.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.config.AppConfig;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.entity.BaseData;
import com.ixvenor.grandehb.entity.ClickBack;
import com.ixvenor.grandehb.entity.InviteInfo;
import com.ixvenor.grandehb.entity.LocationBean;
import com.ixvenor.grandehb.entity.ShareDownloadInfo;
import com.ixvenor.grandehb.entity.UserInfo;
import com.ixvenor.grandehb.generic.Utils;
import com.ixvenor.grandehb.net.RetrofitFactory;
import com.ixvenor.grandehb.util.Base64Util;
import com.ixvenor.grandehb.util.CameraUtil;
import com.ixvenor.grandehb.util.FileUtil;
import com.ixvenor.grandehb.util.NBJavascriptInterface;
import com.ixvenor.grandehb.util.QRUtils;
import com.ixvenor.grandehb.util.YZHJavascriptInterface;
import com.ixvenor.grandehb.widget.NavigationPopupWindow;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.widget.QuickPopup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract base for WebView screens: subclasses supply initData and may claim URLs through
 * overrideUrlLoading, while the two provider interfaces let page JavaScript call choosePhoto,
 * showShare and openBank on this fragment.
 */
public abstract class BaseWebViewFragment extends BaseFragment implements YZHJavascriptInterface.YZHJavaScriptMethodProvider,
        NBJavascriptInterface.NBJavaScriptMethodProvider {

    private static final String TAG = "BaseWebViewFragment";
    /**
     * Used both to detect dial links and to rebuild the dial URI in startDIAL.
     */
    private static final String KEY_TEL = "tel:";
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against each of
     * them and ReqCode.GET_CONTACT, so all of them must stay distinct.
     */
    private static final int KEY_REQUEST_GALLERY = 1001;
    private static final int KEY_CAMERA_REQUEST_CODE = 1002;
    private static final int KEY_FILECHOOSER_RESULTCODE = 104;
    private static final int KEY_VIDEO_CODE = 1003;

    private WebView wv_content;
    private AppCompatImageButton acib_back;
    private RelativeLayout rl_title;
    private RelativeLayout rl_qr;
    private TextView tv_title;
    private TextView tv_more;
    private TextView tv_right;
    private ImageView iv_share;
    private ImageView iv_img;
    /**
     * Holds the fragment arguments, and stays null when none were given, so subclasses reading it
     * must check for null.
     */
    protected Bundle mBundle;
    protected RxPermissions mPermissions;
    /**
     * Kept across view recreation: onCreateView inflates only once, so returning to this fragment
     * reuses the same WebView along with its history.
     */
    private View mRootView;
    private QuickPopup mQuickPopup;
    /**
     * Gate for the invite chain: a tap closes it, and every path that ends without showing the
     * share sheet reopens it; otherwise only onResume reopens it.
     */
    private boolean isCanClick = true;

    /**
     * Runs last in onViewCreated, after the views, settings and both clients exist, so
     * implementations can load a URL right away.
     */
    protected abstract void initData();

    /**
     * Set by OpenCamera before the capture starts. handleCamera reads the photo back from
     * mImageUri and rewrites it compressed to mFilePath. The KEY_FILECHOOSER_RESULTCODE branch
     * also falls back to mFilePath when no Intent data comes back.
     */
    private Uri mImageUri;
    private String mFilePath;
    /**
     * Main-looper handler that lets worker threads and JavaScript-bridge calls reach the WebView
     * and the popups on the UI thread.
     */
    private Handler mHandler;
    /**
     * Pending answer for the page's file input, null when none is pending; every delivery path
     * nulls it afterwards so the WebView gets exactly one answer per chooser.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;

    // 自定义OnBackPressedCallback, 并在handleOnBackPressed中处理了按返回键的逻辑
    private OnBackPressedCallback mCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            LogUtils.d(TAG, "handleOnBackPressed");
            // 页面未处理返回时，禁用回调并交给Activity处理
            if (!onBackPressed()) {
                // Disabling before re-dispatching is required, or the dispatcher would call this
                // same callback again and loop; once disabled it stays off, so
                // setBackPressedListener will not add it again.
                mCallback.setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are copied only when present.
        if(getArguments() != null) {
            mBundle = getArguments();
        }
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the cached root, so findViewById in
        // initView finds the same views again.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        // A new RxPermissions bound to this fragment is made on every view creation; permission
        // requests in the file-chooser paths use it.
        mPermissions = new RxPermissions(this);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run first because every later step dereferences the fields it fills, and
        // the clients are set before initData so the first load already goes through them.
        initView();

        initListener();

        initSetting();

        initWebChromeClient();

        initWebViewClient();

        initData();
    }

    private void initListener() {
        // The back button does not navigate by itself; it only posts a ClickBack event for
        // whichever subscriber acts on it.
        acib_back.setOnClickListener(v -> {
            LogUtils.d("initListener");
            EventBus.getDefault().post(new ClickBack());
        });

        tv_more.setOnClickListener(v -> {
            // Asks the page to expand its coupon list and then hides both header buttons; they
            // return only through a later couponNum signal or a myAccount page load.
            wv_content.loadUrl("javascript:myCouponList.showMoreCoupon()");
            tv_more.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        });

        tv_right.setOnClickListener(v -> {
            // The flag is cleared before the request chain starts, so repeated taps while the
            // network calls run are ignored.
            if (isCanClick) {
                isCanClick = false;
                initInvite();
            }
        });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting() {
        WebSettings settings = wv_content.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 缓存设置
        if (NetworkUtils.isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 获取地理位置权限
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);// 隐藏放大缩小控件
        // The app cache path is set only when the directory already exists.
        File htmlCacheDir = FileUtil.getHtmlCacheDir(getActivity());
        if (htmlCacheDir.exists()) {
            settings.setAppCachePath(htmlCacheDir.getAbsolutePath());
        }
        settings.setAllowFileAccess(true);
        // Text zoom is pinned at 100 so the system font scale does not resize page text.
        settings.setTextZoom(100);
        // Page scripts reach this fragment as "webview" and "YZH"; both wrappers call back into
        // the provider methods implemented below.
        wv_content.addJavascriptInterface(new NBJavascriptInterface(this), "webview");
        wv_content.addJavascriptInterface(new YZHJavascriptInterface(this), "YZH");
    }

    private void initView() {
        // Some fields are bound to differently named ids: tv_right to tv_invite, tv_more to
        // txt_more, iv_img to rq_img.
        rl_title = mRootView.findViewById(R.id.rl_title);
        tv_title = mRootView.findViewById(R.id.tv_title);
        acib_back = mRootView.findViewById(R.id.acib_back);
        tv_right = mRootView.findViewById(R.id.tv_invite);
        wv_content = mRootView.findViewById(R.id.wv_content);
        tv_more = mRootView.findViewById(R.id.txt_more);
        iv_share = mRootView.findViewById(R.id.iv_share);
        rl_qr = mRootView.findViewById(R.id.rl_qr);
        iv_img = mRootView.findViewById(R.id.rq_img);
    }

    private void initWebChromeClient() {
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtils.d(TAG, "title:" + title);
                // Empty titles are skipped so the previous title stays visible.
                if (!TextUtils.isEmpty(title)) {
                    tv_title.setText(title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                LogUtils.d(TAG, fileChooserParams.getAcceptTypes());
                // The callback is stored before dispatching so every branch, including the
                // immediate rejection, can answer it; returning true tells the WebView the app
                // will answer.
                mUploadMsgForAndroid5 = filePathCallback;
                handleFileChooser(fileChooserParams);
                return true;
            }
        });
    }

    private void handleFileChooser(WebChromeClient.FileChooserParams fileChooserParams) {
        if (!TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) && fileChooserParams.getAcceptTypes()[0].contains("image/")) {
            choosePhoto();
        } else if (!TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) && fileChooserParams.getAcceptTypes()[0].contains("video/")) {
            mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        // The lambda ignores the grant result and checks only the camera
                        // permission itself; without it the chooser is answered with null instead
                        // of launching the recorder.
                        if (cameraGranted()) {
                            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), KEY_VIDEO_CODE);
                        } else {
                            answerFileChooser(null);
                        }
                    });

        } else {
            answerFileChooser(null);
        }
    }

    private void initWebViewClient() {
        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(url);
                // Clearing history here makes propertyList a root page, because onBackPressed then
                // finds no WebView history and passes the back press on.
                if (url.contains("wechatPage/propertyList.html")) {
                    wv_content.clearHistory();
                }
                // Every finished load sets the title bar, so its visibility always matches the
                // latest page: hidden for these five pages, shown for all others.
                if (url.contains("wechatPage/outLink.html") || url.contains("wechatPage/propertyList.html")
                        || url.contains("wechatPage/noticeDetail.html") || url.contains("wechatPage/newRegisterPage.html")
                        || url.contains("wechatPage/noticeDetailApp.html")) {
                    hideTitleBar();
                } else {
                    showTitleBar();
                }
                // The invite button is shown only on the myAccount page and hidden on every other
                // load.
                if (url.contains("wechatPage/myAccount.html")) {
                    showInvite();
                } else {
                    hideInvite();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Load errors are swallowed and no UI change is made.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The subclass hook runs first and a true result skips all built-in handling; the
                // checks below are ordered, and the first match returns true so the WebView does
                // not load the URL.
                if (!overrideUrlLoading(url)) {
                    if (url.startsWith(KEY_TEL)) {
                        callPhone(url);
                        return true;
                    }
                    // The contact picker opens whatever the permission outcome; if reading then
                    // fails, getContactsContract reports it with a toast.
                    if (url.startsWith("javascrript:getLocalTel;")) {
                        mPermissions.request(Manifest.permission.READ_CONTACTS)
                                .subscribe(granted ->
                                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                                            ContactsContract.Contacts.CONTENT_URI), ReqCode.GET_CONTACT)
                                );
                        return true;
                    }
                    // 导航
                    if (url.startsWith("daohang:")) {
                        // "daohang:" is 8 characters, so this requires text after it, for example
                        // "daohang:{...}" where the part after the last "daohang:" is JSON for
                        // LocationBean. A bare "daohang:" is not consumed here and falls through
                        // to the later checks.
                        if (url.length() > 8) {
                            String key = "daohang:";
                            String latitudeAndlongitude = url.substring(url.lastIndexOf(key) + key.length(), url.length());
                            if (!TextUtils.isEmpty(latitudeAndlongitude)) {
                                try {
                                    LocationBean locationBean = new Gson().fromJson(latitudeAndlongitude, LocationBean.class);
                                    if (null != locationBean) {
                                        showNavigationPop(locationBean);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    }
                    if (url.contains("javascrript:getShare")) {
                        // Uses contains, not startsWith, and split drops trailing empties, so
                        // "javascrript:getShare&42" syncs user "42" while "javascrript:getShare&"
                        // or no "&" consumes the URL without syncing.
                        if (url.contains("&") && url.split("&").length > 1) {
                            synchronizationUserInfo(url);
                        }
                        return true;
                    }
                    if (!TextUtils.isEmpty(url) && url.contains("javascrript:couponNum&")) {
                        String key = "javascrript:couponNum&";
                        // With "javascrript:couponNum&3" the text after the key is "3", which
                        // shows the more button; an empty remainder hides it. The invite button is
                        // hidden either way.
                        String couponNum = url.substring(url.indexOf(key) + key.length(), url.length());
                        if (!TextUtils.isEmpty(couponNum)) {
                            tv_more.setVisibility(View.VISIBLE);
                            tv_right.setVisibility(View.GONE);
                        } else {
                            tv_right.setVisibility(View.GONE);
                            tv_more.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    // Consumed with no action.
                    if (url.contains("javascrript:shareInfo&")) {
                        return true;
                    }
                    if (url.contains("javascrript:inviteCode")) {
                        // Goes straight to sharing, skipping both the broker check and the
                        // isCanClick gate that the invite button uses.
                        getShareInfo();
                        return true;
                    }
                    // 其他站点的页面用浏览器打开，不带本页的 JS 接口
                    if (Utils.openOtherSite(getActivity(), url, AppConfig.getBaseURL())) {
                        return true;
                    }
                    // All remaining URLs get the default WebViewClient behaviour.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            }

        });
    }

    private void initInvite() {
        // The user id comes from the "nimble_sp" preferences that synchronizationUserInfo writes;
        // without it the gate is reopened and a toast is shown instead of a request.
        String user_id = SPUtils.getInstance("nimble_sp").getString("user_id");
        if (TextUtils.isEmpty(user_id)) {
            isCanClick = true;
            ToastUtils.showShort("账号异常，暂无法邀请注册");
            return;
        }
        RetrofitFactory.getInstance().getApiService().getBrokerInfo(user_id).enqueue(new Callback<BaseData<String, InviteInfo>>() {
            @Override
            public void onResponse(Call<BaseData<String, InviteInfo>> call, Response<BaseData<String, InviteInfo>> response) {
                // A null body or a false isResult goes to onFailure with a null Throwable, so one
                // place shows the toast and reopens the gate.
                if (response.body() != null && response.body().isResult()) {
                    try {
                        //保存姓名
                        String approve_name = response.body().getParamMap().getBrokerName();
                        if (!TextUtils.isEmpty(approve_name)) {
                            SPUtils.getInstance("nimble_sp").put("user_name", approve_name);
                        }
                        String code = response.body().getParamMap().getApproveState();
                        if (!TextUtils.isEmpty(code)) {
                            String is_old_broker = SPUtils.getInstance("nimble_sp").getString("is_old_broker", "0");
                            // Sharing proceeds when the approve state is "2", when the stored
                            // is_old_broker flag is "1", or when the state is empty. Any other
                            // state reopens the gate and calls the page's Initial.showPop instead.
                            if ("2".equals(code) || TextUtils.equals("1", is_old_broker)) {
                                getShareInfo();
                            } else {
                                isCanClick = true;
                                wv_content.loadUrl("javascript:Initial.showPop()");
                            }
                        } else {
                            getShareInfo();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response, such as a null param map, just
                        // reopens the gate.
                        isCanClick = true;
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<BaseData<String, InviteInfo>> call, Throwable t) {
                ToastUtils.showShort("网络异常，邀请失败。请重试");
                isCanClick = true;
            }
        });
    }

    /**
     * 获取分享信息
     */
    private void getShareInfo() {
        // On success the gate is left closed; onResume reopens it after the share UI, and the
        // other paths reopen it in onFailure.
        RetrofitFactory.getInstance().getApiService().getAppVersionInfo("1").enqueue(new Callback<BaseData<String, ShareDownloadInfo>>() {
            @Override
            public void onResponse(Call<BaseData<String, ShareDownloadInfo>> call, Response<BaseData<String, ShareDownloadInfo>> response) {
                // A body without a param map counts as failure.
                if (response.body() != null && response.body().getParamMap() != null) {
                    showShareWindow(response.body().getParamMap());
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<BaseData<String, ShareDownloadInfo>> call, Throwable t) {
                ToastUtils.showShort("网络异常，邀请失败。请重试");
                isCanClick = true;
            }
        });
    }

    private void showShareWindow(ShareDownloadInfo info) {
        // Both title and content are required; if either is empty nothing is shown and the gate
        // stays closed until the next onResume.
        if (!TextUtils.isEmpty(info.getShare_title()) && !TextUtils.isEmpty(info.getShare_content())) {
            String user_id = SPUtils.getInstance("nimble_sp").getString("user_id");
            // Example: with user_id "42" the link is the base URL plus
            // "shareRegister.html?id=42&from=Android"; an empty stored id yields "id=".
            String share_url = AppConfig.getBaseURL() + "shareRegister.html?id=" + user_id + "&from=" + "Android";
            LogUtils.d(TAG, share_url);
            // The same link is drawn as a 200×200 QR code into the rl_qr panel, which is shown
            // behind the share sheet.
            Bitmap qrCode = QRUtils.createQRImage(share_url, 200, 200);
            iv_img.setImageBitmap(qrCode);
            ShareSDK.initSDK(getActivity());
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            String share_title = info.getShare_title();
            String name = SPUtils.getInstance("nimble_sp").getString("user_name");
            if (!TextUtils.isEmpty(name)) {
                // The stored name may arrive URL-encoded from the getShare URL segments, so it is
                // decoded before being prefixed; for example "A%20B" becomes "A B" followed by the
                // title.
                share_title = URLDecoder.decode(name) + share_title;
            }
            oks.setTitle(share_title);
            oks.setTitleUrl(share_url);
            oks.setText(info.getShare_content());
            oks.setImageUrl(AppConfig.getBaseAPIUrl() + "image/mj_logo.jpg");
            oks.setUrl(share_url);
            oks.setShareContentCustomizeCallback((platform, shareParams) -> {
                // The platform named "ShortMessage" gets no image, and its text has the link
                // appended in square brackets.
                if ("ShortMessage".equals(platform.getName())) {
                    shareParams.setImageUrl(null);
                    shareParams.setText(info.getShare_content() + "[" + share_url + "]");
                }
            });
            rl_qr.setVisibility(View.VISIBLE);
            oks.show(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the QR panel from a previous share and reopens the invite gate whenever the screen
        // returns to the foreground.
        rl_qr.setVisibility(View.GONE);
        isCanClick = true;
    }

    //同步用户信息
    private void synchronizationUserInfo(String url) {
        // Segment 1 of the "&"-split URL is the user id; the caller has already checked that this
        // segment exists.
        String user_id = url.split("&")[1];
        try {
            if (!TextUtils.isEmpty(user_id)) {
                // The id is saved before the network call, so initInvite can use it even if the
                // request fails.
                SPUtils.getInstance("nimble_sp").put("user_id", user_id);
                RetrofitFactory.getInstance().getApiService().getUserInfo(user_id, "0").enqueue(new
                                                                                                        Callback<BaseData<UserInfo, String>>() {
                    @Override
                    public void onResponse(Call<BaseData<UserInfo, String>> call, Response<BaseData<UserInfo, String>> response) {
                        // Only a non-empty approve state is saved; failures leave the stored value
                        // unchanged.
                        if (response.body() != null && response.body().getObjValue() != null
                                && !TextUtils.isEmpty(response.body().getObjValue().getApproveState())) {
                            SPUtils.getInstance("nimble_sp").put("approve_state",
                                    response.body().getObjValue().getApproveState());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseData<UserInfo, String>> call, Throwable t) {
                        //do nothing
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Segments 2 and 3 (name and org id) are optional. A missing segment throws and is
        // swallowed, so when segment 2 is absent the org id is not read either, and the name is
        // stored as received.
        try {
            String user_name = url.split("&")[2];
            if (!TextUtils.isEmpty(user_name)) {
                SPUtils.getInstance("nimble_sp").put("user_name", user_name);
            }
            String orgId = url.split("&")[3];
            if (!TextUtils.isEmpty(orgId)) {
                SPUtils.getInstance("nimble_sp").put("org_id", orgId);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hook for subclasses: returning true claims the URL, and the WebView neither loads it nor
     * runs the built-in checks.
     */
    public boolean overrideUrlLoading(String url) {
        return false;
    }

    /**
     * 弹出导航选择地图
     */
    protected void showNavigationPop(LocationBean locationBean) {
        NavigationPopupWindow popupWindow = new NavigationPopupWindow(getActivity());
        popupWindow.setLatitude(locationBean.getLatitude());
        popupWindow.setLongitude(locationBean.getLongitude());
        // Anchored to the R.id.layout view at the bottom centre, so getView() must be non-null
        // when this runs.
        popupWindow.showAtLocation(getView().findViewById(R.id.layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void callPhone(String url) {
        try {
            // For "tel:123456" this yields "123456", shown in a dialog that can only be closed
            // with its buttons; a URL with nothing after the colon throws, which is logged with no
            // dialog shown.
            String number = url.split(":")[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage(number);
            builder.setPositiveButton("确定", (dialog, which) -> startDIAL(getActivity(), number));
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public void startDIAL(Context context, String number) {
        // ACTION_DIAL only opens the dialer pre-filled with the number; NEW_TASK lets a
        // non-Activity Context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(KEY_TEL + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        LogUtils.d(TAG, "onBackPressed");
        // WebView history is consumed first; when no page is left it defers to BaseFragment, and
        // the result tells mCallback whether the press was handled.
        if (null != wv_content && wv_content.canGoBack()) {
            wv_content.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * These helpers change the header directly, but onPageFinished resets the title bar and invite
     * button on every load.
     */
    public void showTitleBar() {
        rl_title.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void hideTitleBar() {
        rl_title.setVisibility(View.GONE);
    }

    public void showInvite() {
        tv_right.setVisibility(View.VISIBLE);
    }

    public void hideInvite() {
        tv_right.setVisibility(View.GONE);
    }

    public void showBackBtn() {
        acib_back.setVisibility(View.VISIBLE);
    }

    public void hideBackBtn() {
        acib_back.setVisibility(View.GONE);
    }

    /**
     * Only valid after onViewCreated, because wv_content is assigned in initView.
     */
    public void setWebViewUrl(String url) {
        wv_content.loadUrl(url);
    }

    public void setBackPressedListener() {
        // Registers only while the callback is enabled; binding to this fragment's lifecycle
        // removes it when the fragment is destroyed.
        if (mCallback.isEnabled()) {
            requireActivity().getOnBackPressedDispatcher().addCallback(this, mCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled contact pick, answers the pending chooser with
        // null so the page input can be used again; answerFileChooser does nothing when no chooser
        // is pending.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ReqCode.GET_CONTACT) {
                getContactsContract(data);
            }
            // The capture intent sets EXTRA_OUTPUT, so the image is read from mImageUri rather
            // than from the result Intent.
            if (requestCode == KEY_CAMERA_REQUEST_CODE) {
                handleCamera();
            }
            if (requestCode == KEY_REQUEST_GALLERY) {
                handleImage(data);
            }
            if (requestCode == KEY_VIDEO_CODE) {
                handleVideo(data);
            }
            if (requestCode == KEY_FILECHOOSER_RESULTCODE) {
                if (mUploadMsgForAndroid5 != null) {
                    // Without result data the file at mFilePath is returned instead.
                    Uri result = data == null ? Uri.fromFile(new File(mFilePath)) : data.getData();
                    mUploadMsgForAndroid5.onReceiveValue(new Uri[] {result});
                    mUploadMsgForAndroid5 = null;
                }
            }
        } else {
            answerFileChooser(null);
        }
    }

    // 答复网页的文件选择，每次选择只答复一次
    private void answerFileChooser(Uri[] result) {
        // A null array tells the WebView the selection was cancelled; nulling the field afterwards
        // keeps any later result from answering a second time.
        if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(result);
            mUploadMsgForAndroid5 = null;
        }
    }

    private boolean cameraGranted() {
        // Only CAMERA is checked; the storage permissions requested alongside it are not.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void handleCamera() {
        // Decoding and re-encoding run on a new single-thread executor to keep the full-size photo
        // off the UI thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                InputStream photo = getActivity().getContentResolver().openInputStream(mImageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(photo);
                photo.close();
                // The camera output is rewritten as JPEG at quality 20 over the same headImg.jpg
                // path, then sent to the page.
                ImageUtils.save(bitmap, mFilePath, Bitmap.CompressFormat.JPEG, 20);
                base64PicToH5(mFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(e);
            }
        });
    }

    private void handleVideo(Intent data) {
        if (data == null) {
            return;
        }
        // This local shadows the mImageUri field, so the field keeps the last camera URI.
        Uri mImageUri = data.getData();
        if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(new Uri[] {mImageUri});
            mUploadMsgForAndroid5 = null;
        }
    }

    private void handleImage(Intent data) {
        if (data == null) {
            return;
        }
        Uri imageUri = data.getData();
        // The path is resolved through CameraUtil; a null path answers the chooser with null.
        String path = CameraUtil.getPath(getActivity(), imageUri);
        if (path == null) {
            // 读不到图片路径时，不把上一张图片当作这次的发给网页
            answerFileChooser(null);
            return;
        }
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // The picked image is re-saved as JPEG at quality 30 to the same headImg.jpg that the
            // camera path uses, so each pick overwrites the previous one.
            Bitmap bitmap = ImageUtils.getBitmap(path);
            String imgPath = FileUtil.getHeadImgPath(getActivity(), "headImg.jpg").getPath();
            ImageUtils.save(bitmap, imgPath, Bitmap.CompressFormat.JPEG, 30);
            base64PicToH5(imgPath);
        });
    }

    /**
     * Runs on a worker thread: reads the saved JPEG, encodes it to Base64, and posts to the main
     * thread both a page call and the chooser answer, so the page receives the image through two
     * routes.
     */
    private void base64PicToH5(final String imgPath) {
        FileInputStream isBm = null;
        try {
            isBm = new FileInputStream(imgPath);
            Bitmap bitmap = BitmapFactory.decodeStream(isBm);
            // 返回字符串
            String ImgBase64 = Base64Util.bitmapToBase64(bitmap);
            // 去掉空白字符
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(ImgBase64);
            String base64 = m.replaceAll("");
            //把字符串回传
            String loadUrl = "javascript:window.Recommend.getPicInfo('" + base64 + "')";
            LogUtils.d(TAG, loadUrl);
            // WebView calls must happen on the UI thread, hence the post through the main-looper
            // handler.
            mHandler.post(() -> {
                wv_content.loadUrl(loadUrl);
                if (mUploadMsgForAndroid5 != null) {
                    // If building the file URI throws, the page is answered with an array holding
                    // null.
                    Uri uri = null;
                    try {
                        uri = Uri.fromFile(new File(imgPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mUploadMsgForAndroid5.onReceiveValue(new Uri[] {uri});
                    mUploadMsgForAndroid5 = null;
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (isBm != null) {
                try {
                    isBm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getContactsContract(Intent data) {
        // Reads the picked contact's name and id, then queries its phone rows. The loop keeps the
        // last number, so a contact with several numbers sends the last one. A contact with no
        // number sends the text "null", since escapeJs returns null and string concatenation
        // prints it. Any exception, such as a missing permission, only shows a toast.
        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri contactData = data.getData();
        try {
            @SuppressWarnings("deprecation") Cursor cursor = getActivity().managedQuery(contactData, null, null, null,
                                                                                        null);
            cursor.moveToFirst();
            String username = cursor.getString(cursor
                                                       .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                                     ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                                     new String[] {contactId},
                                                     null);
            String usernumber = null;
            while (phone.moveToNext()) {
                usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phone.close();
            // 调用js方法
            wv_content.loadUrl("javascript:window.addPhone('" + escapeJs(username) + "', '" + escapeJs(usernumber) + "')");
        } catch (Exception e) {
            ToastUtils.showShort("未授权通讯录读取权限");
        }
    }

    // 转义js单引号字符串中的特殊字符
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void choosePhoto() {
        // JavaScript bridge calls do not arrive on the UI thread, so showing the popup is posted
        // to the main looper.
        mHandler.post(this::showChoosePic);
    }

    private void showChoosePic() {
        // The popup is built once and then reused; its click handlers always refer to this same
        // instance.
        if (null != mQuickPopup) {
            mQuickPopup.showPopupWindow();
            return;
        }
        // Outside taps don't dismiss the sheet, so the user must pick camera, album or cancel, and
        // each of these choices leads to an answer for the pending chooser.
        mQuickPopup = QuickPopupBuilder.with(getActivity())
                .contentView(R.layout.popwindow_head_img)
                .config(new QuickPopupConfig()
                                .gravity(Gravity.BOTTOM)
                                .outSideDismiss(false)
                                .withClick(R.id.tv_popwindow_take_photo,
                                           view -> {
                                               mQuickPopup.dismiss();
                                               OpenCamera();
                                           })
                                .withClick(R.id.tv_popwindow_album,
                                           view -> {
                                               mQuickPopup.dismiss();
                                               OpenGallery();
                                           })
                                .withClick(R.id.tv_popwindow_cancel,
                                           view -> {
                                               answerFileChooser(null);
                                               mQuickPopup.dismiss();
                                           })
                ).show();
    }

    /**
     * 打开相机
     */
    private void OpenCamera() {
        // The lambda ignores the grant flag; cameraGranted decides, and a refusal answers the
        // chooser with null.
        mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                            // 未获相机权限时启动相机会抛出 SecurityException
                            if (!cameraGranted()) {
                                answerFileChooser(null);
                                return;
                            }
                            // The same headImg.jpg file used by the gallery path; handleCamera
                            // later overwrites it with the compressed copy.
                            File photoFile = FileUtil.getHeadImgPath(getActivity(), "headImg.jpg");
                            mFilePath = photoFile.getPath();
                            //android 7.0系统解决拍照的问题
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The authority must match the FileProvider declared for this
                                // package, otherwise getUriForFile throws.
                                mImageUri = FileProvider.getUriForFile(getActivity(),
                                                                       getActivity().getPackageName() + ".fileProvider",
                                                                       photoFile);
                            } else {
                                mImageUri = Uri.fromFile(photoFile);
                            }
                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write the full image to this URI
                            // instead of returning a thumbnail.
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                            startActivityForResult(captureIntent, KEY_CAMERA_REQUEST_CODE);
                        }
                );
    }

    /**
     * 打开图库
     */
    private void OpenGallery() {
        // The gallery opens whatever the permission outcome.
        mPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, KEY_REQUEST_GALLERY);
                        }
                );
    }

    @Override
    public void showShare(String title, String imageUrl, String url) {
        // Called from page script; the title is reused as the share text.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // text是分享文本
        oks.setText(title);
        // imageUrl是图片的网络路径
        oks.setImageUrl(imageUrl);
        // 分享链接
        oks.setUrl(url);
        oks.show(getActivity());
    }

    @Override
    public void openBank(String url) {
        LogUtils.d("触发debugger", url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
