package com.selravan.kids;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.takit.gpspro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 41012;
  public static final String VERSION_NAME = "4.1.12";
  public static final String COMPANY = "BLUE-IDEA";
  public static final String SYSCHANNEL = "BLUE-IDEA-海外环境";
  public static final String CHANNEL = "BLUE-IDEA-TAKIT";
	public static final String AUTH_TYPE = "99";
	public static final int GUIDE_VERSION = 1;
  public static final boolean DOWEAR = true;
	public static final String LICENCE = "YOUR_LICENCE_KEY";
	public static final boolean LogDebug = false;//true:开启日志
  public static final String JCCLIENT_CONFIG_SERVER="http:cn.router.justalkcloud.com:8080";
	public static final String API_URL="http://203.0.113.10/serviceapi";
}
