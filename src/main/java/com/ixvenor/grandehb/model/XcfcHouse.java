/*
 * Read-only building record for the home list; all five fields are strings that only the JSON
 * converter fills, and any of them may be null.
 */
package com.ixvenor.grandehb.model;

/**
 * A house (building) in the home list, as the server sends it.
 */
public class XcfcHouse {
    private String id;
    private String name;
    private String salePoint;
    private String picsrc;
    private String hotline;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSalePoint() {
        return salePoint;
    }

    public String getPicsrc() {
        return picsrc;
    }

    public String getHotline() {
        return hotline;
    }
}
