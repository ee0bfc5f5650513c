/*
 * Global settings shared across the library. IUtils.baseJson sends APP_PINPAI as brandsid and
 * APP_QUDAO as channelid, and DEFAULT_URL is the fallback geturl address.
 */
package com.green.booster.netlib.util;

public class IParams {
    public static String APP_PINPAI="";
    public static String APP_QUDAO="";
    public static String APP_ZIBANBEN = "";//母包自版本
    public static String APP_VERSION = "1";//当前子版本
    public static String BRANDSID_LV = "";

    public static  boolean needRoute=true;
    public static String DEFAULT_URL="http://ping.example/geturl.php|www.163.com";
    public static String[] HOSTS={"ping.example"};
}
