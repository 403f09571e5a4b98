package com.rensanex.foodrun;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rensanex.foodrun";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 190005;
  public static final String VERSION_NAME = "5.0.0";
}
