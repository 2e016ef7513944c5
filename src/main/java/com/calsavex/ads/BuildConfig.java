package com.calsavex.ads;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calsavex.ads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "3.4.2";
  public static final String BASE_URL = "https://appsrv.display.io/srv";
  public static final boolean IS_DEBUG = false;
}
