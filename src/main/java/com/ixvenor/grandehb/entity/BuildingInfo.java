/*
 * Holds one building's details as a plain bean: every value is a String, read and written only
 * through its getters and setters, and nothing stored is checked.
 */
package com.ixvenor.grandehb.entity;

public class BuildingInfo {

    private String cityId;
    private String picSrc;
    private String name;
    private String id;
    /**
     * The is-prefixed fields hold flags as text rather than booleans, so callers must compare the
     * string value themselves.
     */
    private String isAcceptRecommend;
    private String isHaveReward;
    private String isNationalMaketing;
    private String isRepeatRecommand;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getPicSrc() {
        return picSrc;
    }

    public void setPicSrc(String picSrc) {
        this.picSrc = picSrc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsAcceptRecommend() {
        return isAcceptRecommend;
    }

    public void setIsAcceptRecommend(String isAcceptRecommend) {
        this.isAcceptRecommend = isAcceptRecommend;
    }

    public String getIsHaveReward() {
        return isHaveReward;
    }

    public void setIsHaveReward(String isHaveReward) {
        this.isHaveReward = isHaveReward;
    }

    public String getIsNationalMaketing() {
        return isNationalMaketing;
    }

    public void setIsNationalMaketing(String isNationalMaketing) {
        this.isNationalMaketing = isNationalMaketing;
    }

    public String getIsRepeatRecommand() {
        return isRepeatRecommand;
    }

    public void setIsRepeatRecommand(String isRepeatRecommand) {
        this.isRepeatRecommand = isRepeatRecommand;
    }

    private String salePoint;

    /**
     * Returns "" instead of null, so callers can set or join the value without a null check; every
     * other getter here passes null through.
     */
    public String getSalePoint() {
        return salePoint==null?"":salePoint;
    }

    /**
     * A null stored here still reads back as "" from getSalePoint.
     */
    public void setSalePoint(String salePoint) {
        this.salePoint = salePoint;
    }
}
