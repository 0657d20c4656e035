/*
 * Stand-in for the AdMob SDK's InterstitialAd: a loaded ad shows as a plain dialog with the word
 * "Ad" (see StandInAds); closing it ends the ad. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest loadedRequest;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        StandInAds.answerLater(new Runnable() {
            @Override
            public void run() {
                // A null ad unit id is reported here as a failed load with an invalid-request
                // code, unlike the real SDK, which throws an IllegalStateException when loadAd is
                // called before the id is set.
                if (StandInAds.isWellFormed(adUnitId)) {
                    loadedRequest = request;
                    if (adListener != null) adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loadedRequest != null;
    }

    public void show() {
        if (loadedRequest == null) return;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(StandInAds.placeholder(context, loadedRequest));
        loadedRequest = null;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adListener != null) adListener.onAdClosed();
            }
        });
        dialog.show();
        if (adListener != null) adListener.onAdOpened();
    }
}
