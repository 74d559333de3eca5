/*
 * Shows a web page of upcoming property listings inside the base web-view screen and lets the user
 * share a building from it. The page sends building data through links with the prefix
 * "javascrript:shareInfo&", which the web client intercepts and parses into buildingInfo. The
 * share icon is shown only while the page title is "楼盘详情". Tapping it builds a share link from the
 * current city id and building id, then opens the one-key share sheet.
 */
package com.ixvenor.grandehb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.entity.BuildingInfo;
import com.ixvenor.grandehb.net.H5Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.androidannotations.annotations.EActivity;

@EActivity
public class CountryNewBuildingActivity extends BaseWebViewActivity {

	BuildingInfo buildingInfo;
	ImageView iv_share;

	@Override
	protected int getlayoutResId() {
		return R.layout.activity_title_with_img;
	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		txt_title.setText("新盘预告");
		iv_share = findViewById(R.id.iv_share);
		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivShare();
			}
		});
	}

	@Override
	protected boolean showTab() {
		return true;
	}

	@Override
	protected String getLoadUrl() {
		return "https://h5.example/wechatPage/previewBuilding.html?"
		+ H5Helper.getH5Parameter(getApplicationContext());
	}

	BaseWebClient getWebViewClient() {
		return new BaseWebViewActivity.BaseWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading couponNum links, so they are
				// simply swallowed.
				if (!TextUtils.isEmpty(url) && url.contains("javascrript:couponNum&")) {
					return true;
				} else if (url.contains("javascrript:shareInfo&")) {
					try {
						// After URL decoding, the fields are split on "&" with limit -1, which
						// keeps empty trailing fields. Their order is sale point, id, picture,
						// name; for example "javascrript:shareInfo&A&12&p.jpg&B" gives id "12".
						String[] buildInfo = URLDecoder.decode(url, "utf-8")
								.substring("javascrript:shareInfo&".length())
								.split("&", -1);
						buildingInfo = new BuildingInfo();
						buildingInfo.setSalePoint(buildInfo[0]);
						buildingInfo.setId(buildInfo[1]);
						buildingInfo.setPicSrc(buildInfo[2]);
						buildingInfo.setName(buildInfo[3]);
					} catch (UnsupportedEncodingException | IllegalArgumentException | IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (view.getTitle() != null && view.getTitle().trim().equals("楼盘详情")) {
					iv_share.setVisibility(View.VISIBLE);
				} else {
					iv_share.setVisibility(View.GONE);
				}
			}

		};
	}

	@Override
	BaseChromeWebClient getWebChromeClient() {
		return new BaseChromeWebClient();
	}

	int selectTabPosition() {
		return 0;
	}

	@Override
	public boolean onBack() {
		// When at least three history entries exist (current index 2 or more) and a login or
		// account page is showing, back skips two entries instead of one.
		if (webView != null && webView.copyBackForwardList().getCurrentIndex() >= 2
				&& !TextUtils.isEmpty(webView.getUrl())
				&& (webView.getUrl().contains("login.html") || webView.getUrl()
						.contains("myAccount.html?"))) {
			// 登录或我的账户页面时后退两步
			try {
				webView.goBackOrForward(-2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onBack();
	}

	void ivShare() {
		// Nothing can be shared until the page has sent a shareInfo link.
		if (buildingInfo == null) {
			return;
		}
		String shareUrl = initShareUrl();
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(buildingInfo.getName());
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(buildingInfo.getSalePoint() + "\n" + shareUrl);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(buildingInfo.getPicSrc());
		// url在微信、Facebook等平台中使用
		oks.setUrl(shareUrl);
		// 启动分享GUI
		oks.show(CountryNewBuildingActivity.this);
	}

	private String initShareUrl() {
		// The share link carries the current city's id as companyId, with "from=H5" appended.
		String companyId = mApp.getCurrCity().getId();
		String url_after = "?" + "companyId=" + companyId + "&id="
				+ buildingInfo.getId() + "&from=" + "H5";
		return "https://h5.example/wechatPage/shareHouse.html"
				+ url_after;
	}
}
