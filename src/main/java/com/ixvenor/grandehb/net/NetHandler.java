/*
 * Runs the older screens' network calls on the shared ApiService. getUserinfoSetTag is
 * asynchronous, and its callback runs on the main thread, where it updates the MainApp passed in.
 * Every other method runs its call synchronously through execute, which turns a network failure
 * into null. Retrofit also gives a null body for an error status or an empty answer, so callers
 * get null then too.
 */
package com.ixvenor.grandehb.net;

import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.entity.BaseData;
import com.ixvenor.grandehb.entity.InviteInfo;
import com.ixvenor.grandehb.entity.UserInfo;
import com.ixvenor.grandehb.model.XcfcCity;
import com.ixvenor.grandehb.net.protocol.BaseResult;
import com.ixvenor.grandehb.net.protocol.XcfcFavBuildResult;
import com.ixvenor.grandehb.net.protocol.XcfcIsCollectResult;
import com.ixvenor.grandehb.net.protocol.XcfcObjectResult;

import org.androidannotations.annotations.EBean;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link INetHandler} over the app's Retrofit client (AndroidAnnotations generates NetHandler_).
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetHandler implements INetHandler {

    private static ApiService api() {
        return RetrofitFactory.getInstance().getApiService();
    }

    @Override
    public void getUserinfoSetTag(String userId, final MainApp app) {
        api().getUserInfo(userId, "0").enqueue(new Callback<BaseData<UserInfo, String>>() {
            @Override
            public void onResponse(Call<BaseData<UserInfo, String>> call, Response<BaseData<UserInfo, String>> response) {
                BaseData<UserInfo, String> body = response.body();
                // Only a successful answer carrying a user changes anything: that user becomes
                // current, its id is added as a push tag, and hasLoadtag turns true.
                if (body != null && body.isResult() && body.getObjValue() != null) {
                    app.setCurrUser(body.getObjValue());
                    app.setTag(body.getObjValue().getId());
                    MainApp.hasLoadtag = true;
                }
            }

            @Override
            public void onFailure(Call<BaseData<UserInfo, String>> call, Throwable t) {
            }
        });
    }

    @Override
    public BaseResult initInvite(String userId) {
        BaseData<String, InviteInfo> body = execute(api().getBrokerInfo(userId));
        // Wrapped so callers read success and paramMap under the older names; a missing answer
        // stays null instead of becoming a BaseResult.
        return body == null ? null : new BaseResult(body);
    }

    @Override
    public XcfcFavBuildResult postForGetFavBuild(String userId, String buildId, String isLike, String type) {
        return execute(api().favBuild(userId, buildId, isLike, type));
    }

    @Override
    public XcfcIsCollectResult postForGetIsCollect(String userId, String buildId) {
        return execute(api().isCollect(userId, buildId));
    }

    @Override
    public XcfcObjectResult<XcfcCity> postForGetCityHouse(String cityName) {
        return execute(api().getCityByName(cityName));
    }

    /** The call's answer, or null when there is none. */
    private static <T> T execute(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            return null;
        }
    }
}
