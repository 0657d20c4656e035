/*
 * Stand-in for the AdMob SDK's banner AdView: a loaded banner shows a plain "Ad" box (see
 * StandInAds). Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;
    private Runnable heldAnswer;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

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

    private void answer(final AdRequest request) {
        if (destroyed) return;
        if (paused) {
            // A paused banner answers once it is resumed.
            heldAnswer = new Runnable() {
                @Override
                public void run() {
                    answer(request);
                }
            };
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
        if (heldAnswer != null) {
            Runnable answer = heldAnswer;
            heldAnswer = null;
            answer.run();
        }
    }

    public void destroy() {
        destroyed = true;
        heldAnswer = null;
        removeAllViews();
    }
}
