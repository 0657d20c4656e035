/*
 * Stand-in for the consent SDK's ConsentInformation, with no consent server: the status and the
 * request location are kept in SharedPreferences. The location is unknown until an update, which
 * decides it from the device's network country. Only the members that the app and the stand-in
 * form call.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {

    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it",
            "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no");
    private static final String STATUS = "consent_status";
    private static final String LOCATION = "request_location";
    private static final String IN_EEA = "in_eea";
    private static final String NOT_IN_EEA = "not_in_eea";

    private final Context context;
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Returns a new object on each call, unlike the SDK's single shared instance; state is
        // still shared through SharedPreferences.
        return new ConsentInformation(context);
    }

    /**
     * publisherIds is ignored and onFailedToUpdateConsentInfo is never called here, while the SDK
     * can report a failure from its server request.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        SharedPreferences.Editor editor = preferences.edit();
        if (country == null || country.isEmpty()) {
            editor.remove(LOCATION);
        } else {
            editor.putString(LOCATION, EEA_COUNTRIES.contains(country.toLowerCase(Locale.ROOT)) ? IN_EEA : NOT_IN_EEA);
        }
        editor.apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return !NOT_IN_EEA.equals(preferences.getString(LOCATION, null));
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS, consentStatus.name()).apply();
    }
}
