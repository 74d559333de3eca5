/*
 * Stores the running Application in a static field on start and initialises the utility library
 * behind the log and toast helpers.
 */
package com.ixvenor.grandehb.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class NimbleApplication extends Application {

    public static NimbleApplication getInstance() {
        return mApplication;
    }

    /**
     * Null until onCreate has run.
     */
    private static NimbleApplication mApplication ;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        Utils.init(this);
    }
}
