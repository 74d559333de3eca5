/*
 * Picks the web page and API base addresses by build type: debug builds get the test set, all
 * others the production set.
 */
package com.ixvenor.grandehb.config;

import com.ixvenor.grandehb.BuildConfig;

public class AppConfig {
    //测试环境API
    private static final String BASE_URL_DEV = "http://172.22.4.80:8082/wechatPage/";

    private static final String BASE_API_URL_DEV = "http://172.22.4.80:8082/broker/";

    //线上环境API
    private static final String BASE_URL_PRD = "https://prod.example/wechatPage/";

    private static final String BASE_URL_UAT = "http://uat.example/wechatPage/";
    private static final String BASE_API_URL_PRD = "https://prod.example/broker/";
    private static final String BASE_API_URL_UAT = "http://uat.example/broker/";


    /**
     * With DEBUG parsed from "false" in BuildConfig, this method and getBaseAPIUrl return the
     * production addresses.
     */
    public static String getBaseURL() {
        return BuildConfig.DEBUG ? BASE_URL_DEV : BASE_URL_PRD;
    }

    public static String getBaseAPIUrl() {
        return BuildConfig.DEBUG ? BASE_API_URL_DEV : BASE_API_URL_PRD;
    }
}
