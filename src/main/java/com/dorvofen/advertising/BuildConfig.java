package com.dorvofen.advertising;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorvofen.advertising";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.4.3";
  // Fields from the variant
  public static final String CORE_REQUIRED_VERSION = "3.0.3";
  public static final String REQUEST_DEV_BASE_URL = "https://dev.adserver.example/";
  public static final String REQUEST_PROD_BASE_URL = "https://adserver.example/";
  public static final String REQUEST_STAGING_BASE_URL = "https://stage.adserver.example/";
}
