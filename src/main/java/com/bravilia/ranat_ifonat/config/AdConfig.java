/*
 * Static, mutable settings read across the app: the splash delay in milliseconds (3000 is 3
 * seconds), whether ads show, the ad unit, app and publisher ids, and the site links.
 */
package com.bravilia.ranat_ifonat.config;

public class AdConfig {

    public static int splashDelay = 3000;

    public static boolean adsEnabled = true;
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String admobAppId = "YOUR_ADMOB_APP_ID";
    public static String publisherId = "YOUR_PUBLISHER_ID";

    public static String websiteUrl = "https://www.app-website.example";

    public static String privacyPolicyUrl = "";
}
