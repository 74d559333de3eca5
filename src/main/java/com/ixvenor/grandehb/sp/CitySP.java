/*
 * Declares one string preference, the city id, kept in a preference file of its own; the generated
 * class reads and writes it.
 */
package com.ixvenor.grandehb.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The chosen city (AndroidAnnotations generates CitySP_); until one is chosen, the nationwide city "-1".
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface CitySP {
    @DefaultString("-1")
    String cityId();
}
