/*
 * Shows a web page from the intent's "url" extra inside the shared web-view screen with its bottom
 * tab bar, adding H5 parameters to the URL before loading it. The web client catches pseudo-URLs
 * sent by the page. A coupon-count message fills the count badge, and an invite message starts
 * sharing. share() only opens the share sheet once Global.inviter is true. Until then it calls
 * initInvite, which checks the user with the server on its own thread and then either calls
 * share() again or asks the page to show a popup. onPageFinished hides the badge and the "more"
 * button on any page whose title is not the coupon title.
 */
package com.ixvenor.grandehb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.net.H5Helper;
import com.ixvenor.grandehb.net.protocol.BaseResult;
import com.ixvenor.grandehb.utils.Global;

import java.net.URLDecoder;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class MyCouponWebActivity extends BaseWebViewActivity {
    // 优惠券数量
    private TextView txt_count;

    @Override
    protected int getlayoutResId() {
        return R.layout.activity_my_coupon_web;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        txt_count = findViewById(R.id.txt_count);
        findViewById(R.id.txt_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreCoupon is inherited from BaseWebViewActivity and is set before the page's
                // own showMoreCoupon script is asked to run.
                moreCoupon = true;
                webView.loadUrl("javascript:myCouponList.showMoreCoupon()");
                // After the page shows the rest, both the button and the badge are hidden, so the
                // tap works once per page load.
                findViewById(R.id.txt_more).setVisibility(View.GONE);
                txt_count.setVisibility(View.GONE);
            }
        });
        // Opened from city selection: each bottom tab gets a listener that only closes this
        // screen, replacing any listener set on that tab earlier.
        boolean isFromChooseCity = getIntent().getBooleanExtra("fromChooseCity",false);
        if(isFromChooseCity){
            llBottomHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            llBottomInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            llBottomRec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            llBottomMine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected boolean showTab() {
        return true;
    }

    @Override
    protected String getLoadUrl() {
        // With no URL the screen is scheduled to finish and an empty string is still returned to
        // the caller.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return "";
        }
        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            txt_title.setText(title);
        } else {
            txt_title.setText("我的优惠券");
        }
        if (!TextUtils.isEmpty(url)) {
            // A URL that already has a query is passed whole to getH5Parameter and replaced by its
            // result; otherwise the trimmed URL gets "?" plus the parameter string, e.g. "a.html"
            // becomes "a.html?<params>".
            if (url.contains("?")) {
                url = H5Helper.getH5Parameter(getApplicationContext(), url);
            } else {
                url = url.trim() + "?" + H5Helper.getH5Parameter(getApplicationContext());
            }
        }

        Log.d("5566",url);
        return url;
    }

    @Override
    BaseWebViewActivity.BaseWebClient getWebViewClient() {
        return new BaseWebViewActivity.BaseWebClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the pseudo-URLs handled here; only
                // the fallback branch takes its value from the base client.
                boolean result = true;
                Log.d("7788", url);
                if (!TextUtils.isEmpty(url) && url.contains("javascrript:couponNum&")) {
                    // The count is everything after the marker, e.g. "...javascrript:couponNum&5"
                    // gives "5" and shows "5". "0" (after trim) hides only the badge, and an empty
                    // count hides both the badge and "more".
                    String couponNum = url.substring("javascrript:couponNum&".length() + url.indexOf("javascrript:couponNum&"), url.length());
                    if (!TextUtils.isEmpty(couponNum)) {
                        if (couponNum.trim().equals("0")) {
                            txt_count.setVisibility(View.GONE);
                        } else {
                            txt_count.setText(couponNum);
                            txt_count.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txt_count.setVisibility(View.GONE);
                        findViewById(R.id.txt_more).setVisibility(View.GONE);
                    }
                } else if (url.contains("javascrript:inviteRegist;")) {
                    // The invite message only triggers share(), which may first run the server
                    // check.
                    share();
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a page titled "我的优惠券" after trimming keeps the badge and "more" button as
                // they are. Any other title, or a missing title, hides both.
                if (view != null && !TextUtils.isEmpty(view.getTitle())) {
                    if (view.getTitle().trim().equals("我的优惠券")) {
                    } else {
                        txt_count.setVisibility(View.GONE);
                        findViewById(R.id.txt_more).setVisibility(View.GONE);
                    }
                } else {
                    txt_count.setVisibility(View.GONE);
                    findViewById(R.id.txt_more).setVisibility(View.GONE);
                }
            }
        };
    }


    @Override
    BaseWebViewActivity.BaseChromeWebClient getWebChromeClient() {
        return new BaseWebViewActivity.BaseChromeWebClient();
    }

    @Override
    int selectTabPosition() {
        return 3;
    }

    @UiThread
    public void share(){
        //若尚未确认是业务员，先发起请求校验
        if(!Global.inviter){
            // Not yet confirmed: only the check runs here, and the share sheet appears later if
            // initInvite succeeds and calls share() again.
            initInvite();
        }else {
            String userId = userSp.currUserId().get();
            String shareUrl = "https://api.example/wechatPage/shareRegister.html?id="+ userId+"&from=Android";
            Log.d("dev","inviteRegistration "+shareUrl);

            ShareSDK.initSDK(this);

            OnekeyShare oks = new OnekeyShare();

            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题
            String title = " ";
            // The title defaults to a single space. If the server sets a share title, the stored
            // user name is URL-decoded and put in front of it, e.g. name "Li" plus title " invites
            // you" gives "Li invites you".
            if (Global.versionResult != null && Global.versionResult.getXcfcParamMap() != null && !TextUtils.isEmpty(Global.versionResult.getXcfcParamMap().getShare_title())) {
                title = Global.versionResult.getXcfcParamMap().getShare_title();
                //分享标题前拼接业务员名称
                String name = userSp.currUserName().get();
                if (!TextUtils.isEmpty(name)) {
                    title = URLDecoder.decode(name) + title;
                }
            }
            oks.setTitle(title);
            // titleUrl是标题的网络链接
            oks.setTitleUrl(shareUrl);
            // text是分享文本
            String text = " ";
            if (Global.versionResult != null && Global.versionResult.getXcfcParamMap() != null && !TextUtils.isEmpty(Global.versionResult.getXcfcParamMap().getShare_content())) {
                text = Global.versionResult.getXcfcParamMap().getShare_content();
            }
            oks.setText(text);
            // 分享图片的网络地址
            oks.setImageUrl("https://api.example/broker/image/logo.jpg");

            // 分享链接
            oks.setUrl(shareUrl);

            // A final copy is needed so the anonymous callback can capture the text.
            final String finalText = text;
            // 将自定义内容分享到短信
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                // For the SMS platform the image is dropped and the link is appended to the text
                // in brackets, e.g. "text[shareUrl]".
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    //过滤短信平台
                    if ("ShortMessage".equals(platform.getName())) {
                        //短信只分享文字,其他不处理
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
    public void initInvite(){
        // The body starts its own thread, so the network call and the later share() or page call
        // run on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseResult result = netHandler.initInvite(userSp.currUserId().get());
                if(result!=null&&result.getResultSuccess()){
                    try{
                        //是业务员
                        String brokerName = result.getXcfcParamMap().getBrokerName();
                        if(!TextUtils.isEmpty(brokerName)){
                            //保存名称
                            userSp.currUserName().put(brokerName);
                        }
                        String approveState = result.getXcfcParamMap().getApproveState();
                        // approveState  是否审核盒子  approveStatus
                        if(!TextUtils.isEmpty(approveState)){
                            // showBox is true only when the version config exists, coupon_on_off4
                            // is non-empty, and is_need_approve_box trims to "1". For example,
                            // with approveState "1" and showBox true the page popup is shown,
                            // while approveState "2" shares at once.
                            boolean showBox = (Global.versionResult == null || Global.versionResult.getXcfcParamMap() == null || TextUtils.isEmpty(Global.versionResult.getXcfcParamMap().getCoupon_on_off4()) || Global.versionResult.getXcfcParamMap().getIs_need_approve_box() == null || !Global.versionResult.getXcfcParamMap().getIs_need_approve_box().trim().equals("1"))?false:true;
                            if("2".equals(approveState)||!showBox){
                                //都为通过 或者 不走审核流程 直接分享
                                Global.inviter = true;
                                share();
                            }else {//不为通过 弹框
                                // The WebView may only be touched on its own thread, so the script
                                // call is posted to it.
                                webView.post(() -> webView.loadUrl("javascript:Initial.showPop()"));
                            }
                        }else {
                            //approveState 为空 直接分享
                            Global.inviter = true;
                            share();
                        }
                    }catch (Exception e){
                        //抛出异常 不处理
                    }

                }else {
                    //访问失败 不处理
                }
            }
        }).start();
    }
}
