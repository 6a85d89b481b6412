package com.cyvivo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.cyvivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kraft";
  public static final int VERSION_CODE = 77;
  public static final String VERSION_NAME = "77";
}
