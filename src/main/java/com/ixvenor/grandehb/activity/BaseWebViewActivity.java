/*
 * Hosts one web page in a WebView for concrete subclasses, which supply the URL, the layout, the
 * tab settings and the two WebView clients. onCreate inflates the layout, optionally wires the
 * four-tab bottom bar, then configures the WebView and loads getLoadUrl() before handing control
 * to initOnCreate. Page script talks back in two ways: through the "webview" JavaScript bridge,
 * and through special URLs caught in BaseWebClient.shouldOverrideUrlLoading. Photo, contact and
 * file-chooser requests started here all return through onActivityResult, which sends results back
 * into the page with javascript: URLs or a pending ValueCallback. The fields mFilePath,
 * mUploadMessage, imageUri and moreCoupon carry state between those calls.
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
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.ixvenor.grandehb.net.NetHandler_;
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

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Abstract base activity; subclasses must return concrete clients from getWebViewClient and
 * getWebChromeClient, because initWebView installs them during onCreate before initOnCreate runs.
 */
@EActivity
public abstract class BaseWebViewActivity extends BaseActivity {

	/**
	 * Read once in initWebView and kept as pageUrl, which is also passed to Utils.openOtherSite
	 * when later navigation is intercepted.
	 */
	protected abstract String getLoadUrl();

	/**
	 * Request code shared by openFileChooser and onActivityResult; it must not clash with the
	 * camera, gallery or contact codes, because onActivityResult tests each of them in separate if
	 * statements.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	@App
	MainApp mApp;
	ImageView ivBack;
	TextView txt_title;
	private View view;
	protected LinearLayout llBottomHome;
	protected LinearLayout llBottomInfo;
	protected LinearLayout llBottomRec;
	protected LinearLayout llBottomMine;
	WebView webView;
	private View llBottom;
	WebSettings webSettings;
	private String pageUrl;

	@Pref
	CitySP_ citySP;

	BuildingInfo buildingInfo;
	/**
	 * Pending file-chooser callback. It is set in openFileChooser and answered at most once in
	 * onActivityResult, then cleared; if it is null when a result arrives, the result is dropped.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Camera output URI from the latest file chooser; it is returned when the chooser result is OK
	 * but carries no Intent.
	 */
	private Uri imageUri;
	@Pref
	UserSP_ userSp;
	@Bean(NetHandler.class)
	INetHandler netHandler;

	/**
	 * Reset to false on every intercepted navigation and read by onBack to decide whether the
	 * coupon page is reloaded instead of navigating back.
	 */
	protected boolean moreCoupon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to building each dependency directly when injection has not filled the field
		// before this point.
		if (netHandler == null) {
			netHandler = NetHandler_.getInstance_(this);
		}
		if (mApp == null) {
			mApp = (MainApp) context.getApplicationContext();
		}
		if (citySP == null) {
			citySP = new CitySP_(this);
		}
		if (userSp == null) {
			userSp = new UserSP_(this);
		}

		// A layout id of 0 selects the default layout; a custom layout needs webview, iv_back and
		// txt_title, while ll_bottom2 is optional.
		if (getlayoutResId() == 0) {
			view = LayoutInflater.from(this).inflate(
					R.layout.activity_base_web, null, false);
		} else {
			view = LayoutInflater.from(this).inflate(getlayoutResId(), null,
					false);
		}
		llBottom = view.findViewById(R.id.ll_bottom2);
		if (showTab()) {
			if (llBottom != null) {
				llBottom.setVisibility(View.VISIBLE);
				initBottom();
			}
		} else {
			if (llBottom != null) {
				llBottom.setVisibility(View.GONE);
			}
		}
		// Order matters: initWebView uses the webView found by initView, and initOnCreate runs
		// last so subclasses see a WebView that is already configured and loading.
		setContentView(view);
		initView();
		initWebView();
		initOnCreate(savedInstanceState);
	}

	protected abstract boolean showTab();

	/**
	 * Called only when showTab() is true and ll_bottom2 exists; each of the four tab views must
	 * contain an icon and a title child.
	 */
	protected void initBottom() {
		llBottomHome = llBottom.findViewById(R.id.ll_bottom_home);
		llBottomInfo = llBottom.findViewById(R.id.ll_bottom_info);
		llBottomRec = llBottom.findViewById(R.id.ll_bottom_rec);
		llBottomMine = llBottom.findViewById(R.id.ll_bottom_mine);
		((ImageView) llBottomHome.findViewById(R.id.icon))
				.setImageResource(R.drawable.selector_bottom_home);
		((TextView) llBottomHome.findViewById(R.id.title))
				.setText(R.string.txt_houses_activity_main);
		((ImageView) llBottomInfo.findViewById(R.id.icon))
				.setImageResource(R.drawable.selector_bottom_info);
		((TextView) llBottomInfo.findViewById(R.id.title))
				.setText(R.string.txt_info_activity_main);
		((ImageView) llBottomRec.findViewById(R.id.icon))
				.setImageResource(R.drawable.selector_bottom_rec);
		((TextView) llBottomRec.findViewById(R.id.title))
				.setText(R.string.txt_recom_activity_main);
		((ImageView) llBottomMine.findViewById(R.id.icon))
				.setImageResource(R.drawable.selector_bottom_mine);
		((TextView) llBottomMine.findViewById(R.id.title))
				.setText(R.string.txt_mine_activity_main);

		// Positions 0 to 3 select and colour one tab; any other value leaves every tab unselected.
		switch (selectTabPosition()) {
			case 0:
				llBottomHome.findViewById(R.id.icon).setSelected(true);
				((TextView) llBottomHome.findViewById(R.id.title))
						.setTextColor(Color.RED);
				break;
			case 1:
				llBottomInfo.findViewById(R.id.icon).setSelected(true);
				((TextView) llBottomInfo.findViewById(R.id.title))
						.setTextColor(Color.RED);
				break;
			case 2:
				llBottomRec.findViewById(R.id.icon).setSelected(true);
				((TextView) llBottomRec.findViewById(R.id.title))
						.setTextColor(Color.RED);
				break;
			case 3:
				llBottomMine.findViewById(R.id.icon).setSelected(true);
				((TextView) llBottomMine.findViewById(R.id.title))
						.setTextColor(Color.RED);
				break;
			default:
				break;
		}

		// Every tab reopens MainActivity with a page extra and finishes this activity, so tab
		// presses never stack web screens.
		llBottomHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llBottomHome();
			}
		});
		llBottomInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llBottomInfo();
			}
		});
		llBottomRec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llBottomRec();
			}
		});
		llBottomMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llBottomMine();
			}
		});

	}

	abstract int selectTabPosition();

	private void initView() {
		ivBack = view.findViewById(R.id.iv_back);
		txt_title = view.findViewById(R.id.txt_title);
		webView = view.findViewById(R.id.webview);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow follows the same rule as the system back key: the activity closes
				// only when onBack did not consume the press.
				if (!onBack()) {
					finish();
				}

			}
		});

	}

	private void initWebView() {
		// Cache, history and form data are wiped on every creation, so each instance starts
		// without earlier pages to go back to.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);//隐藏放大缩小按钮
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setDomStorageEnabled(true);
		// This second cache-mode call replaces the LOAD_CACHE_ELSE_NETWORK value set above, so
		// pages load with LOAD_NO_CACHE.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Registered before the first loadUrl so the bridge object, named "webview" in page
		// script, exists when the first page runs.
		webView.addJavascriptInterface(new JavaScriptClass(this), "webview");
		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(getWebChromeClient());
		pageUrl = getLoadUrl();
		webView.loadUrl(pageUrl);

	}

	protected abstract void initOnCreate(Bundle savedInstanceState);

	protected abstract int getlayoutResId();

	/**
	 * Bridge methods are called by page script on a WebView thread, not the main thread, so
	 * anything touching views is posted to the UI thread.
	 */
	class JavaScriptClass {

		Context mContext;

		JavaScriptClass(Context c) {
			mContext = c;
		}

		// js调用
		@JavascriptInterface
		public void saveOrgId(String orgId) {
			// Writes the same preference key that the getShare URL handler also sets.
			userSp.orgId().put(orgId);
		}

		// js调用
		@JavascriptInterface
		public void getPic() {
			// Posted to the WebView's thread because choosePhoto builds and shows a dialog, which
			// needs the UI thread.
			webView.post(() -> choosePhoto());
		}

		/**
		 * 获取APP版本号
		 *
		 * @return
		 */
		@JavascriptInterface
		public String getNativeAppVersion() {
			return "1.6";
		}
	}

	@Override
	public void onBackPressed() {
		if (!onBack()) {
			super.onBackPressed();
		}
	}

	/**
	 * The four tab handlers differ only in the page extra passed to MainActivity.
	 */
	private void llBottomHome() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("page", ReqCode.PAGE_HOUSE);
		startActivity(intent);
		finish();
	}

	private void llBottomInfo() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("page", ReqCode.PAGE_INFO);
		startActivity(intent);
		finish();
	}

	private void llBottomRec() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("page", ReqCode.PAGE_REC);
		startActivity(intent);
		finish();
	}

	private void llBottomMine() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("page", ReqCode.PAGE_MINE);
		startActivity(intent);
		finish();
	}

	/**
	 * Photo path shared between OpenCamera, which sets it before launching the camera, and
	 * onActivityResult, which reads it when the capture returns.
	 */
	private String mFilePath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Camera result: the stored path is handed to PhotoUtil.samsungPhoneSetting, and the
			// returned path is decoded and sent to the page by choosePic.
			if (requestCode == ConstantsUtil.REQUEST_CAMERA) {
				try {
					mFilePath = PhotoUtil
							.samsungPhoneSetting(this, mFilePath);
					choosePic(mFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == ConstantsUtil.REQUEST_GALLERY) {
				// Gallery result: the picked URI is turned into a file path by getRealFilePath,
				// which yields null for schemes it cannot resolve.
				Uri selectImage = data.getData();
				try {
					mFilePath = PhotoUtil.samsungPhoneSetting(this,
							getRealFilePath(selectImage));
					choosePic(mFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		// Reads display_name and _id from the picked contact, then scans every phone row for that
		// id; the loop keeps the last number, so for a contact with two numbers the second row's
		// number is sent.
		if (resultCode == RESULT_OK && requestCode == ReqCode.GET_CONTACT) {
			//取出電話本中選中聯繫人的DID(聯絡人id)，通過id找到手機號
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			String username = null, usernumber = null;
			try {
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				cursor.moveToFirst();
				username = cursor.getString(cursor
						.getColumnIndex("display_name"));//獲取用戶名
				String contactId = cursor.getString(cursor
						.getColumnIndex("_id"));//獲取聯系人Id
				Cursor phone = contentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + contactId, null, null);
				while (phone.moveToNext()) {
					usernumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phone.close();

			} catch (Exception e) {
				// Any failure, including a denied contacts permission, shows this toast and
				// returns, so the page's addPhone is not called.
				Utils.toastMessageForce(BaseWebViewActivity.this, "未授权通讯录读取权限");
				return;
			}
			// Values are escaped for single-quoted literals; a null name or number is concatenated
			// as the text null, and addPhone receives that string.
			webView.loadUrl("javascript:window.addPhone('" + escapeJs(username) + "', '" + escapeJs(usernumber) + "')");
		}

		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// Cancelled result gives null; an OK result with no Intent gives imageUri; otherwise
			// the returned content URI is used. The callback is cleared afterwards so a second
			// result cannot reach it.
			Uri result = resultCode != RESULT_OK ? null : data == null ? imageUri : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled; for example it's becomes it\'s. Null passes through unchanged.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	abstract BaseWebClient getWebViewClient();

	/**
	 * Intercepts every navigation and always returns true, so the WebView never follows a URL
	 * itself; each branch handles the URL or loads it explicitly.
	 */
	class BaseWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
												String url) {
			Log.d("yzk", "--- " + url);
			moreCoupon = false;
			if (url.startsWith("tel:")) {
				try {
					// For tel:123 the number is 123; a bare tel: has no second part, and the
					// exception it throws is swallowed without showing a dialog.
					final String tel = url.split(":")[1];
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this);
					builder.setCancelable(false);
					builder.setMessage(tel);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.startDIAL(BaseWebViewActivity.this, tel);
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
				startActivityForResult(
						new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI), ReqCode.GET_CONTACT);

			} else if (url.startsWith("daohang:") && url.length() > "daohang:".length()) {
				// The text after the last daohang: is parsed as JSON into a LocationBean; a parse
				// failure is printed and no popup is shown.
				String location = url.substring(url.lastIndexOf("daohang:") + "daohang:".length(), url.length());
				if (!TextUtils.isEmpty(location)) {
					try {
						LocationBean locationBean = JSON.parseObject(location, LocationBean.class);
						if (locationBean != null) {
							showNavigationPop(locationBean);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (url.contains("javascrript:getShare")) {
				// Fields are split on ampersands: index 1 is the user id, 2 the name, 3 the org
				// id. For javascrript:getShare&u1&nm&o9 all three are stored; a missing trailing
				// field throws inside its own try and is skipped.
				if (url.contains("&") && url.split("&").length > 1) {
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
					// Called whenever the split has at least two parts, even if the user id is
					// empty.
					netHandler.getUserinfoSetTag(userId, mApp);
				}

			} else if (url.contains("javascrript:shareInfo&")) {
				// Splitting with limit -1 keeps empty fields, so the positions salePoint, id,
				// picSrc and name stay fixed. A new BuildingInfo is assigned before the fields are
				// set, so input with fewer than four fields leaves a partly filled object.
				try {
					String[] buildInfo = URLDecoder.decode(url, "utf-8")
							.substring("javascrript:shareInfo&".length(),
									URLDecoder.decode(url, "utf-8").length())
							.split("&", -1);
					buildingInfo = new BuildingInfo();
					buildingInfo.setSalePoint(buildInfo[0]);
					buildingInfo.setId(buildInfo[1]);
					buildingInfo.setPicSrc(buildInfo[2]);
					buildingInfo.setName(buildInfo[3]);
				} catch (UnsupportedEncodingException | IllegalArgumentException | IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			} else {
				// Page URLs ending in .html or .jsp get ?plus the H5 parameters appended, for
				// example a/b.html becomes a/b.html?<params>; other .html or .jsp URLs go through
				// the two-argument H5Helper form.
				if (url.contains(".html") || url.contains(".jsp")) {
					if (url.endsWith(".html") || url.endsWith(".jsp")) {
						url += "?"
								+ H5Helper.getH5Parameter(getApplicationContext());
					} else {
						url = H5Helper.getH5Parameter(getApplicationContext(), url);
					}
				}
				// Utils.openOtherSite decides, given the first loaded URL, whether the link leaves
				// this WebView; only when it returns false is the URL loaded here.
				if (!Utils.openOtherSite(BaseWebViewActivity.this, url, pageUrl)) {
					Log.d("yzk", "--- " + url);
					webView.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The toolbar title follows the page title, and an empty title keeps the previous
			// text.
			if (view != null && !TextUtils.isEmpty(view.getTitle())) {
				txt_title.setText(view.getTitle());
			}
		}

	}

	class BaseChromeWebClient extends WebChromeClient {
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			// Adapts the array callback to the single-Uri chooser: null stays null, anything else
			// becomes a one-element array. Returning true means the callback will be answered from
			// onActivityResult.
			openFileChooser(uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri}));
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			// Replaces any callback still pending from an earlier chooser.
			mUploadMessage = uploadMsg;

			File imageStorageDir = FileUtil.getHeadImgPath(BaseWebViewActivity.this, "TestApp");

			if (!imageStorageDir.exists()) {
				imageStorageDir.mkdirs();
			}

			// The timestamp gives each chooser its own camera file, exposed through the
			// packageName.fileProvider authority, which must match the provider declared for the
			// app.
			File file = new File(imageStorageDir + File.separator + "IMG_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg");

			imageUri = FileProvider.getUriForFile(BaseWebViewActivity.this, getPackageName() + ".fileProvider", file);

			final Intent captureIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The GET_CONTENT picker is the base intent, and the camera and album intents are
			// offered next to it; all three answer under FILECHOOSER_RESULTCODE.
			Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent, albumIntent});
			BaseWebViewActivity.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

		}

		/**
		 * Both extra overloads ignore acceptType and capture and forward to the one-argument form.
		 */
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}
	}

	abstract BaseChromeWebClient getWebChromeClient();

	/**
	 * 显示导航对话框
	 *
	 * @param locationBean
	 */
	private void showNavigationPop(LocationBean locationBean) {
		NavigationPopupWindow navigationPopupWindow = new NavigationPopupWindow(this);
		navigationPopupWindow.setLatitude(locationBean.getLatitude());
		navigationPopupWindow.setLongitude(locationBean.getLongitude());
		navigationPopupWindow.showAtLocation(findViewById(R.id.layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void choosePhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选取方式：");

		String[] items = {"相册", "拍照"};
		builder.setNegativeButton("取消", null);
		// Item 0 opens the gallery; any other item opens the camera.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {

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
		// Returns silently when Utils.cameraAllowed refuses, so no result comes back.
		if (!Utils.cameraAllowed(this)) {
			return;
		}
		// The file name is fixed, so each capture overwrites the previous one; mFilePath is set
		// before launch because onActivityResult reads it.
		mFilePath = FileUtil.getHeadImgPath(this, "minjie.png").getPath();

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(mFilePath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, ConstantsUtil.REQUEST_CAMERA);
	}

	private void OpenGallery() {

		Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
		albumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(albumIntent, ConstantsUtil.REQUEST_GALLERY);
	}

	/**
	 * Decodes the file to a bitmap, Base64-encodes it, strips all whitespace so the JavaScript
	 * literal stays on one line, then passes it to window.Recommend.getPicInfo in the page.
	 */
	private void choosePic(String path) {

		FileInputStream is = null;
		try {
			is = new FileInputStream(path);
			Bitmap picBitmap = BitmapFactory.decodeStream(is);

			String picBase = Base64Util.bitmapToBase64(picBitmap);

			Pattern p = Pattern.compile("\t|\r|\n|\\s*");

			Matcher m = p.matcher(picBase);

			picBase = m.replaceAll("");

			System.out.println("_________SSSSSSSSSS____________" + picBase);

			String url = "javascript:window.Recommend.getPicInfo('" + picBase
					+ "')";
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
	 * Null URI gives null; no scheme or the file scheme gives the URI path; the content scheme
	 * gives the DATA column of the first row; any other scheme gives null.
	 */
	public String getRealFilePath(Uri uri) {

		String file = null;

		if (null == uri)
			return file;

		final String scheme = uri.getScheme();

		if (scheme == null)
			file = uri.getPath();

		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {

			file = uri.getPath();

		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

			Cursor cursor = getContentResolver().query(uri,
					new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

			if (null != cursor) {

				if (cursor.moveToFirst()) {

					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

					if (index > -1)
						file = cursor.getString(index);

				}

				cursor.close();

			}

		}

		return file;
	}

	/**
	 * 返回键处理
	 *
	 * @return true处理结束 false未处理
	 */
	public boolean onBack() {
		// Returns true when the press was handled. On the coupon-list page with moreCoupon set,
		// the page reloads; otherwise, with history, it goes back unless the current URL contains
		// login.html or myAccount.html?, in which case false lets the caller finish.
		if (webView != null && !TextUtils.isEmpty(webView.getTitle())
				&& webView.getTitle().trim().equals("我的优惠券") && moreCoupon) {
			moreCoupon = false;
			webView.reload();
			return true;
		} else if (webView != null && webView.canGoBack()) {
			if (!TextUtils.isEmpty(webView.getUrl())
					&& (webView.getUrl().contains("login.html") || webView
					.getUrl().contains("myAccount.html?"))) {
				return false;
			} else {
				webView.goBack();
			}
			return true;
		} else {
			return false;
		}
	}
}
