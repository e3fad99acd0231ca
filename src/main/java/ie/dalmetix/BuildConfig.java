package ie.dalmetix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean RELEASE = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ie.dalmetix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean DEV = Boolean.parseBoolean("false");
  public static final long TIMESTAMP = 1603373447265L;
}
