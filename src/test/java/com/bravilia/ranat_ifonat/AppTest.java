package com.bravilia.ranat_ifonat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilia.ranat_ifonat.config.AdConfig;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the app's tests: the start through the manifest, the looper, dialogs, toasts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String AD_UNIT = "ca-app-pub-1/2";

    @After
    public void resetStatics() {
        AdConfig.bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
        AdConfig.interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        AdConfig.privacyPolicyUrl = "";
        MainActivity.apps.clear();
        MainActivity.playlistEnabled = false;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for work on other threads (Volley, Glide). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static ActivityController<SplashActivity> splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The splash after its countdown. */
    static SplashActivity readySplash() {
        SplashActivity splash = splash().get();
        idle(AdConfig.splashDelay);
        return splash;
    }

    /** The way a person reaches the main screen: the splash's start button. */
    static ActivityController<MainActivity> main() {
        SplashActivity splash = readySplash();
        splash.findViewById(R.id.ibStart).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A new start of the app's process on a network of the given country. */
    static void restartIn(String networkCountry) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso(networkCountry);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a stand-in ad or form dialog's first text view, or null. */
    static String standInText(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) return null;
        View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        if (content instanceof ViewGroup) content = ((ViewGroup) content).getChildAt(0);
        return content instanceof TextView ? ((TextView) content).getText().toString() : null;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the app's custom toast, or of a plain one. */
    static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return view != null ? text(view, R.id.tvToast) : ShadowToast.getTextOfLatestToast();
    }
}
