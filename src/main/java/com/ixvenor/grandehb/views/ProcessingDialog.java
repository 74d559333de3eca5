/*
 * Shows a bare ProgressBar in a title-less dialog; the caller chooses whether back or an outside
 * tap can cancel it, and what runs then.
 */
package com.ixvenor.grandehb.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while something loads.
 */
public class ProcessingDialog extends Dialog {

    public ProcessingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(cancelable);
        // The listener runs on cancel only, not on a plain dismiss.
        setOnCancelListener(cancelListener);
    }
}
