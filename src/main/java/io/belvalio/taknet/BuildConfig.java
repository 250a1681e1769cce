package io.belvalio.taknet;

public final class BuildConfig {
  // The system property taknet.api points the app at another server, such as the stubs/ one.
  public static final String API_BASE_URL = System.getProperty("taknet.api", "https://api.service.example/");

  public static final String APPLICATION_ID = "io.belvalio.taknet.website";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "website";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0.0";

  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

  public static final Boolean PLAY_STORE_BUILD = false;
}
