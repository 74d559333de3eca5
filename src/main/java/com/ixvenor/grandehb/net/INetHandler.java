package com.ixvenor.grandehb.net;

import com.ixvenor.grandehb.MainApp;
import com.ixvenor.grandehb.model.XcfcCity;
import com.ixvenor.grandehb.net.protocol.BaseResult;
import com.ixvenor.grandehb.net.protocol.XcfcFavBuildResult;
import com.ixvenor.grandehb.net.protocol.XcfcIsCollectResult;
import com.ixvenor.grandehb.net.protocol.XcfcObjectResult;

/**
 * The broker API as the older screens call it. Methods that return a result block: call them off the UI thread.
 */
public interface INetHandler {

    /** Fetches the user and makes it the app's current user, with its push tag; returns at once. */
    void getUserinfoSetTag(String userId, MainApp app);

    /** The broker's name and approval state; null when the server cannot be reached. */
    BaseResult initInvite(String userId);

    /** Adds ("0") or removes ("1") the user's favourite building; null when the server cannot be reached. */
    XcfcFavBuildResult postForGetFavBuild(String userId, String buildId, String isLike, String type);

    /** Whether the user keeps the building as a favourite; null when the server cannot be reached. */
    XcfcIsCollectResult postForGetIsCollect(String userId, String buildId);

    /** The served city of that name, else the nationwide city; null when the server cannot be reached. */
    XcfcObjectResult<XcfcCity> postForGetCityHouse(String cityName);
}
