package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (a device service, not served): the city the device's
 * coordinates resolve to; null when there is no fix or no address for it.
 */
public class BDLocation {
    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
