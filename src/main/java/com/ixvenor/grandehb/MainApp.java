/*
 * Application object holding what the screens share: a city list fetched once from the server, the
 * chosen city mirrored into CitySP, the current user checked against UserSP, and an ordered set of
 * push tags. onCreate sets up the global ImageLoader before any screen can use it, then adds the
 * broker tag. citySP and userSP are injected by the generated MainApp_, so the methods reading
 * them rely on running as that subclass.
 */
package com.ixvenor.grandehb;

import com.ixvenor.grandehb.base.NimbleApplication;
import com.ixvenor.grandehb.entity.BaseData;
import com.ixvenor.grandehb.entity.ShareDownloadInfo;
import com.ixvenor.grandehb.entity.UserInfo;
import com.ixvenor.grandehb.model.XcfcCity;
import com.ixvenor.grandehb.net.RetrofitFactory;
import com.ixvenor.grandehb.sp.CitySP_;
import com.ixvenor.grandehb.sp.UserSP_;
import com.ixvenor.grandehb.utils.Global;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The application (the manifest names the generated MainApp_): the current city and user, and the push
 * tags this device is known by (no push SDK is part of the app, so the tags are kept here).
 */
@EApplication
public class MainApp extends NimbleApplication {
    /** The tag every broker's device carries. */
    public static final String XG_TAG_BROKER = "broker";
    /** Whether the logged-in user's own tag has been set. */
    public static boolean hasLoadtag = false;

    @Pref
    CitySP_ citySP;
    @Pref
    UserSP_ userSP;

    private XcfcCity[] cities;
    private XcfcCity currCity;
    private UserInfo currUser;
    /**
     * LinkedHashSet keeps tags in the order they were added and drops duplicates; getTags hands
     * out a read-only view.
     */
    private final Set<String> tags = new LinkedHashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        setTag(XG_TAG_BROKER);
    }

    /** The h5 version the version check received, "" before it has answered. */
    public String getH5Version() {
        // Global.versionResult is null until the version check answers, and its paramMap or
        // h5_version may be null too; each null step falls back to an empty string.
        ShareDownloadInfo info = Global.versionResult == null ? null : Global.versionResult.getParamMap();
        return info == null || info.getH5_version() == null ? "" : info.getH5_version();
    }

    /**
     * The cities the brokers work in, loaded from the server when the app has none yet (this blocks: call it
     * off the UI thread); none while the server cannot be reached.
     */
    public synchronized XcfcCity[] getCities() {
        // synchronized, so concurrent first calls make one request; a refused or failed load
        // leaves cities null, so the next call asks the server again.
        if (cities == null) {
            try {
                BaseData<XcfcCity[], Object> body = RetrofitFactory.getInstance().getApiService().getCityList().execute().body();
                if (body != null && body.isResult() && body.getObjValue() != null) {
                    cities = body.getObjValue();
                }
            } catch (IOException e) {
                // A network failure returns an empty array, which is not cached.
                return new XcfcCity[0];
            }
        }
        return cities == null ? new XcfcCity[0] : cities;
    }

    /**
     * The chosen city. Until one is chosen in this run, a city with the stored id (CitySP; callers read only the
     * id): the nationwide city (id "-1", "全国") while none is stored.
     */
    public XcfcCity getCurrCity() {
        if (currCity == null) {
            // A new object on every call, with only the id, name and alias set; currCity stays
            // null.
            XcfcCity nationwide = new XcfcCity();
            nationwide.setId(citySP.cityId().get());
            nationwide.setName("全国");
            nationwide.setAlias("全国");
            return nationwide;
        }
        return currCity;
    }

    /** Chooses the city; its id also goes to CitySP, which the pages send as companyId. */
    public void setCurrCity(XcfcCity city) {
        currCity = city;
        // Stored so the choice outlives the process; getCurrCity reads it back only while currCity
        // is null.
        citySP.cityId().put(city.getId());
    }

    /** Whether a user is logged in: the current user is the one the pages last reported (a logout clears that). */
    public boolean isLogined() {
        // Both ids must be present and equal, so a user whose id differs from UserSP's stored id
        // counts as logged out.
        return currUser != null && currUser.getId() != null && currUser.getId().equals(userSP.currUserId().get());
    }

    public UserInfo getCurrUser() {
        return currUser;
    }

    public void setCurrUser(UserInfo user) {
        currUser = user;
    }

    public void setTag(String tag) {
        tags.add(tag);
    }

    public void deleteTagAll() {
        tags.clear();
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }
}
