/*
 * Hosts a search web page with a JavaScript bridge named "webview" and turns the URLs the page
 * navigates to into native actions. A tel: URL opens a confirm dialog before dialing. Other
 * pseudo-URLs open the contact picker, fill BuildingInfo, show a navigation popup from JSON, or
 * save user fields to preferences. Any remaining URL goes to Utils.openOtherSite or is loaded in
 * place. The page can ask for a photo through the bridge. The camera or gallery result comes back
 * in onActivityResult, is turned into whitespace-free base64, and is passed to the page. A picked
 * contact is passed to window.addPhone the same way. mFilePath carries the camera target path from
 * OpenCamera to the result.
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
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_search)
public class SearchWebActivity extends BaseActivity {
    /**
     * Filled from a shareInfo message in the order sale point, id, picture, name; each message
     * creates a new object.
     */
    BuildingInfo buildingInfo;
    // 内容
    @ViewById(R.id.webview)
    WebView webView;

    /**
     * Ends in "?" so loadWeb can append parameters directly; also given to openOtherSite with each
     * URL.
     */
    private String url = "https://api.example/wechatPage/search.html?";

    @App
    MainApp mApp;
    @Pref
    CitySP_ citySP;

    @Bean(NetHandler.class)
    INetHandler netHandler;
    @Pref
    UserSP_ userSP;
    @AfterViews
    void afterViews() {
        initWeb();
        loadWeb();
    }

    private void initWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //添加JS插值
        webView.addJavascriptInterface(new JavaScriptClass(this), "webview");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File-URL access is switched off on API 16 and above, where these setters exist.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        //设置webview界面不用系统默认浏览器打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    try {
                        // For example "tel:123" gives "123" to confirm. A bare "tel:" splits into
                        // one element, and the index error is caught, so nothing is shown.
                        final String tel = url.split(":")[1];
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchWebActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(tel);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.startDIAL(SearchWebActivity.this, tel);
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
                } else {
                    Log.d("dev", "--- " + url);
                    // .html/.jsp URLs get H5 parameters before the pseudo-URL checks below. One
                    // ending in the extension gets "?" plus the parameters, and any other is
                    // passed whole to getH5Parameter, e.g. "a.html" becomes "a.html?<params>".
                    if (url.contains(".html") || url.contains(".jsp")) {
                        if(url.endsWith(".html")||url.endsWith(".jsp")){
                            url = url + "?" + H5Helper.getH5Parameter(SearchWebActivity.this);
                        }else {
                            url = H5Helper.getH5Parameter(SearchWebActivity.this, url);
                        }
                    }
                    // 获取本地通讯录，跳转到选择界面
                    if (url.equals("javascrript:getLocalTel;")) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, ReqCode.GET_CONTACT);
                    } else if (url.contains("javascrript:shareInfo&")) {
                        try {
                            String decodedUrl = URLDecoder.decode(url, "utf-8");
                            // The text is cut after the marker's length, so the marker must begin
                            // the decoded URL. Splitting with limit -1 keeps empty trailing
                            // fields, e.g. "javascrript:shareInfo&sp&12&pic&" gives [sp, 12, pic,
                            // ""]. With fewer than four fields the index error is caught, leaving
                            // buildingInfo partly filled.
                            String shareMsg = decodedUrl.substring("javascrript:shareInfo&".length(), URLDecoder.decode(url, "utf-8").length());
                            String[] buildInfo = shareMsg.split("&", -1);
                            buildingInfo = new BuildingInfo();
                            buildingInfo.setSalePoint(buildInfo[0]);
                            buildingInfo.setId(buildInfo[1]);
                            buildingInfo.setPicSrc(buildInfo[2]);
                            buildingInfo.setName(buildInfo[3]);

                        } catch (UnsupportedEncodingException | IllegalArgumentException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }  else if (url.startsWith("daohang:") && url.length() > "daohang:".length()) {
                        // Everything after the last "daohang:" is parsed as LocationBean JSON; bad
                        // JSON is logged and no popup appears.
                        String locationJson = url.substring(url.lastIndexOf("daohang:") + "daohang:".length(), url.length());
                        if (!TextUtils.isEmpty(locationJson)) {
                            try {
                                LocationBean location = JSON.parseObject(locationJson, LocationBean.class);
                                if (location != null) {
                                    showNavigationPop(location);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if(url.contains("javascrript:getShare")){
                        //javascrript:getShare&userId&userName&orgId
                        if(url.contains("&")&&url.split("&").length>1){
                            String userId = url.split("&")[1];
                            if(!TextUtils.isEmpty(userId)){
                                //保存userId
                                userSP.currUserId().put(userId);
                            }
                            try {
                                String orgId = url.split("&")[3];
                                if(!TextUtils.isEmpty(orgId)){
                                    //保存orgId
                                    userSP.orgId().put(orgId);
                                }
                            }catch (Exception e){
                            }
                            try {
                                String userName = url.split("&")[2];
                                if(!TextUtils.isEmpty(userName)){
                                    //保存用户名
                                    userSP.currUserName().put(userName);
                                }
                            }catch (Exception e){
                            }
                            netHandler.getUserinfoSetTag(userId,mApp);
                        }
                    } else if (!Utils.openOtherSite(SearchWebActivity.this, url, SearchWebActivity.this.url)) {
                        Log.d("dev", "--- " + url);
                        webView.loadUrl(url);
                    }
                }
                // 必须返回true
                return true;
            }
        });

    }

    private void showNavigationPop(LocationBean location) {
        NavigationPopupWindow pop = new NavigationPopupWindow(this);
        pop.setLatitude(location.getLatitude());
        pop.setLongitude(location.getLongitude());
        // The popup is anchored at the bottom centre of the R.id.layout view, using the page's
        // coordinates.
        pop.showAtLocation(findViewById(R.id.layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 加载html文件
     */
    public void loadWeb() {
        if (webView != null) {
            // companyId is sent twice, first from the city preference and then from the app's
            // current city; vheader, version, device token and H5 version follow the base "?".
            String URL = this.url
                    + "vheader=1&"
                    + "companyId=" + citySP.cityId().get() + "&from=Android"
                    + "&version=" + Utils.getVersionName(this)
                    + "&deviceToken=" + Utils.getDeviceId(this)
                    + "&h5Version=" + mApp.getH5Version()
                    + "&companyId=" + mApp.getCurrCity().getId();
            Log.d("dev", URL);

            webView.loadUrl(URL);
        }

    }


    @Click
    void ivBack() {
        // Back first steps through the page history and only closes the screen when there is none.
        if (!onBack()) {
            finish();
        }
    }

    public boolean onBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 相册 或 拍照
     */
    private void choosePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选取方式：");
        final String[] items = {"相册", "拍照"};
        builder.setNegativeButton("取消", null);

        // Item 0 opens the gallery and item 1 the camera; "取消" just closes the dialog.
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

    private String mFilePath;

    /**
     * go gallery
     */
    private void StartGallery() {
        OpenGallery();
    }


    private void StartCamera() {
        OpenCamera();
    }

    private void OpenCamera() {
        // Without camera permission it returns at once and mFilePath keeps its old value.
        if (!Utils.cameraAllowed(this)) {
            return;
        }
        // The path is kept in a field because the camera writes to the EXTRA_OUTPUT file, and
        // onActivityResult needs that path to read it back.
        mFilePath = FileUtil.getHeadImgPath(this, "capture.png").getPath();

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the FileProvider declared for this package.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(mFilePath));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, ConstantsUtil.REQUEST_CAMERA);

    }

    private void OpenGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, ConstantsUtil.REQUEST_GALLERY);
    }


    // 读取图片转为Base64并传给H5页面
    private void choosePic(String path) {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            Bitmap picBitmap = BitmapFactory
                    .decodeStream(fis);
            String base64=Base64Util.bitmapToBase64(picBitmap);
            // "\s*" also matches empty text, but replaceAll drops every whitespace run, so the
            // base64 from Base64Util arrives as one unbroken line inside the JS literal.
            String regEx = "\t|\r|\n|\\s*"; // 定义空格回车换行符
            Pattern p = Pattern.compile(regEx); // 生成正则表达式
            Matcher m = p.matcher(base64); // 写入内容到匹配
            base64 = m.replaceAll("");
            System.out.println("_________SSSSSSSSSS____________"+base64);
            // Base64 contains no quote or backslash, so unlike the contact values it needs no
            // escaping.
            String js="javascript:window.Recommend.getPicInfo('"+base64+"')";
            webView.loadUrl(js);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == ConstantsUtil.REQUEST_CAMERA) {
                try {
                    // The camera file path goes through PhotoUtil.samsungPhoneSetting, and its
                    // result replaces mFilePath before reading.
                    mFilePath = PhotoUtil.samsungPhoneSetting(this, mFilePath);
                    choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == ConstantsUtil.REQUEST_GALLERY) {
                // The gallery content URI is resolved to a file path with getRealFilePath before
                // the same processing as the camera.
                String path = getRealFilePath(data.getData());
                try {
                    mFilePath = PhotoUtil.samsungPhoneSetting(this, path);
                    choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reads the picked contact's name and id, then queries phone rows by that id. With several
        // numbers the last one wins. With none, usernumber stays null and the page gets the text
        // "null". Any failure, such as missing contacts permission, shows a toast instead.
        if (resultCode == RESULT_OK && requestCode == ReqCode.GET_CONTACT) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            String usernumber = null;
            try {
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(contactData, null, null, null,
                        null);
                cursor.moveToFirst();
                final String username = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = " + contactId, null, null);

                while (phone.moveToNext()) {
                    usernumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();

                String js = "javascript:window.addPhone('" + escapeJs(username) + "', '" + escapeJs(usernumber) + "')";
                webView.loadUrl(js);
            } catch (Exception e) {
                Utils.toastMessageForce(this, "未授权通讯录读取权限");
            }
            // The superclass result handler is only called for the contact request.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 转义反斜杠和单引号，避免破坏JS字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * A URI with no scheme or a file scheme gives its path, and a content URI gives its DATA
     * column. Other schemes, a missing row or a missing column give null.
     */
    public String getRealFilePath(final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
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
     * Methods here are exposed to the page as window.webview and run on a WebView background
     * thread, not the main thread.
     */
    class JavaScriptClass {
        Context mContext;

        /**
         * 构造函数
         *
         */
        JavaScriptClass(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getPic() {
            // The photo dialog must be built on the main thread, so the request is posted to the
            // WebView.
            webView.post(() -> choosePhoto());
        }

        //保存orgId
        @JavascriptInterface
        public void saveOrgId(String orgId){
            // Stores the page's value as given, without the empty check used for getShare.
            userSP.orgId().put(orgId);
        }
    }



}
