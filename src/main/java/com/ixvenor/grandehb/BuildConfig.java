package com.ixvenor.grandehb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nimble.broker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hft_prod";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.6";
  public static final int VERSION_TYPE = 2;
}
