package com.lormelia.motiereader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = DEBUG && true; //是否输出Log
  public static final String APPLICATION_ID = "com.lormelia.motiereader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ch_bdsjzs";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.2.0.0303";
}
