package com.qk.ad.sdk.utils;

/**
 * Values set by QkAdSdk and sent with every report.
 */
public class Constant {
    /**
     * These start empty rather than null, so a report sent before they are set carries empty
     * fields.
     */
    public static String sAdId = "";
    public static String sProductCode = "";
    public static String sGameVersionCode = "";
    public static String sGameVersionName = "";
    public static String sUid = "";
    public static String sUsername = "";
}
