/*
 * Hosts an H5 news page in a WebView and acts as the native side of that page. afterViews sets up
 * the WebView, loads the list page with query parameters taken from preferences and the app, and
 * routes the back key to ivBack. The page reaches native code in two ways: through navigations
 * caught in shouldOverrideUrlLoading (navigation popup, share data, dialing, contact picking,
 * saving user data) and through the JavaScriptClass methods exposed as "webview". Contact and
 * photo results come back through onActivityResult and are pushed into the page by loading
 * javascript: URLs. mFilePath is shared between OpenCamera and onActivityResult, so a camera
 * result is read from the path chosen before the camera was launched.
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
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.ixvenor.grandehb.net.NetHandler;
import com.ixvenor.grandehb.sp.CitySP_;
import com.ixvenor.grandehb.sp.UserSP_;
import com.ixvenor.grandehb.util.Base64Util;
import com.ixvenor.grandehb.utils.ConstantsUtil;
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
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_info_web_layout)
public class InfoWebFragment extends BaseFragment {


    @ViewById(R.id.webview)
    WebView webView;

    @App
    MainApp mApp;

    @Bean(NetHandler.class)
    NetHandler netHandler;

    @Pref
    CitySP_ citySP;

    @Pref
    UserSP_ userSp;

    /**
     * The base URL already ends in "?", so loadWeb appends key=value pairs directly. The field is
     * also passed to Utils.openOtherSite as the reference URL.
     */
    private String url = "https://h5host.example/wechatPage/newsList.html?";
    private String newsUrl = "https://h5host.example/wechatPage/hotNewsList.html?";

    @AfterViews
    void afterViews() {
        // initWeb must run before loadWeb so the bridge and the WebViewClient are in place before
        // the first page loads.
        initWeb();
        loadWeb();
        sendBackKeyTo(this::ivBack);
    }

    private void initWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Page script reaches the bridge as window.webview. Only the methods marked
        // @JavascriptInterface can be called from it.
        webView.addJavascriptInterface(new JavaScriptClass(getActivity()), "webview");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebChromeClient(new WebChromeClient());
        // Every navigation returns true, so the WebView never follows a link by itself. Ordinary
        // pages are loaded again explicitly at the end of the chain, and custom schemes are
        // consumed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("yzk", "--- " + url);
                if(url.contains(".html") || url.contains(".jsp")){
                    if (url.endsWith(".html") || url.endsWith(".jsp")) {
                        url = url + "?" + H5Helper.getH5Parameter(getActivity());
                    } else {
                        url = H5Helper.getH5Parameter(getActivity(), url);
                    }
                }
                if (url.startsWith("daohang:") && url.length() > "daohang:".length()) {
                    // The text after the last "daohang:" is parsed as JSON into a LocationBean.
                    // Example: "daohang:{...}" yields "{...}". Parse failures are printed and
                    // otherwise ignored.
                    String locationJson = url.substring(url.lastIndexOf("daohang:") + "daohang:".length(), url.length());
                    if (!TextUtils.isEmpty(locationJson)) {
                        try {
                            LocationBean locationBean = JSON.parseObject(locationJson, LocationBean.class);
                            if (locationBean != null) {
                                showNavigationPop(locationBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (url.contains("javascrript:shareInfo&")) {
                    try {
                        // The URL is decoded, the first prefix-length characters are cut off, and
                        // the rest is split on "&" with limit -1 so empty fields are kept. Fields
                        // are taken in order salePoint, id, picSrc, name. Because buildingInfo is
                        // replaced before indexing, a payload such as "a&b" leaves a new object
                        // with only salePoint and id set when the index exception is caught.
                        String shareMsg = URLDecoder.decode(url, "utf-8").substring("javascrript:shareInfo&".length(), URLDecoder.decode(url, "utf-8").length());
                        String[] buildInfo = shareMsg.split("&", -1);
                        buildingInfo = new BuildingInfo();
                        buildingInfo.setSalePoint(buildInfo[0]);
                        buildingInfo.setId(buildInfo[1]);
                        buildingInfo.setPicSrc(buildInfo[2]);
                        buildingInfo.setName(buildInfo[3]);
                    } catch (UnsupportedEncodingException | IllegalArgumentException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("tel:")) {
                    try {
                        // For "tel:123" this gives "123". The dialog cannot be cancelled, so the
                        // user has to press one of its two buttons.
                        final String tel = url.split(":")[1];
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage(tel);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.startDIAL(getActivity(), tel);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                    }
                } else if (url.equals("javascrript:getLocalTel;")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // The picked contact is handled in onActivityResult under ReqCode.GET_CONTACT.
                    startActivityForResult(intent, ReqCode.GET_CONTACT);
                } else if (url.contains("javascrript:getShare")) {
                    // javascrript:getShare&userId&userName&orgId
                    if (url.contains("&")) {
                        // Fields are read by position: 1 is userId, 2 is userName, 3 is orgId.
                        // Each optional field has its own try, so a missing later field does not
                        // undo the earlier puts. getUserinfoSetTag is called even when userId is
                        // empty.
                        if (url.split("&").length > 1) {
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
                            netHandler.getUserinfoSetTag(userId, mApp);
                        }
                    }
                } else if (!Utils.openOtherSite(getActivity(), url, InfoWebFragment.this.url)) {
                    Log.d("yzk", "--- " + url);
                    webView.loadUrl(url);
                }
                return true;
            }
        });

    }

    public void loadWeb() {
        if (webView != null) {
            // Example result: base +
            // "vheader=1&companyId=5&from=Android&version=2.0&deviceToken=…&h5Version=…&companyId=5",
            // with values taken from citySP, Utils and mApp at call time.
            String URL = url + "vheader=1&companyId=" + citySP.cityId().get() + "&from=Android&version=" + Utils.getVersionName(getActivity()) +
                    "&deviceToken="+Utils.getDeviceId(getActivity())+"&h5Version=" + mApp.getH5Version()+"&companyId="+mApp.getCurrCity().getId();
            Log.d("yzk", URL);
            webView.loadUrl(URL);
        }
    }

    private void showNavigationPop(LocationBean locationBean) {
        NavigationPopupWindow navigationPopupWindow = new NavigationPopupWindow(getActivity());
        navigationPopupWindow.setLatitude(locationBean.getLatitude());
        navigationPopupWindow.setLongitude(locationBean.getLongitude());
        navigationPopupWindow.showAtLocation(getView().findViewById(R.id.layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Same parameter building as loadWeb, but on the hot-news page, so callers choose which list
     * is shown.
     */
    public void loadWebNewsList() {
        if (webView != null) {
            String URL = newsUrl + "vheader=1&companyId=" + citySP.cityId().get() + "&from=Android&version=" + Utils.getVersionName(getActivity()) +
                    "&deviceToken="+Utils.getDeviceId(getActivity())+"&h5Version=" + mApp.getH5Version()+"&companyId="+mApp.getCurrCity().getId();
            Log.d("yzk", URL);
            webView.loadUrl(URL);
        }
    }

    @Click
    void ivBack() {
        // Steps back in the WebView history when possible. Otherwise the host, cast to
        // MainActivity, switches to its home tab.
        if (!onBack()) {
            ((MainActivity) getActivity()).llBottomHome();
        }
    }

    /**
     * Returns true only when a history step was actually taken.
     */
    public boolean onBack() {
        boolean re = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            re = true;
        }
        return re;
    }

    /**
     * Bridge methods run on a WebView background thread rather than the UI thread. That is why
     * getPic posts choosePhoto to the WebView before showing a dialog.
     */
    class JavaScriptClass {

        Context mContext;

        JavaScriptClass(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void shareContent() {
            System.out.println("_______shareContent______");
        }

        @JavascriptInterface
        public void shareContent(String shareTitle, String sharePic, String currentUrl) {
            showShare(shareTitle, sharePic, currentUrl);
        }

        @JavascriptInterface
        public void getPic() {
            webView.post(() -> choosePhoto());
        }

        @JavascriptInterface
        public String getNativeAppVersion() {
            // Returns a fixed string regardless of the installed version name.
            return "1.6";
        }

        @JavascriptInterface
        public void saveOrgId(String orgId) {
            userSp.orgId().put(orgId);
        }
    }

    /**
     * Holds the latest payload parsed from a shareInfo navigation. Each such navigation replaces
     * it.
     */
    BuildingInfo buildingInfo;

    /**
     * Set by OpenCamera before launching and overwritten by the processed path in
     * onActivityResult.
     */
    private String mFilePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConstantsUtil.REQUEST_CAMERA) {
                try {
                    // samsungPhoneSetting returns the path to read, which replaces mFilePath
                    // before choosePic sends the image to the page.
                    mFilePath = PhotoUtil.samsungPhoneSetting(getActivity(), mFilePath);
                    choosePic(mFilePath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            } else if (requestCode == ConstantsUtil.REQUEST_GALLERY) {
                try {
                    // The gallery result URI is first resolved to a file path. getRealFilePath
                    // returns null when it cannot resolve one.
                    mFilePath = PhotoUtil.samsungPhoneSetting(getActivity(), getRealFilePath(data.getData()));
                    choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Checked separately so contact results do not depend on the photo request codes above.
        if (resultCode == Activity.RESULT_OK && requestCode == ReqCode.GET_CONTACT) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            Uri contactData = data.getData();
            try {
                Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String num = null;
                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Phone rows are matched by contact id, and the loop keeps the last row's number.
                // With several numbers the last wins; with none, num stays null.
                Cursor phone = contentResolver.query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phone.moveToNext()) {
                    num = phone.getString(phone.getColumnIndex(Phone.DATA1));
                }
                phone.close();
                // escapeJs returns null for null, which string concatenation turns into the text
                // "null" inside the call.
                webView.loadUrl("javascript:window.addPhone('" + escapeJs(username) + "', '" + escapeJs(num) + "')");
            } catch (Exception e) {
                // Any failure in the lookup, such as a missing contacts permission, ends here and
                // only shows a toast.
                Utils.toastMessageForce(getActivity(), "未授权通讯录读取权限");
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // Example: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void showShare(String shareTitle, String sharePic, String currentUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareTitle);
        // The title doubles as the share text.
        oks.setText(shareTitle);
        oks.setImageUrl(sharePic);
        oks.setUrl(currentUrl);
        oks.show(getActivity());
    }

    private void choosePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选取方式：");
        String items[] = {"相册", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Item 0 opens the gallery; any other index opens the camera.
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
        if (!Utils.cameraAllowed(getActivity())) {
            return;
        }
        // The file name is fixed, so each capture overwrites the same file. The FileProvider
        // authority is the package name plus ".fileProvider" and must match the app's provider
        // declaration.
        mFilePath = FileUtil.getHeadImgPath(getActivity(), "minjie.png").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //启动照相机程序
        Uri photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", new File(mFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, ConstantsUtil.REQUEST_CAMERA);
    }

    private void OpenGallery() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        // The result returns under REQUEST_GALLERY with the picked image URI in data.getData().
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent, ConstantsUtil.REQUEST_GALLERY);
    }

    private void choosePic(String path) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            String s = Base64Util.bitmapToBase64(bitmap);
            // Strips tabs, line breaks and whitespace runs so the Base64 text fits on one line
            // inside the single-quoted JavaScript literal below. The empty matches of \s* replace
            // nothing.
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(s);
            s = m.replaceAll("");
            System.out.println("_________SSSSSSSSSS____________" + s);

            String url = "javascript:window.Recommend.getPicInfo('" + s + "')";
            webView.loadUrl(url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null uri yields null. No scheme or the file scheme yields uri.getPath(). The content
     * scheme yields the DATA column of the first row. Any other case, or an empty cursor, yields
     * null.
     */
    public String getRealFilePath(Uri uri) {
        String data = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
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
        }
        return data;
    }
}
