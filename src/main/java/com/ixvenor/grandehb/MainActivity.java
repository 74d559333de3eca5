package com.ixvenor.grandehb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvenor.grandehb.base.BaseActivity;
import com.ixvenor.grandehb.config.ReqCode;
import com.ixvenor.grandehb.entity.BaseData;
import com.ixvenor.grandehb.entity.ClickBack;
import com.ixvenor.grandehb.entity.ClickBtnType;
import com.ixvenor.grandehb.entity.ShareDownloadInfo;
import com.ixvenor.grandehb.fragment.MineWebFragment;
import com.ixvenor.grandehb.net.RetrofitFactory;
import com.ixvenor.grandehb.utils.Global;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the four bottom-navigation tabs, and on creation asks the server whether this app version
 * is still current.
 */
public class MainActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private static final String TAG = "MainActivity";
    private BottomNavigationView navView;
    // The version check, cancelled when the activity is destroyed before its answer arrives.
    private Call<BaseData<String, ShareDownloadInfo>> versionCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any other setup and unregistered in onDestroy. The ClickBack and
        // ClickBtnType handlers below run on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        // Kept as a field so onClickEvent can switch tabs later.
        navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_info,
                R.id.navigation_recommended, R.id.navigation_mine)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Binds tab taps to the nav graph, so setSelectedItemId in onClickEvent also navigates,
        // not just highlights.
        NavigationUI.setupWithNavController(navView, navController);
        // Tapping the tab shown keeps it as it is; an item only marked current still opens its tab.
        navView.setOnItemReselectedListener(item -> {
            if (item.getItemId() != navController.getCurrentDestination().getId()) {
                NavigationUI.onNavDestinationSelected(item, navController);
            }
        });
        showPage(getIntent());
        // The request is asynchronous, so any update dialog appears some time after the activity
        // is shown.
        checkH5Version();
    }

    /**
     * 版本更新
     */
    private void checkH5Version() {
        // The response's objValue holds the latest version, and paramMap.final_compatible_version
        // holds the lowest version still allowed to run.
        versionCall = RetrofitFactory.getInstance().getApiService().getAppVersionInfo("1");
        versionCall.enqueue(new Callback<BaseData<String, ShareDownloadInfo>>() {
            @Override
            public void onResponse(Call<BaseData<String, ShareDownloadInfo>> call, Response<BaseData<String, ShareDownloadInfo>> response) {
                // A null body ends quietly, with no dialog and no toast.
                if (response.body() == null)
                    return;
                // The older screens read the share texts and switches from here.
                Global.versionResult = response.body();
                //接口配置的版本号比较
                String file_Version = BuildConfig.VERSION_NAME.trim();
                // Both stay null unless the server sends non-empty values, and both are needed for
                // the comparison below.
                String objValue = null;
                String final_compatible_version = null;
                if (response.body().getObjValue() != null && !TextUtils.isEmpty(response.body().getObjValue())) {
                    objValue = response.body().getObjValue().trim();
                }
                if (response.body().getParamMap() != null && !TextUtils.isEmpty(response.body().getParamMap().getFinal_compatible_version())) {
                    final_compatible_version = response.body().getParamMap().getFinal_compatible_version().trim();
                }
                // If either value is missing, no update prompt is shown.
                if (!TextUtils.isEmpty(objValue) && !TextUtils.isEmpty(final_compatible_version)) {
                    try {
                        // Versions are compared number by number between the dots, e.g. "2.6" is
                        // older than "2.10" and newer than "2.5.1". A part that is not a number
                        // throws, and the error is only logged.
                        // Below the lowest allowed version the update is forced (mode 0).
                        // Otherwise an optional prompt (mode 1) appears only when older than the
                        // latest.
                        if (compareVersions(file_Version, final_compatible_version) < 0) {
                            // The title shows the server's version string with its dots kept.
                            updateDialog(response.body().getParamMap(), 0, response.body().getObjValue());
                        } else {
                            if (compareVersions(file_Version, objValue) < 0) {
                                updateDialog(response.body().getParamMap(), 1, response.body().getObjValue());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseData<String, ShareDownloadInfo>> call, Throwable t) {
                // Only transport failures and the cancel in onDestroy reach here. An empty or null
                // body is handled in onResponse.
                if (!call.isCanceled()) {
                    ToastUtils.showShort("网络异常，请重试");
                }
            }
        });

    }

    /** Below zero when version a is older than b, comparing the numbers between the dots in turn (missing ones are 0). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * @param downloadInfo
     * @param type         =0强制 1选择
     * @param versionName
     */
    private void updateDialog(final ShareDownloadInfo downloadInfo, int type, String versionName) {
        // Builds a dialog 85% of the screen width that back and outside taps cannot close.
        final Dialog customDialog;
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_for_update, null);
        TextView textView = layout.findViewById(R.id.dialog_content);
        TextView dialog_title = layout.findViewById(R.id.dialog_title);
        dialog_title.setText("发现新版本:" + versionName);
        Button dialog_cancel = layout.findViewById(R.id.dialog_cancel);
        Button dialog_ok = layout.findViewById(R.id.dialog_ok);
        Button dialog_await = layout.findViewById(R.id.dialog_await);
        // Forced mode hides cancel and "remind later", leaving only the download button, so the
        // dialog cannot be dismissed.
        if (type == 0) {
            dialog_cancel.setVisibility(View.GONE);
            dialog_await.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(downloadInfo.getVersion_desc())) {
            // The server text carries literal backslash-n pairs, which are turned into real line
            // breaks.
            textView.setText(downloadInfo.getVersion_desc().replace("\\n", "\n"));
        }
        customDialog = new Dialog(this, R.style.dialog);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(layout);
        customDialog.setCancelable(false);

        // Opens the download URL in another app without dismissing the dialog, so a forced prompt
        // is still there when the user comes back.
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(downloadInfo.getDownload_android_url());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });
        // 下次再提醒
        dialog_await.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();// 获取屏幕宽、高用
        // A transparent window background lets the layout's own background define the dialog's
        // shape.
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = customDialog.getWindow().getAttributes();
        // E.g. a screen 1080 px wide gives a dialog 918 px wide.
        layoutParams.width = (int) (display.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        customDialog.getWindow().setAttributes(layoutParams);
        customDialog.show();
        // With setCancelable(false), taps outside the dialog do nothing.
        customDialog.setCanceledOnTouchOutside(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickBack(ClickBack event) {
        // A ClickBack event posted anywhere acts like pressing the back key here.
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(ClickBtnType type) {
        // Codes 0 to 3 map to the tabs in bar order. Any other value is ignored.
        switch (type.getType()) {
            case 0:
                navView.setSelectedItemId(R.id.navigation_home);
                break;
            case 1:
                navView.setSelectedItemId(R.id.navigation_info);
                break;
            case 2:
                navView.setSelectedItemId(R.id.navigation_recommended);
                break;
            case 3:
                navView.setSelectedItemId(R.id.navigation_mine);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    /**
     * Shows the tab that an older screen asks for with the int extra "page" (ReqCode.PAGE_HOUSE to
     * PAGE_MINE, in bar order); PAGE_NO, sent after a city is chosen, shows home.
     */
    private void showPage(Intent intent) {
        int page = intent.getIntExtra("page", 0);
        if (page == ReqCode.PAGE_NO) {
            page = ReqCode.PAGE_HOUSE;
        }
        if (page >= ReqCode.PAGE_HOUSE && page <= ReqCode.PAGE_MINE) {
            onClickEvent(new ClickBtnType(page - ReqCode.PAGE_HOUSE));
        }
    }

    /** Shows the home tab. */
    public void llBottomHome() {
        navView.setSelectedItemId(R.id.navigation_home);
    }

    /** Marks the recommended item of the bottom bar as current, without changing the page shown. */
    public void changeToRecBottom() {
        navView.getMenu().findItem(R.id.navigation_recommended).setChecked(true);
    }

    /** Marks the mine item of the bottom bar as current, without changing the page shown. */
    public void changeToMineInfoBottom() {
        navView.getMenu().findItem(R.id.navigation_mine).setChecked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The mine tab's invite share is opening: show its QR code under the share.
        MineWebFragment.openQR();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the share: hide the QR code, so that the next tap invites again.
        MineWebFragment.closeQR();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        versionCall.cancel();
        // Pairs with the register call in onCreate. Without it, EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
