/*
 * Shows a property detail page in a WebView and lets that page reach native features. afterViews
 * sets up the WebView and its client, loads the first page with query parameters, builds the
 * bottom tab bar, and starts a background favourite check. shouldOverrideUrlLoading catches
 * pseudo-URLs from the page (tel:, javascrript: commands, daohang:) and handles them natively;
 * other URLs get H5 parameters added and load in place. Contact, camera and gallery results come
 * back through onActivityResult and are passed to the page as javascript: URLs. isFavFlag is
 * shared by the favourite check and the toggle, and buildingInfo is filled by the page's shareInfo
 * command and read when sharing.
 */
package com.ixvenor.grandehb.activity;

import android.app.Activity;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.generic.Utils;
import com.ixvenor.grandehb.entity.BuildingInfo;
import com.ixvenor.grandehb.entity.LocationBean;
import com.ixvenor.grandehb.net.H5Helper;
import com.ixvenor.grandehb.util.FileUtil;
import com.ixvenor.grandehb.net.INetHandler;
import com.ixvenor.grandehb.net.NetHandler;
import com.ixvenor.grandehb.net.protocol.XcfcFavBuildResult;
import com.ixvenor.grandehb.net.protocol.XcfcIsCollectResult;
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
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations binds the layout, extras, views, preferences, app and net handler before
 * afterViews runs, so every annotated field is set by then.
 */
@EActivity(R.layout.activity_build_detail_web)
public class BuildDetailWebActivity extends Activity{

    /**
     * id is used by the first page load, by the share address when the page has sent no shareInfo,
     * and by both favourite requests; the favourite calls always use this extra, never
     * buildingInfo's id.
     */
    @Extra String id;   // 楼盘id
    @Extra String buildName;    // 楼盘名
    /**
     * buildName, salePoint and sharePicUrl are used only by ivShare, and only while buildingInfo
     * is still null.
     */
    @Extra String salePoint;
    @Extra String sharePicUrl;  //分享图

    @ViewById(R.id.webview) WebView webView;
    @ViewById(R.id.iv_back) ImageView ivBack;
    @ViewById(R.id.iv_fav) ImageView ivFav;
    @ViewById(R.id.iv_share) ImageView ivShare;
    @ViewById(R.id.tv_build_name) TextView tvBuildName;
    @ViewById(R.id.ll_bottom_info) LinearLayout llBottomInfo;
    @ViewById(R.id.ll_bottom_home) LinearLayout llBottomHome;
    @ViewById(R.id.ll_bottom_rec) LinearLayout llBottomRec;
    @ViewById(R.id.ll_bottom_mine) LinearLayout llBottomMine;

    /**
     * Ends with "?", so loadWeb appends its first parameter directly; the shouldOverrideUrlLoading
     * parameter of the same name hides this field, which is why that code reads it through
     * BuildDetailWebActivity.this.url.
     */
    private String url = "https://share.example/wechatPage/shareHouse.html?";
    @Pref UserSP_ userSp;
    @Pref CitySP_ citySP;
    /**
     * Stays null until the page sends a shareInfo command; from then on ivShare and initShareUrl
     * prefer it over the extras.
     */
    BuildingInfo buildingInfo;
    /**
     * OpenCamera sets this to the capture target; the camera result reads it back because the
     * capture intent returns no path, while the gallery result replaces it with the picked file's
     * path.
     */
    private String mFilePath;
    @App MainApp mApp;
    @Bean(NetHandler.class) INetHandler netHandler;

    /**
     * Set to true by the collect check or a successful add, and to false by a successful remove;
     * ivFav sends "0" while false and "1" while true.
     */
    private boolean isFavFlag = false;//是否已收藏

    /**
     * initWeb must run before loadWeb so the client and the JavaScript bridge are in place for the
     * first load; doLoadIsCollect runs off the UI thread.
     */
    @AfterViews void afterViews(){
        initWeb();
        loadWeb();
        initBottom();
        doLoadIsCollect();
    }

    /**
     * initWeb
     */
    private void initWeb() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持javascript
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches JavaScriptClass as window.webview, for example window.webview.getPic().
        webView.addJavascriptInterface(new JavaScriptClass(this), "webview");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs cannot read other files or other origins; the setters
            // need API 16, hence the version check.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("yzk", "--- " + url);
                // 如果url是tel协议
                if (url.startsWith("tel:")) {
                    try {
                        // Takes the text after the first colon, so "tel:12345" gives "12345"; a
                        // bare "tel:" splits to one element, and the empty catch swallows the
                        // index error, so no dialog appears.
                        final String tel = url.split(":")[1];
                        AlertDialog.Builder builder = new AlertDialog.Builder(BuildDetailWebActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(tel);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.startDIAL(BuildDetailWebActivity.this, tel);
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
                } else if (url.equals("javascrript:getLocalTel;")) {
                    // Opens the contact picker; the chosen contact is handled under
                    // ReqCode.GET_CONTACT in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, ReqCode.GET_CONTACT);
                } else if (url.contains("javascrript:shareInfo&")) {
                    try {
                        // Decodes the address, cuts the prefix, and splits on "&" with limit -1 so
                        // empty fields keep their positions: salePoint, id, picSrc, name. For
                        // example "javascrript:shareInfo&A&12&p.jpg&N" gives
                        // ["A","12","p.jpg","N"]. With fewer than four fields the index error is
                        // caught after buildingInfo has already been replaced, so it is left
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
                }else if(url.contains("javascrript:getShare")){
                    // Fields are read by position after "&": [1] user id, [2] user name, [3] org
                    // id. Each later field has its own try, so "...getShare&u1&Ann" stores u1 and
                    // Ann and skips the org id. getUserinfoSetTag is called even when the user id
                    // is empty.
                    if(url.contains("&") && url.split("&").length > 1){
                        String userId = url.split("&")[1];
                        if(!TextUtils.isEmpty(userId))userSp.currUserId().put(userId);

                        try {
                            String orgId = url.split("&")[3];
                            if(!TextUtils.isEmpty(orgId))userSp.orgId().put(orgId);

                        }catch (Exception e){

                        }

                        try {
                            String userName = url.split("&")[2];
                            if(!TextUtils.isEmpty(userName))userSp.currUserName().put(userName);
                        }catch (Exception e){
                        }
                        netHandler.getUserinfoSetTag(userId,mApp);
                    }

                }else if(url.startsWith("daohang:") && url.length() > "daohang:".length()){
                    // The text after "daohang:" is parsed by fastjson as a LocationBean; bad JSON
                    // is caught and logged, and no popup is shown.
                    String locationJson = url.substring(url.lastIndexOf("daohang:")+"daohang:".length(), url.length());
                    try{
                        if(!TextUtils.isEmpty(locationJson)){
                            LocationBean locationBean = JSON.parseObject(locationJson,LocationBean.class);
                            if(locationBean != null){
                                showNavigationPop(locationBean);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    // Only .html and .jsp pages get H5 parameters: "a.html" becomes "a.html?" plus
                    // the parameters, while an address that already has a query goes through the
                    // two-argument overload.
                    if (url.contains(".html") || url.contains(".jsp")) {
                        if(url.endsWith(".html") || url.endsWith(".jsp"))//地址未携带参数
                            url += "?" + H5Helper.getH5Parameter(getApplicationContext());
                        else
                            url = H5Helper.getH5Parameter(getApplicationContext(), url);
                    }
                    // Utils.openOtherSite is given the activity's own base address; when it
                    // returns false, the page is loaded in this WebView.
                    if (!Utils.openOtherSite(BuildDetailWebActivity.this, url, BuildDetailWebActivity.this.url)) {
                        Log.d("yzk", "--- " + url);
                        webView.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 用页面标题作为标题栏文字
                if (view != null && !TextUtils.isEmpty(view.getTitle()))
                    tvBuildName.setText(view.getTitle());

                // 只有楼盘详情页显示分享按钮
                if (tvBuildName.getText().toString().trim().equals("楼盘详情"))
                    ivShare.setVisibility(View.VISIBLE);
                else
                    ivShare.setVisibility(View.GONE);
            }
        });
    }

    /**
     * loadWeb
     */
    private void loadWeb() {
        // companyId comes from the city preferences here, while initShareUrl takes it from
        // mApp.getCurrCity().
        String URL = url + "vheader=1"
                + "&companyId=" + citySP.cityId().get()
                + "&id=" + id
                + "&from=Android"
                + "&version=" + Utils.getVersionName(this)
                + "&deviceToken=" + Utils.getDeviceId(this)
                + "&h5Version=" +mApp.getH5Version();
        Log.d("yzk",URL);
        webView.loadUrl(URL);
    }

    /**
     * The latitude and longitude come from the page's daohang JSON; the popup is anchored at the
     * bottom centre of R.id.layout.
     */
    private void showNavigationPop(LocationBean locationBean){
        NavigationPopupWindow navigationPopupWindow = new NavigationPopupWindow(this);
        navigationPopupWindow.setLatitude(locationBean.getLatitude());
        navigationPopupWindow.setLongitude(locationBean.getLongitude());
        navigationPopupWindow.showAtLocation(findViewById(R.id.layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onBackPressed() {
        if (!onBack())
            super.onBackPressed();
    }

    /**
     * Shared by the back key and the back icon: it steps back through WebView history first and
     * returns false only when there is none, so the caller leaves the screen.
     */
    public boolean onBack() {
        if (webView != null && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return false;
    }

    @Click void ivBack(){
        if(!onBack()) finish();
    }

    /**
     * 收藏
     */
    @Click void ivFav(){
        if(!mApp.isLogined()){ // 未登录
            LoginActivity_.intent(this).start();
        }else{
            // 已登录
            if(!isFavFlag) doLoadFavBuild("0");
            else doLoadFavBuild("1");
        }
    }

    /**
     * 分享
     */
    @Click void ivShare(){
        // Uses the values the page sent through shareInfo when buildingInfo is set, otherwise the
        // extras; the same address goes into the title link, the text and setUrl.
        String url = initShareUrl();
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        if (buildingInfo != null) {
            // 标题
            oks.setTitle(buildingInfo.getName());
            // 标题链接
            oks.setTitleUrl(url);
            // 分享文本
            oks.setText(buildingInfo.getSalePoint() + "\n" + url);
            // 分享图片的网络地址
            oks.setImageUrl(buildingInfo.getPicSrc());
        }else{
            // 标题
            oks.setTitle(buildName);
            // 标题链接
            oks.setTitleUrl(url);
            // 分享文本
            oks.setText(salePoint + "\n" + url);
            // 分享图片的网络地址
            oks.setImageUrl(sharePicUrl);
        }

        oks.setUrl(url);

        // 启动分享GUI
        oks.show(this);
    }


    /**
     * Builds the share address from the current city and the page-supplied id when present; for
     * example, city 5 and id 12 give the suffix "?companyId=5&id=12&from=H5".
     */
    private String initShareUrl() {
        String companyId = mApp.getCurrCity().getId();
        String url_after = "";
        if (buildingInfo == null) {
            url_after = "?companyId=" + companyId
                    + "&id=" + id
                    + "&from=H5";
        } else {
            url_after = "?companyId=" + companyId
                    + "&id=" + buildingInfo.getId()
                    + "&from=H5";
        }
        return "https://share.example/wechatPage/shareHouse.html" + url_after;
    }

    /**
     * 楼盘收藏接口-支持取消收藏
     */
    @Background
    void doLoadFavBuild(String isLike) {
        // Runs on a background thread and always sends "0" as the fourth argument; every outcome
        // goes to goBackMainThreadFav together with isLike, so the UI thread knows which way the
        // toggle went. A null result is reported as the generic server error.
        XcfcFavBuildResult result = netHandler.postForGetFavBuild(mApp.getCurrUser().getId(), id, isLike, "0");
        if (result == null) {
            goBackMainThreadFav(getString(R.string.error_server_went_wrong), false,isLike);
            return;
        }
        if (!result.getResultSuccess()) {
            goBackMainThreadFav(result.getResultMsg(), false,isLike);
            return;
        } else {
            goBackMainThreadFav("", true,isLike);
            return;
        }
    }

    /**
     * 收藏或取消收藏的结果
     */
    @UiThread void goBackMainThreadFav(String msg, boolean succeed,String isLike) {
        if (succeed) {
            if(isLike.equals("0")){
                isFavFlag = true;
                ivFav.setBackgroundResource(R.drawable.btn_like_ok);
            }else if(isLike.equals("1")){
                isFavFlag = false;
                ivFav.setBackgroundResource(R.drawable.btn_like);
            }
        } else {
            Utils.toastMessageForce(this, msg);
        }
    }

    /**
     * Each tab layout holds children with the ids icon and title; all four are made clickable, and
     * only the home tab is shown as selected, with red text.
     */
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

        llBottomHome.findViewById(R.id.icon).setSelected(true);
        ((TextView) llBottomHome.findViewById(R.id.title)).setTextColor(Color.RED);

    }

    /**
     * Each tab reopens MainActivity with a "page" extra naming the tab and closes this screen.
     */
    @Click void llBottomHome(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_HOUSE);
        startActivity(intent);
        finish();
    }

    @Click void llBottomInfo(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_INFO);
        startActivity(intent);
        finish();
    }

    @Click void llBottomRec(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_REC);
        startActivity(intent);
        finish();
    }

    @Click void llBottomMine(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", ReqCode.PAGE_MINE);
        startActivity(intent);
        finish();
    }

    /**
     * 验证收藏接口
     */
    @Background void doLoadIsCollect(){
        // Skips entirely when not logged in; only a successful reply with a true value marks the
        // favourite, so a false reply or an error leaves isFavFlag false.
        if(!mApp.isLogined()) return;
        XcfcIsCollectResult result = netHandler.postForGetIsCollect(mApp.getCurrUser().getId(), id);
        if (result == null) {
            goBackMainIsCollect(getString(R.string.error_server_went_wrong), false);
            return;
        }
        if (!result.getResultSuccess()) {
            goBackMainIsCollect(result.getResultMsg(), false);
            return;
        } else {
            if (result.isObjValue()) {
                goBackMainIsCollect("",true);
            }
            return;
        }
    }

    /**
     * 验证是否收藏
     */
    @UiThread void goBackMainIsCollect(String msg, boolean succeed) {
        // msg is not read: a failed check shows nothing and only success changes the flag and
        // icon.
        if (succeed) {
            isFavFlag = true;
            ivFav.setBackgroundResource(R.drawable.btn_like_ok);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera branch reuses mFilePath from OpenCamera; the gallery branch resolves the
        // returned URI to a file path first. Both results are then sent to the page by choosePic.
        if (resultCode == RESULT_OK) {
            if (requestCode == ConstantsUtil.REQUEST_CAMERA) {

                try {
                    // 申明文件位置
                    mFilePath = PhotoUtil.samsungPhoneSetting(this, mFilePath);
                    choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == ConstantsUtil.REQUEST_GALLERY) {
                try {
                    // 申明文件位置
                    mFilePath = PhotoUtil.samsungPhoneSetting(this, getRealFilePath(data.getData()));
                    choosePic(mFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reads the contact's display name and id, then queries that contact's phone rows; any
        // exception, including a denied contacts permission, ends in the toast.
        if(resultCode == RESULT_OK && requestCode == ReqCode.GET_CONTACT){
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            try {
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));

                Cursor phone = contentResolver
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " + contactId, null, null);
                String usernumber = null;
                // When a contact has several numbers, the last row wins; with none, usernumber
                // stays null and reaches the page as the text "null".
                while (phone.moveToNext()) {
                    usernumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
                // Calls the page's window.addPhone, passing name and number as escaped
                // single-quoted JavaScript strings.
                webView.loadUrl("javascript:window.addPhone('" + escapeJs(username) + "', '" + escapeJs(usernumber) + "')");
            }catch(Exception e){
                Utils.toastMessageForce(this, "未授权通讯录读取权限");
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 转义后放入js单引号字符串
     */
    private static String escapeJs(String s) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example O'Neil becomes O\'Neil, and null becomes "null".
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Shown in response to the page's getPic call; item 0 opens the gallery and any other index
     * opens the camera.
     */
    private void choosePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选取方式：");
        String[] items = {"相册", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                        /*
                         * i=0表示“第一个列表项”，即“从相册中选取”。 i=1表示“第二个列表项”，即“拍照”。
						 */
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

    /**
     * The WebView calls these methods on a thread other than the UI thread, so getPic posts its
     * dialog to the WebView's thread.
     */
    class JavaScriptClass {
        Context mContext;

        JavaScriptClass(Context c) {
            mContext = c;
        }
        /* 供网页调用：选择图片 */
        @JavascriptInterface
        public void getPic() {
            webView.post(() -> choosePhoto());
        }

        @JavascriptInterface
        public void saveOrgId(String orgId) {
            // Writes the page-supplied org id straight to user preferences, the same key the
            // getShare command fills.
            userSp.orgId().put(orgId);
        }
    }

    private void StartGallery() {
        OpenGallery();
    }

    private void StartCamera() {
        OpenCamera();
    }

    /**
     * Returns silently when Utils.cameraAllowed says no. Otherwise it builds a fixed-name target
     * file and wraps it in a FileProvider URI under the package name plus ".fileProvider", so the
     * camera app can write into it; the path stays in mFilePath for the result.
     */
    private void OpenCamera() {
        if (!Utils.cameraAllowed(this)) {
            return;
        }
        mFilePath = FileUtil.getHeadImgPath(this, "minjie.png").getPath();

        // 申明意图
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 根据文件地址创建文件
        File file = new File(mFilePath);
        // 把文件地址转换成 FileProvider 的 Uri
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        // 设置系统相机拍摄照片完成后图片文件的存放地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, ConstantsUtil.REQUEST_CAMERA);
    }

    private void OpenGallery() {
        // Picks from external image media; the chosen URI comes back as data.getData() under
        // REQUEST_GALLERY.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent,
                ConstantsUtil.REQUEST_GALLERY);
    }

    /**
     * Decodes the image file, Base64-encodes it, and removes all whitespace so the string fits in
     * one single-quoted JavaScript literal passed to window.Recommend.getPicInfo. A missing file
     * is logged and nothing is sent; the stream is closed in finally.
     */
    private void choosePic(String path) {
        FileInputStream fis = null;
        try {
            fis= new FileInputStream(path);
            Bitmap bitmap= BitmapFactory.decodeStream(fis);
            String base64String = Base64Util.bitmapToBase64(bitmap);
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(base64String);
            base64String = m.replaceAll("");
            System.out.println("_________SSSSSSSSSS____________" + base64String);
            String js = "javascript:window.Recommend.getPicInfo('" + base64String + "')";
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

    /**
     * A null URI gives null; no scheme or a file scheme gives the URI path; a content URI is
     * looked up in the DATA column. No row, no column or any other scheme leaves the result null.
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
            Cursor cursor = this.getContentResolver().query(
                    uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA },
                    null, null, null);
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

}
