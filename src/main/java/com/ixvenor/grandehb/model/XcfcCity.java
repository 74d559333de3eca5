/*
 * Plain city record, filled by the JSON converter or built by MainApp from the stored id; alias
 * can be set but has no getter here.
 */
package com.ixvenor.grandehb.model;

/**
 * A city the brokers work in; id "-1" is the nationwide city "全国".
 */
public class XcfcCity {
    private String id;
    private String name;
    private String alias;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
