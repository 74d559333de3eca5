/*
 * Hosts a recommendation web page in a WebView and bridges it to native features. The page asks
 * for things in two ways: it navigates to pseudo-URLs that shouldOverrideUrlLoading intercepts, or
 * it calls the JavaScriptClass methods exposed as "webview". Native results go back by loading
 * javascript: URLs into the same WebView, carrying a coupon count, a picked contact or a base64
 * photo. Photo and contact picking go through startActivityForResult and resume in
 * onActivityResult, with mFilePath holding the camera target path between the two calls. The
 * moreCoupon flag links the more button, navigation and back handling, while the title TextView
 * and MainActivity's bottom bar follow the page being shown.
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
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.base.BaseFragment;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.generic.Utils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_recom_web_layout)
public class RecomWebFragment extends BaseFragment {
    /**
     * Base page address ending in "?", so loadWeb can append its parameters with no separator; it
     * is also passed to Utils.openOtherSite as the reference address.
     */
    private String url = "https://interface.example/wechatPage/recommendPage.html?";
    @Bean(NetHandler.class)
    NetHandler netHandler;
    @ViewById(R.id.webview)
    WebView webView;
    @ViewById(R.id.bt_test)
    Button bt_test;
    @ViewById(R.id.title)
    TextView title;
    @Pref
    UserSP_ userSP;
    @Pref
    CitySP_ citySP;
    @App
    MainApp mApp;
    @ViewById(R.id.txt_count)
    TextView txt_count;
    @ViewById(R.id.txt_more)
    TextView txt_more;
    /**
     * Set by OpenCamera before the camera starts, so that onActivityResult can find the file the
     * camera wrote; afterwards replaced by whatever path PhotoUtil.samsungPhoneSetting returns.
     */
    private String mFilePath;
    /**
     * True only after the more button is tapped; every intercepted navigation clears it, and
     * onBack uses it to reload the coupon page rather than leave it.
     */
    private boolean moreCoupon = false;

    @AfterViews
    void afterViews(){
        bt_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhoto();
            }
        });
        // initWeb must run before loadWeb so the bridge, settings and WebViewClient are in place
        // before the first page loads; otherwise that page's links would not be intercepted.
        initWeb();
        loadWeb();
        sendBackKeyTo(this::ivBack);
        txt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the page script to expand the coupon list and hides the native button and
                // counter; the flag lets back collapse it again by reloading.
                moreCoupon = true;
                webView.loadUrl("javascript:myCouponList.showMoreCoupon()");
                txt_more.setVisibility(View.GONE);
                txt_count.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Index 0 opens the gallery and any other index opens the camera; cancel only closes the
     * dialog. Both paths end in onActivityResult.
     */
    private void choosePhoto(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选取方式：");
        String[] items = { "相册", "拍照"};
        builder.setNegativeButton("取消",null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    System.out.println("______________11111_");
                    StartGallery();
                } else {
                    System.out.println("______________22222_");
                    StartCamera();
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void StartGallery(){
        OpenGallery();
    }
    private void StartCamera(){
        OpenCamera();

    }
    private void OpenCamera() {
        // Returns without launching and without touching mFilePath when Utils.cameraAllowed
        // reports false.
        if (!Utils.cameraAllowed(getActivity())) {
            return;
        }
        mFilePath = FileUtil.getHeadImgPath(getActivity(), "minjie.png").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes into the file through a content URI from the app's FileProvider.
        // The authority, package name plus ".fileProvider", must match a declared provider, or
        // getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", new File(mFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, ConstantsUtil.REQUEST_CAMERA);
    }

    private void OpenGallery() {
        Intent albumIntent = new Intent(
                Intent.ACTION_PICK, null);
        // Limits the picker to images in external media storage; the returned content URI is
        // turned into a file path by getRealFilePath.
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(albumIntent, ConstantsUtil.REQUEST_GALLERY);
    }
    private void initWeb(){
        // JavaScript must be on for the javascript: URLs this fragment loads and for the bridge
        // added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//js打开新的窗口
        // Page script reaches getPic and saveOrgId as window.webview; only methods annotated
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JavaScriptClass(getActivity()), "webview");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // These two settings exist from API 16, hence the version check; pages loaded from
            // file URLs get no cross-file or cross-origin access.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("yzk","--- "+url);
                moreCoupon = false;
                // Everything after the first marker is the count. With "javascrript:couponNum&3"
                // both views show "3"; with "&0" only the more button shows; with nothing after
                // the ampersand both are hidden.
                if (!TextUtils.isEmpty(url)&&url.contains("javascrript:couponNum&")) {
                    String num_str = url.substring(url.indexOf("javascrript:couponNum&")+"javascrript:couponNum&".length(),url.length());
                    if (!TextUtils.isEmpty(num_str)) {
                        txt_more.setVisibility(View.VISIBLE);
                        if (num_str.trim().equals("0"))
                            txt_count.setVisibility(View.GONE);
                        else {
                            txt_count.setText(num_str);
                            txt_count.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txt_count.setVisibility(View.GONE);
                        txt_more.setVisibility(View.GONE);
                    }
                } else if (url.startsWith("tel:")) {
                    // For "tel:12345", the number 12345 is shown in a non-cancelable dialog, and
                    // confirming hands it to Utils.startDIAL.
                    final String tel = url.split(":")[1];
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(tel)
                            .setPositiveButton("确定", (dialog, which) -> Utils.startDIAL(getActivity(), tel))
                            .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
                } else if (url.equals("javascrript:getLocalTel;")) {
                    // Opens the contact picker; the chosen contact is read in the GET_CONTACT
                    // branch of onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, ReqCode.GET_CONTACT);
                } else if (url.equals("javascrript:accountInfo;")) {
                } else if(url.contains("javascrript:getShare")) {
                    // Ampersand-separated fields: index 1 is the staff id, 2 the user name, 3 the
                    // org id. Empty fields are not stored.
                    if(url.contains("&") && url.split("&").length>1) {
                        String staffId = url.split("&")[1];
                        if(!TextUtils.isEmpty(staffId)) {
                            userSP.currUserId().put(staffId);
                        }
                        // A URL with fewer fields throws ArrayIndexOutOfBoundsException here; the
                        // empty catches let the remaining fields still be saved and the user-info
                        // request still run.
                        try {
                            String orgId = url.split("&")[3];
                            if (!TextUtils.isEmpty(orgId))
                                userSP.orgId().put(orgId);
                        }catch (Exception e){
                        }
                        try {
                            String userName = url.split("&")[2];
                            if(!TextUtils.isEmpty(userName))
                                userSP.currUserName().put(userName);

                        }catch (Exception e){

                        }
                        netHandler.getUserinfoSetTag(staffId,mApp);
                    }
                } else {
                    // Keeps the native title and MainActivity's bottom bar in step with the
                    // account and recommend pages.
                    if (url.contains("accountInfo.html")) {
                        ((MainActivity)getActivity()).changeToMineInfoBottom();
                        title.setText(R.string.mine_info);
                    }

                    if (url.contains("recommendPage.html")) {
                        title.setText(R.string.txt_recom_activity_main);
                        ((MainActivity)getActivity()).changeToRecBottom();

                    }
                    // A URL ending in .html or .jsp gets "?" plus H5Helper's parameters, so
                    // "x/accountInfo.html" becomes "x/accountInfo.html?" followed by the
                    // parameters. URLs that only contain those extensions, such as ones already
                    // carrying a query, are rebuilt by the two-argument H5Helper.getH5Parameter.
                    if(url.contains(".html") || url.contains(".jsp")) {
                        if (url.endsWith(".html") || url.endsWith(".jsp"))
                            url=url+"?"+ H5Helper.getH5Parameter(getActivity());
                        else
                            url=H5Helper.getH5Parameter(getActivity(),url);
                    }
                    // The text after the last "daohang:" is parsed as a LocationBean JSON object
                    // and opens the navigation popup; a bad payload is printed and otherwise
                    // ignored.
                    if(url.startsWith("daohang:") && url.length()>"daohang:".length()){//地图导航
                        String dao_hang_string = url.substring(url.lastIndexOf("daohang:")+"daohang:".length(), url.length());
                        if (!TextUtils.isEmpty(dao_hang_string)){
                            try {
                                LocationBean locationBean = JSON.parseObject(dao_hang_string, LocationBean.class);
                                if (locationBean!=null){
                                    showNavigationPop(locationBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else if (!Utils.openOtherSite(getActivity(), url, RecomWebFragment.this.url)) {
                        Log.d("yzk","--- "+url);
                        webView.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view!=null&&!TextUtils.isEmpty(view.getTitle())) {
                    // 设置标题
                    title.setText(view.getTitle());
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
    /**
     * Scales both axes by newWidth divided by width, keeping the aspect ratio: an 800x600 bitmap
     * with newWidth 400 uses factor 0.5 and gives 400x300. The float cast avoids integer division
     * turning the factor into 0.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored. For the camera, mFilePath already holds the
        // target file set by OpenCamera; for the gallery, the returned URI is resolved to a path
        // first.
        if (resultCode == Activity.RESULT_OK) {
            //    启动选择照片
            if (requestCode == ConstantsUtil.REQUEST_CAMERA) {
                try {
                    mFilePath = PhotoUtil.samsungPhoneSetting(getActivity(), mFilePath);
                    choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else if (requestCode == ConstantsUtil.REQUEST_GALLERY) {//手机相册
                try {
                    mFilePath = PhotoUtil.samsungPhoneSetting(getActivity(), getRealFilePath(data.getData()));
                    choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reads the picked contact's display name and id, then queries its phone rows by
        // CONTACT_ID. The loop keeps the last number, so with several numbers the last row wins.
        if(resultCode == Activity.RESULT_OK && requestCode == ReqCode.GET_CONTACT) {

            ContentResolver contentResolver = getActivity().getContentResolver();
            Uri contactData = data.getData();
            try {
                @SuppressWarnings("deprecation")
                Cursor cursor = getActivity().managedQuery(contactData, null,
                        null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String phone = null;

                Cursor phones = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null, null);

                while (phones.moveToNext()) {
                    phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phones.close();

                // Passes name and phone to the page's addPhone; a contact with no number sends the
                // text "null", because escapeJs uses String.valueOf.
                webView.loadUrl("javascript:window.addPhone('" + escapeJs(username) + "', '" + escapeJs(phone) + "')");

            } catch (Exception e) {
                // Any failure while reading, including a denied contacts permission, ends here
                // with the toast and no call into the page.
                Utils.toastMessageForce(getActivity(), "未授权通讯录读取权限");
            }
            super.onActivityResult(requestCode, resultCode, data );
        }
    }

    // 转义JS单引号字符串中的特殊字符
    private static String escapeJs(String value) {
        // Backslashes must be doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled too. For example, it's becomes it\'s.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    //选择好图片后的回调方法，在此写其他业务
    private void choosePic(String mFilePath) {
        FileInputStream fis = null;
        String url;
        try{
            fis = new FileInputStream(mFilePath);
            Bitmap picBitmap = BitmapFactory.decodeStream(fis);
            String base64String = Base64Util.bitmapToBase64(picBitmap);
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            //替换所有空格为空字符串
            Matcher m = p.matcher(base64String);
            base64String = m.replaceAll("");
            System.out.println("_________SSSSSSSSSS____________"+base64String);
            url = "javascript:window.Recommend.getPicInfo('"+base64String+"')";
            webView.loadUrl(url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // 关闭流
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null URI. A URI with no scheme or a file scheme gives its path, and a
     * content URI gives the media DATA column. Other schemes, an empty cursor or a missing column
     * also give null.
     */
    public String getRealFilePath(Uri uri) {
        if (null == uri)
            return null;
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getActivity().getContentResolver().query(uri,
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
    private void showNavigationPop(LocationBean locationBean){
        // Shows the navigation popup with the page-supplied coordinates, anchored at the bottom
        // centre of this fragment's view.
        NavigationPopupWindow navigationPopupWindow = new NavigationPopupWindow(getActivity());
        navigationPopupWindow.setLatitude(locationBean.getLatitude());
        navigationPopupWindow.setLongitude(locationBean.getLongitude());
        navigationPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void loadWeb() {
        // The null check covers calls made before the views are injected. The start URL carries
        // vheader=1, the company id from citySP, from=Android, app version, device id and the H5
        // version from MainApp.
        if(webView!=null) {
            String URL=url+ "vheader=1&companyId="+citySP.cityId().get()+"&from=Android&version="+Utils.getVersionName(getActivity())+"&deviceToken="+Utils.getDeviceId(getActivity())
            +"&h5Version="+mApp.getH5Version();
            Log.d("yzk",URL);
            webView.loadUrl(URL);
        }
    }
    public void loadWeb(String url) {
        if(webView!=null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Returns true when back was handled inside the page. An expanded coupon page is reloaded and
     * the flag cleared; otherwise it goes back in WebView history. It returns false when there is
     * no history or the current URL is a login.html or myAccount.html? page, so the caller leaves
     * the web view.
     */
    public boolean onBack() {
        boolean flag = false;
        if (webView != null && !TextUtils.isEmpty(webView.getTitle()) && webView.getTitle().trim().equals("我的优惠券")&&moreCoupon) {
            moreCoupon = false;
            flag = true;
            webView.reload();
        } else {
            if (webView != null && webView.canGoBack()) {
                if (!TextUtils.isEmpty(webView.getUrl())&&(webView.getUrl().contains("login.html") || webView.getUrl().contains("myAccount.html?") )) {// 登录页和我的账户页不在网页内返回，直接返回到上一层
                    flag = false;
                } else {
                    flag = true;
                    webView.goBack();
                }
            }
        }
        return flag;
    }
    @Click
    void ivBack(){
        // When the page did not handle back, MainActivity switches to home. Otherwise the
        // recommend bar and title are restored; a later onPageFinished then sets the title from
        // the page.
        if (!onBack()) {
            ((MainActivity)getActivity()).llBottomHome();
        } else {
            ((MainActivity)getActivity()).changeToRecBottom();
            title.setText(R.string.txt_recom_activity_main);
        }
    }
    /**
     * Bridge object exposed to page script; its methods are called on a WebView thread, not the UI
     * thread.
     */
    class JavaScriptClass {
        Context mContext;
        JavaScriptClass(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void getPic () {
            // Posting to the WebView moves the dialog onto the UI thread, which building and
            // showing it requires.
            webView.post(() -> choosePhoto());

        }
        @JavascriptInterface
        public void saveOrgId (String orgId) {
            // Stores the page-supplied org id straight into user preferences, the same key the
            // getShare URL writes.
            userSP.orgId().put(orgId);
        }
    }
}
