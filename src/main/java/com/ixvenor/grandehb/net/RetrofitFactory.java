/*
 * Lazily builds a single ApiService for the whole app; getInstance is synchronized, so concurrent
 * first calls create it only once.
 */
package com.ixvenor.grandehb.net;

import android.os.Handler;
import android.os.Looper;

import com.ixvenor.grandehb.config.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the broker API. Its base URL is the system property {@code broker.api.url}
 * when set, else {@link AppConfig#getBaseAPIUrl()}. Callbacks run on the main thread.
 */
public class RetrofitFactory {
    public static final String API_URL_PROPERTY = "broker.api.url";

    private static RetrofitFactory instance;
    private final ApiService apiService;

    private RetrofitFactory() {
        Handler main = new Handler(Looper.getMainLooper());
        // callbackExecutor posts enqueue callbacks to a main-thread Handler, which is why
        // NetHandler can update MainApp inside them; execute calls still run on the caller's
        // thread.
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY, AppConfig.getBaseAPIUrl()))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(ApiService.class);
    }

    public static synchronized RetrofitFactory getInstance() {
        if (instance == null) {
            instance = new RetrofitFactory();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
