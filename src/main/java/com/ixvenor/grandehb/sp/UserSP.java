/*
 * Declares three string preferences, user id, user name and org id, kept together in this
 * interface's own preference file.
 */
package com.ixvenor.grandehb.sp;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The logged-in broker as the older screens keep it (AndroidAnnotations generates UserSP_).
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface UserSP {
    String currUserId();

    String currUserName();

    String orgId();
}
