package com.galnevia.intelligent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galnevia.threecolorlocal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Galnevia";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "V1.04R04";
}
