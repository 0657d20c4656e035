/*
 * Stores the app's switches, counters and list position as keyed values in one private
 * SharedPreferences file. Each getter returns a fixed default until its key is first written, and
 * each setter saves a single key.
 */
package com.bravilia.ranat_ifonat.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and counters, kept in one SharedPreferences file that the splash and
 * the main screen share.
 */
public class Preferences {

    /**
     * These strings are the stored key names. Renaming one orphans the saved value, and its getter
     * falls back to its default.
     */
    private static final String FILE_NAME = "settings";
    private static final String VIBRATE_ON = "vibrate_on";
    private static final String SCREEN_ON = "screen_on";
    private static final String COUNTDOWN_ON = "countdown_on";
    private static final String START_COUNT = "start_count";
    private static final String CLICK_COUNT = "click_count";
    private static final String CURRENT_INDEX = "current_index";
    private static final String APPS_VISIBLE = "apps_visible";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        // Using the application context keeps the activity that was passed in out of this object.
        // Since the file name is fixed, every Preferences instance reads and writes the same data.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isVibrateOn() {
        // Vibration defaults to on, while screen-on and countdown default to off.
        return preferences.getBoolean(VIBRATE_ON, true);
    }

    public void setVibrateOn(boolean vibrateOn) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later getter sees the new value, but a failed disk write is not reported.
        preferences.edit().putBoolean(VIBRATE_ON, vibrateOn).apply();
    }

    public boolean isScreenOn() {
        return preferences.getBoolean(SCREEN_ON, false);
    }

    public void setScreenOn(boolean screenOn) {
        preferences.edit().putBoolean(SCREEN_ON, screenOn).apply();
    }

    public boolean isCountdownOn() {
        return preferences.getBoolean(COUNTDOWN_ON, false);
    }

    public void setCountdownOn(boolean countdownOn) {
        preferences.edit().putBoolean(COUNTDOWN_ON, countdownOn).apply();
    }

    public int getStartCount() {
        // The counters and the index start at 0. The setters store any int as given, with no range
        // check.
        return preferences.getInt(START_COUNT, 0);
    }

    public void setStartCount(int startCount) {
        preferences.edit().putInt(START_COUNT, startCount).apply();
    }

    public int getClickCount() {
        return preferences.getInt(CLICK_COUNT, 0);
    }

    public void setClickCount(int clickCount) {
        preferences.edit().putInt(CLICK_COUNT, clickCount).apply();
    }

    public int getCurrentIndex() {
        return preferences.getInt(CURRENT_INDEX, 0);
    }

    public void setCurrentIndex(int currentIndex) {
        preferences.edit().putInt(CURRENT_INDEX, currentIndex).apply();
    }

    /**
     * True until the user hides the other-apps list, so a fetched list is shown at first.
     */
    public boolean isAppsVisible() {
        return preferences.getBoolean(APPS_VISIBLE, true);
    }

    public void setAppsVisible(boolean appsVisible) {
        preferences.edit().putBoolean(APPS_VISIBLE, appsVisible).apply();
    }
}
