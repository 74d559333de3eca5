package com.ixvenor.grandehb.utils;

import com.ixvenor.grandehb.entity.BaseData;
import com.ixvenor.grandehb.entity.ShareDownloadInfo;

/**
 * State shared by the screens while the app runs.
 */
public class Global {
    /** Whether the broker's approval has been checked and allows inviting. */
    public static boolean inviter;

    /** The version check's answer (MainActivity): share texts, coupon and approval switches, h5 version. */
    public static BaseData<String, ShareDownloadInfo> versionResult;
}
