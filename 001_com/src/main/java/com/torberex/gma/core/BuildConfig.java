package com.torberex.gma.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /**
   * @deprecated replaced by {@link #LIBRARY_PACKAGE_NAME}
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.torberex.gma.core";
  public static final String LIBRARY_PACKAGE_NAME = "com.torberex.gma.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 14017;
  public static final String VERSION_NAME = "1.40.17";
  public static final String BUILD = "202110281613";
  public static final String BUILD_DATE = "2021/10/28 16:58:07 +0200";
  public static final String TAG = "v1.40.17";
  public static final String REVISION = "234b4cbd3";

  public static final String X86_FGL_VERSION = "3.20.13";
  public static final String X86_FGL_REVISION = "ca7de311";
  public static final String X86_GWS_VERSION = "3.20.13";
  public static final String X86_GWS_REVISION = "202105031103";

  public static final String X86_64_FGL_VERSION = "3.20.13";
  public static final String X86_64_FGL_REVISION = "ca7de311";
  public static final String X86_64_GWS_VERSION = "3.20.13";
  public static final String X86_64_GWS_REVISION = "202105031103";

  public static final String ARMEABI_V7A_FGL_VERSION = "3.20.13";
  public static final String ARMEABI_V7A_FGL_REVISION = "ca7de311";
  public static final String ARMEABI_V7A_GWS_VERSION = "3.20.13";
  public static final String ARMEABI_V7A_GWS_REVISION = "202105031103";

  public static final String ARM64_V8A_FGL_VERSION = "3.20.13";
  public static final String ARM64_V8A_FGL_REVISION = "ca7de311";
  public static final String ARM64_V8A_GWS_VERSION = "3.20.13";
  public static final String ARM64_V8A_GWS_REVISION = "202105031103";

  public static final String GSB_VERSION = "v3.20.13";
  public static final int MIN_SDK_VERSION = 21;
  public static final boolean DEBUG = false;
}
