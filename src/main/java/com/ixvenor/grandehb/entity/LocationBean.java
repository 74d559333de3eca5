/*
 * Mutable pair of coordinates kept as strings exactly as the page sent them; nothing here parses
 * or checks them.
 */
package com.ixvenor.grandehb.entity;

/**
 * A place a page asks to navigate to, from the JSON after {@code daohang:}.
 */
public class LocationBean {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
