package com.ixvenor.grandehb.base;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseWebViewFragment";

    /**
     * Returns false, meaning back was not consumed. Subclasses may override this.
     */
    public boolean onBackPressed() {
        LogUtils.d(TAG, "onBackPressed");
        return false;
    }
}
