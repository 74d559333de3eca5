/*
 * Login screen on top of BaseWebViewActivity: it loads login.html from the configured base URL
 * with the app's standard H5 query parameters, hides the tab bar, titles the page for login, and
 * keeps the base web and chrome clients.
 */
package com.ixvenor.grandehb.activity;

import android.os.Bundle;

import com.ixvenor.grandehb.config.AppConfig;
import com.ixvenor.grandehb.net.H5Helper;

import org.androidannotations.annotations.EActivity;

/**
 * The H5 login page, without the bottom bar. A login there reaches the app through the page's
 * {@code javascrript:getShare&..} signal, which the base client handles.
 */
@EActivity
public class LoginActivity extends BaseWebViewActivity {

    @Override
    protected String getLoadUrl() {
        return AppConfig.getBaseURL() + "login.html?" + H5Helper.getH5Parameter(getApplicationContext());
    }

    @Override
    protected boolean showTab() {
        return false;
    }

    @Override
    int selectTabPosition() {
        // -1 selects no tab, in line with showTab returning false.
        return -1;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        txt_title.setText("登录");
    }

    @Override
    protected int getlayoutResId() {
        return 0;
    }

    @Override
    BaseWebClient getWebViewClient() {
        return new BaseWebClient();
    }

    @Override
    BaseChromeWebClient getWebChromeClient() {
        return new BaseChromeWebClient();
    }
}
