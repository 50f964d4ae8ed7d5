package com.TELBELIA.NEPTUN;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.TELBELIA.NEPTUN";
  public static final String BUILD_TYPE = "neptun_release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.31";
  public static final long TIMESTAMP = 1577107913678L;
}
