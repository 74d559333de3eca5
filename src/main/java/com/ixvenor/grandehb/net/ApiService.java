package com.ixvenor.grandehb.net;

import com.ixvenor.grandehb.entity.BaseDate;
import com.ixvenor.grandehb.entity.InviteInfo;
import com.ixvenor.grandehb.entity.ShareDownloadInfo;
import com.ixvenor.grandehb.entity.UserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The broker API, relative to {@link RetrofitFactory}'s base URL.
 */
public interface ApiService {

    /** objValue: the newest version; paramMap: download, share and switch settings. type "1" is Android. */
    @GET("app/versionInfo")
    Call<BaseDate<String, ShareDownloadInfo>> getAppVersionInfo(@Query("type") String type);

    @GET("user/info")
    Call<BaseDate<UserInfo, String>> getUserInfo(@Query("userId") String userId, @Query("type") String type);

    @GET("broker/info")
    Call<BaseDate<String, InviteInfo>> getBrokerInfo(@Query("userId") String userId);
}
