/*
 * Stand-in for the AdMob SDK's AdSize. Only the member that the app uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** A banner as wide as the screen; the stand-in banner sizes itself to its placeholder. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() { }
}
