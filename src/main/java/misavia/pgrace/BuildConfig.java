package misavia.pgrace;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "misavia.pgrace";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.140";
  // Fields from default config.
  public static final long TIMESTAMP = 1723980177873L;
  public static final int VERSION_CODE = 140;
}
