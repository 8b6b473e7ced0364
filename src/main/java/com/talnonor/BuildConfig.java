package com.talnonor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnonor.pt178720";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pt178720";
  public static final int VERSION_CODE = 170;
  public static final String VERSION_NAME = "Bongo 1.5";
}
