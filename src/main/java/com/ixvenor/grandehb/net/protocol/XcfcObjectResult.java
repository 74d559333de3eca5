/*
 * Hands back the answer's single objValue, typed as T, under the name getObject.
 */
package com.ixvenor.grandehb.net.protocol;

import com.ixvenor.grandehb.entity.BaseData;

/**
 * An answer carrying one object (objValue).
 */
public class XcfcObjectResult<T> extends BaseData<T, Object> {

    public T getObject() {
        return getObjValue();
    }
}
