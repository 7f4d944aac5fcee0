package com.cymezo.android.apps.id2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cymezo.android.apps.idoctus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "idoctus";
  public static final int VERSION_CODE = 24401001;
  public static final String VERSION_NAME = "2.4.401 (1)";
}
