/*
 * Part of the AdMob stand-in: the answer that a missing ad server would give. A request with an
 * ad unit id in AdMob's form ("ca-app-pub-...") loads; any other id is an invalid request. The
 * answer comes later on the main looper, as a real network answer would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

final class StandInAds {

    private StandInAds() { }

    static boolean isWellFormed(String adUnitId) {
        return adUnitId != null && adUnitId.startsWith("ca-app-pub-");
    }

    static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The plain placeholder box that stands for an ad. */
    static TextView placeholder(Context context, AdRequest request) {
        TextView view = new TextView(context);
        view.setText(request.isNonPersonalized() ? "Ad (non-personalized)" : "Ad");
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        return view;
    }
}
