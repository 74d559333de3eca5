/*
 * Builds a title-less dialog from dialog_coupon with two taps. The offer tap dismisses the dialog
 * and starts the coupon web screen with the version check's coupon url. The close tap only
 * dismisses it.
 */
package com.ixvenor.grandehb.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.activity.MyCouponWebActivity_;

/**
 * The coupon offer of the version check (coupon_on_url): tapping it opens the coupon page; it can be closed.
 */
public class CouponDialog extends Dialog {

    public CouponDialog(final Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_coupon);
        findViewById(R.id.tv_coupon_offer).setOnClickListener(v -> {
            dismiss();
            Intent coupons = new Intent(context, MyCouponWebActivity_.class);
            // Global.versionResult is read at tap time, so the version check must have answered by
            // then; a null versionResult here ends in a NullPointerException.
            coupons.putExtra("url", Global.versionResult.getXcfcParamMap().getCoupon_on_url());
            coupons.putExtra("fromChooseCity", true);
            context.startActivity(coupons);
        });
        findViewById(R.id.tv_coupon_close).setOnClickListener(v -> dismiss());
    }

    public void showDialog() {
        show();
    }
}
