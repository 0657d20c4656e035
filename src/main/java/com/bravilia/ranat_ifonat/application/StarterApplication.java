/*
 * Runs once per process. attachBaseContext installs MultiDex first. onCreate then stores the
 * instance for the static getInstance, sets the app-wide serif font from assets, and asks the
 * consent SDK to refresh the user's ad consent for the configured publisher id. The class also
 * owns one Volley request queue, created on first use, and it tags every request added through it
 * with TAG.
 */
package com.bravilia.ranat_ifonat.application;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.bravilia.ranat_ifonat.config.AdConfig;
import com.bravilia.ranat_ifonat.util.FontHelper;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class StarterApplication extends MultiDexApplication {

    public static final String TAG = StarterApplication.class.getSimpleName();
    private static StarterApplication instance;
    private RequestQueue requestQueue;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built lazily with the application context, so it is tied to the process
        // rather than to any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Tagging every request with TAG lets all of them be cancelled together through
        // RequestQueue.cancelAll(TAG).
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        FontHelper.setDefaultFont(this, "SERIF", "fonts/Mali-Regular.ttf");
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {AdConfig.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }
}
