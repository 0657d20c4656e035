/*
 * Stand-in for the AdMob SDK's banner AdView: a loaded banner shows a plain "Ad" box (see
 * StandInAds). Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;
    private AdRequest heldRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The stand-in banner sizes itself to its placeholder. */
    public void setAdSize(AdSize adSize) { }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        StandInAds.answerLater(new Runnable() {
            @Override
            public void run() {
                answer(request);
            }
        });
    }

    private void answer(AdRequest request) {
        if (destroyed) return;
        if (paused) {
            // A paused banner answers once it is resumed.
            heldRequest = request;
            return;
        }
        if (StandInAds.isWellFormed(adUnitId)) {
            removeAllViews();
            addView(StandInAds.placeholder(getContext(), request));
            if (adListener != null) adListener.onAdLoaded();
        } else if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (heldRequest != null) {
            AdRequest request = heldRequest;
            heldRequest = null;
            answer(request);
        }
    }

    public void destroy() {
        destroyed = true;
        heldRequest = null;
        removeAllViews();
    }
}
