/*
 * Stand-in for the AdMob SDK's MobileAds (play-services-ads is not served here and no ad server
 * can be reached). Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() { }

    /** Nothing to set up: the stand-in ads need no SDK state. */
    public static void initialize(Context context, String applicationCode) { }
}
