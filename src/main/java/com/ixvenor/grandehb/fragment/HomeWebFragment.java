/*
 * Home tab fragment that points the base web view at propertyList.html under the configured base
 * URL, then installs the base class's back-press handling.
 */
package com.ixvenor.grandehb.fragment;

import com.ixvenor.grandehb.base.BaseWebViewFragment;
import com.ixvenor.grandehb.config.AppConfig;

/**
 * The home tab: the property list page.
 */
public class HomeWebFragment extends BaseWebViewFragment {

    @Override
    protected void initData() {
        setWebViewUrl(AppConfig.getBaseURL() + "propertyList.html");
        setBackPressedListener();
    }
}
