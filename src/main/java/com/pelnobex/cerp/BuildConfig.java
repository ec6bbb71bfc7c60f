package com.pelnobex.cerp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.cerp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1325;
  public static final String VERSION_NAME = "1.0.1855";
}
