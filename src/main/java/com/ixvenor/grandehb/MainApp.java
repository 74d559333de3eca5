package com.ixvenor.grandehb;

import com.ixvenor.grandehb.base.NimbleApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.androidannotations.annotations.EApplication;

/**
 * The application (the manifest names the generated MainApp_).
 */
@EApplication
public class MainApp extends NimbleApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
