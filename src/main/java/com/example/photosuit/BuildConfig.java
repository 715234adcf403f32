package com.example.photosuit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrovio.studio.woman.saree";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WomanSaree";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "5.1";
}
