package com.ixvenor.grandehb.net.protocol;

import com.ixvenor.grandehb.entity.BaseDate;

/**
 * An answer carrying one object (objValue).
 */
public class XcfcObjectResult<T> extends BaseDate<T, Object> {

    public T getObject() {
        return getObjValue();
    }
}
