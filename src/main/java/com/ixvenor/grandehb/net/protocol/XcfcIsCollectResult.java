/*
 * Reads the favourite flag from the answer's objValue; a missing or null value counts as false.
 */
package com.ixvenor.grandehb.net.protocol;

import com.ixvenor.grandehb.entity.BaseData;

/**
 * Whether the user keeps the building as a favourite (objValue).
 */
public class XcfcIsCollectResult extends BaseData<Boolean, Object> {

    public boolean isObjValue() {
        return Boolean.TRUE.equals(getObjValue());
    }
}
