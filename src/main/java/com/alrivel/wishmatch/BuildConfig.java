package com.alrivel.wishmatch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.alrivel.wishmatch";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "0.0.1.27";
}
