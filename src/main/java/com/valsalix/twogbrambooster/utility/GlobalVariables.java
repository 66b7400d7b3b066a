/*
 * String constants for the shared preferences store name, a broadcast action, and the market links
 * used by Utility's rate and more-apps intents.
 */
package com.valsalix.twogbrambooster.utility;

public class GlobalVariables {
    public static String strShareDataName = "GBRAMBOOSTER";
    public static String ACTION_LOAD_FINISH = "com.valsalix.twogbrambooster.ACTION_LOAD_FINISH";
    public static String strAppURL = "market://details?id=com.valsalix.twogbrambooster";
    public static String strMoreAppsURL = "market://search?q=pub:Sample Studio";
}
