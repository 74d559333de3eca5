package com.ixvenor.grandehb.net.protocol;

import com.ixvenor.grandehb.entity.BaseData;

/**
 * The answer to adding or removing a favourite building.
 */
public class XcfcFavBuildResult extends BaseData<Object, Object> {
}
