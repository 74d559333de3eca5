package com.ixvenor.grandehb.net.protocol;

import com.ixvenor.grandehb.entity.BaseDate;

/**
 * The answer to adding or removing a favourite building.
 */
public class XcfcFavBuildResult extends BaseDate<Object, Object> {
}
