package com.talverel.akilliokul360.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.talverel.meb360.ipekyolu";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "ipekyolu";
  public final static int VERSION_CODE = 6;
  public final static String VERSION_NAME = "1.1.2";
}
