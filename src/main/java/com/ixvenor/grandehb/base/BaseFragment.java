package com.ixvenor.grandehb.base;

import androidx.activity.OnBackPressedCallback;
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

    /** Sends the back key to {@code back} for as long as this fragment's view is shown. */
    protected void sendBackKeyTo(Runnable back) {
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back.run();
            }
        });
    }
}
