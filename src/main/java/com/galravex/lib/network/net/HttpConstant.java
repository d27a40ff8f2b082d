/*
 * Plain static strings that any code can reassign. All start empty except SDK_IS_BAG, which starts
 * as "0", so code that reads them before the game sets them gets these defaults.
 */
package com.galravex.lib.network.net;

/**
 * The settings a game sets before the SDK's start: its ids, the signing key and the SDK server's
 * address. trackUrl is set when the STS token arrives.
 */
public class HttpConstant {

    public static String SDK_APPID = "";
    public static String SDK_GAME_ID = "";
    public static String SDK_PROMOTE_ID = "";
    public static String SDK_PACK_NAME = "";
    public static String IMEI = "";
    public static String SDK_CHANNEL_ID = "";
    public static String SDK_IS_BAG = "0";
    public static String SDK_SHA1Key = "";

    public static String appraisalUrl = "";
    public static String trackUrl = "";
}
