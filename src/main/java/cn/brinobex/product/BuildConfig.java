package cn.brinobex.product;

/**
 * 编译项目class
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cn.brinobex.product";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10227;
  public static final String VERSION_NAME = "1.2.27";
}
