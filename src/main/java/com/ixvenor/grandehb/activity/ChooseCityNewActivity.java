/*
 * Shows a pinyin-sorted list of the app's cities and, at the same time, uses a Baidu location
 * client to offer the user's current city. afterViews shows a blocking progress dialog, starts
 * location, attaches a floating letter view to the window manager for the SideBar, and sorts the
 * names off the UI thread. doBindData then fills the list, closes the dialog and, half a second
 * later, may show a coupon dialog. A location fix starts a background server query. Its result is
 * stored in a shared field and read back on the main thread through handler to decide whether the
 * current-city label can be tapped.
 */
package com.ixvenor.grandehb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvenor.grandehb.MainActivity;
import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.base.BaseActivity;
import com.ixvenor.grandehb.adapter.ChooseCityNewAdapter;
import com.ixvenor.grandehb.adapter.ChooseTwoCityAdapter;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.model.XcfcCity;
import com.ixvenor.grandehb.model.XcfcDistrict;
import com.ixvenor.grandehb.net.INetHandler;
import com.ixvenor.grandehb.net.NetHandler;
import com.ixvenor.grandehb.net.protocol.XcfcObjectResult;
import com.ixvenor.grandehb.utils.CouponDialog;
import com.ixvenor.grandehb.utils.Global;
import com.ixvenor.grandehb.utils.Pinyin_Comparator;
import com.ixvenor.grandehb.views.ProcessingDialog;
import com.ixvenor.grandehb.views.SideBar;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Lists cities sorted by pinyin and locates the user to offer the current city. Any choice stores
 * the city in mApp and opens MainActivity with page ReqCode.PAGE_NO, then finishes this screen.
 */
@EActivity(R.layout.activity_choose_city_new)
public class ChooseCityNewActivity extends BaseActivity {

	@App
	MainApp mApp;
	@ViewById(R.id.sideBar)
	SideBar indexBar;
	@ViewById(R.id.iv_back)
	ImageView ivBack;
	@ViewById(R.id.lv_city)
	ListView lvCity;
	@ViewById(R.id.tv_nowcity)
	TextView tv_nowcity;
	@ViewById(R.id.tv_nowcity_nodata)
	TextView tv_nowcity_nodata;
	ChooseCityNewAdapter chooseCityAdapter;
	ChooseTwoCityAdapter cityAdapter;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	@Bean(NetHandler.class)
	INetHandler netHandler;
	ProcessingDialog processingDialog;
	/**
	 * Registered in afterViews; its callback stops the client, so only the first report is used.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	public LocationClient mLocationClient = null;
	/**
	 * Written by queryDefaultCity on a background thread and read on the main thread by runnableUi
	 * and nowcity; it stays null until the server answers.
	 */
	XcfcObjectResult<XcfcCity> result;
	XcfcDistrict[] districts = null;
	/**
	 * Defaults to true when the launching intent omits the extra; false suppresses the coupon
	 * dialog.
	 */
	@Extra
	boolean showCoupon = true;

	Handler handler = new Handler();
	/**
	 * Runs on the main thread via handler. A returned name of "全国" means the server has no entry
	 * for the located city, so the notice is shown and the label is made unclickable.
	 */
	Runnable runnableUi = new Runnable() {
		public void run() {
			if (result == null || result.getObject() == null) {
				Toast.makeText(ChooseCityNewActivity.this, "接口返回数据为空",
						Toast.LENGTH_SHORT).show();
			} else {
				if ("全国".equals(result.getObject().getName())) {
//					没有你的城市
					tv_nowcity_nodata.setVisibility(View.VISIBLE);
					tv_nowcity.setClickable(false);
				} else {
					tv_nowcity_nodata.setVisibility(View.GONE);
					tv_nowcity.setClickable(true);
				}
			}
		}
	};

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or empty city triggers no query, and the client is still stopped
			// below, so location is not retried.
			if (location != null && !TextUtils.isEmpty(location.getCity())) {
				tv_nowcity.setText(location.getCity());
				queryDefaultCity(location.getCity());
			}
			// Without this stop, the 1000 ms scan span set in initLocation would keep delivering
			// fixes and repeat the server query each second.
			mLocationClient.stop();
		}
	}

	// 当前城市
	@Click(R.id.tv_nowcity)
	void nowcity() {
		// Until the server has named the located city there is nothing to choose.
		if (result == null || result.getObject() == null) {
			return;
		}
		XcfcCity mXcfcCity = new XcfcCity();
		mXcfcCity.setId(result.getObject().getId());
		mXcfcCity.setName(result.getObject().getName());
		mXcfcCity.setAlias(result.getObject().getName());
		mApp.setCurrCity(mXcfcCity);

		Intent i = new Intent(ChooseCityNewActivity.this, MainActivity.class);
		i.putExtra("page", ReqCode.PAGE_NO);
		startActivity(i);
		ChooseCityNewActivity.this.finish();

	}

	// 全国
	@Click(R.id.tv_allword)
	void allword() {
		XcfcCity mXcfcCity = new XcfcCity();
		// The id "-1" goes with the name "全国", the same name runnableUi treats as having no
		// specific city.
		mXcfcCity.setId("-1");
		mXcfcCity.setName("全国");
		mXcfcCity.setAlias("全国");
		mApp.setCurrCity(mXcfcCity);

		Intent i = new Intent(ChooseCityNewActivity.this, MainActivity.class);
		i.putExtra("page", ReqCode.PAGE_NO);
		startActivity(i);
		ChooseCityNewActivity.this.finish();

	}

	@AfterViews
	void afterViews() {
		// The dialog cannot be cancelled and is only dismissed in doBindData, so the screen stays
		// blocked until the sorted list is bound.
		showProcessDialog();
		// 获取定位服务
		mLocationClient = new LocationClient(getApplicationContext()); //
																		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		// 设置相关参数
		initLocation();

		indexBar = findViewById(R.id.sideBar);
		indexBar.setListView(lvCity);

		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);

		mDialogText.setVisibility(View.INVISIBLE);

		// The overlay is neither focusable nor touchable, so touches pass through to the list
		// below. It starts INVISIBLE and is shown by the SideBar through setTextView.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// This view lives in the window manager, not the layout, so onDestroy must remove it.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);

		doLoadCity();
	}

	/**
	 * The coupon dialog appears only when the server switch, trimmed, equals "1" and showCoupon is
	 * true; for example " 1 " qualifies. Any exception is printed and swallowed.
	 */
	private void showCouponDialog() {
		try {
			if (Global.versionResult != null
					&& Global.versionResult.getXcfcParamMap() != null
					&& !TextUtils.isEmpty(Global.versionResult.getXcfcParamMap()
							.getCoupon_on_off())) {
				if (Global.versionResult.getXcfcParamMap().getCoupon_on_off()
						.trim().equals("1") && showCoupon) {
					CouponDialog dialog = new CouponDialog(ChooseCityNewActivity.this);
					dialog.setCancelable(false);
					dialog.showDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Background
	void doLoadCity() {
		// Names are copied into a new array so sorting leaves mApp's city order intact; the click
		// handler relies on that order to map a name back to its city.
		String[] cityName = new String[mApp.getCities().length];
		for (int i = 0; i < mApp.getCities().length; i++) {
			cityName[i] = mApp.getCities()[i].getName();

		}
		Arrays.sort(cityName, new Pinyin_Comparator());
		doBindData(cityName);
	}

	@Click
	void ivBack() {
		ChooseCityNewActivity.this.finish();
	}

	@UiThread
	void doBindData(final String[] cityName) {
		dismissProcessingDialog();
		chooseCityAdapter = new ChooseCityNewAdapter(
				ChooseCityNewActivity.this, cityName);
		lvCity.setAdapter(chooseCityAdapter);
		// List positions index the sorted names, not mApp.getCities(), so the handler finds the
		// city by matching its name.
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// j ends as the first city whose name equals the tapped name; flag stops later
				// duplicates from overwriting it. For example, entries named the same at indexes 3
				// and 7 give j = 3.
				int j = -1;
				boolean flag = true;
				for (int i = 0; i < cityName.length; i++) {
					if (mApp.getCities()[i].getName().equals(cityName[position])) {
						if (flag == true) {
							j = i;
							flag = false;
						}
					}
				}
				mApp.setCurrCity(mApp.getCities()[j]);

				// 跳转至首页
				Intent i = new Intent(ChooseCityNewActivity.this,
						MainActivity.class);
				i.putExtra("page", ReqCode.PAGE_NO);
				ChooseCityNewActivity.this.startActivity(i);
				finish();
			}
		});

		// The coupon check waits 500 ms after the list is bound.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showCouponDialog();
			}
		}, 500);

	}

	private void showProcessDialog() {

		// The cancel listener does nothing; together with setCancelable(false), the user cannot
		// dismiss the dialog.
		processingDialog = new ProcessingDialog(context, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		processingDialog.setCancelable(false);
		processingDialog.show();
	}

	private void dismissProcessingDialog() {
		if (processingDialog != null) {
			processingDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The floating letter was added to the window manager in afterViews.
		if (mWindowManager != null) {
			mWindowManager.removeView(mDialogText);
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(1000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);
		option.setWifiCacheTimeOut(5 * 60 * 1000);// 可选，可以配置网络定位时候的wifi的有效时间,防止定位出现模糊定位现象
		option.setEnableSimulateGps(false);// 可选，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Background
	void queryDefaultCity(final String cityName) {
		// The blocking network call runs here, off the main thread, and stores its answer in the
		// shared result field before the UI is notified.
		result = netHandler.postForGetCityHouse(cityName);
		// The new thread only posts runnableUi to handler, which was created with the activity on
		// the main thread, so the view updates run there.
		new Thread() {

			@Override
			public void run() {
				handler.post(runnableUi);

			}

		}.start();

	}
}
