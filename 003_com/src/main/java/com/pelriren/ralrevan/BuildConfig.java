package com.pelriren.ralrevan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelriren.ralrevan.debug";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GeekGamerdebug";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "D3.6.1.10";
}
