package ixnorex.com.protank;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ixnorex.com.protank";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 73;
  public static final String VERSION_NAME = "1.73";
  public static final String BASE_URL = "http://backend.example:85/APP_DEV/";
}
