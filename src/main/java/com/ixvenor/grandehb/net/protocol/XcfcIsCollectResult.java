package com.ixvenor.grandehb.net.protocol;

import com.ixvenor.grandehb.entity.BaseDate;

/**
 * Whether the user keeps the building as a favourite (objValue).
 */
public class XcfcIsCollectResult extends BaseDate<Boolean, Object> {

    public boolean isObjValue() {
        return Boolean.TRUE.equals(getObjValue());
    }
}
