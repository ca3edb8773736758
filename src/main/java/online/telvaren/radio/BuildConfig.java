package online.telvaren.radio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "online.telvaren.radio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "direct";
  public static final int VERSION_CODE = 210202;
  public static final String VERSION_NAME = "2.2.2";
  public static final boolean PLAY_DISTRIBUTION = false;
}
