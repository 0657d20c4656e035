/*
 * Stand-in for the AdMob mediation adapter class: the app uses it only as the key of the network
 * extras on an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() { }
}
