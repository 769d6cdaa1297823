package co.midalor.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "co.midalor.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.4.0";
}
