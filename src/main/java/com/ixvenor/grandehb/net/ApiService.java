/*
 * Retrofit interface for the broker API: each method is one GET with query parameters or one
 * form-encoded POST. Each returns a Call that the caller runs either with execute, which blocks,
 * or with enqueue, which calls back. The paths are relative, so the base URL must end with a slash
 * for them to be appended rather than replace its last segment.
 */
package com.ixvenor.grandehb.net;

import com.ixvenor.grandehb.entity.BaseData;
import com.ixvenor.grandehb.entity.InviteInfo;
import com.ixvenor.grandehb.entity.ShareDownloadInfo;
import com.ixvenor.grandehb.entity.UserInfo;
import com.ixvenor.grandehb.model.XcfcCity;

import com.ixvenor.grandehb.net.protocol.XcfcFavBuildResult;
import com.ixvenor.grandehb.net.protocol.XcfcIsCollectResult;
import com.ixvenor.grandehb.net.protocol.XcfcObjectResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The broker API, relative to {@link RetrofitFactory}'s base URL.
 */
public interface ApiService {

    /** objValue: the newest version; paramMap: download, share and switch settings. type "1" is Android. */
    @GET("app/versionInfo")
    Call<BaseData<String, ShareDownloadInfo>> getAppVersionInfo(@Query("type") String type);

    @GET("user/info")
    Call<BaseData<UserInfo, String>> getUserInfo(@Query("userId") String userId, @Query("type") String type);

    /**
     * The broker's name and approval state come back in paramMap, with objValue a plain string.
     */
    @GET("broker/info")
    Call<BaseData<String, InviteInfo>> getBrokerInfo(@Query("userId") String userId);

    /** isLike "0" adds the building to the user's favourites, "1" removes it. */
    @FormUrlEncoded
    @POST("building/favourite")
    Call<XcfcFavBuildResult> favBuild(@Field("userId") String userId, @Field("buildId") String buildId,
                                      @Field("isLike") String isLike, @Field("type") String type);

    /**
     * A form POST, so both ids travel in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("building/isFavourite")
    Call<XcfcIsCollectResult> isCollect(@Field("userId") String userId, @Field("buildId") String buildId);

    /** objValue: every city the brokers work in. */
    @GET("city/list")
    Call<BaseData<XcfcCity[], Object>> getCityList();

    /** objValue: the city of that name, or the nationwide city (id "-1", "全国") when none is served. */
    @FormUrlEncoded
    @POST("city/byName")
    Call<XcfcObjectResult<XcfcCity>> getCityByName(@Field("cityName") String cityName);
}
