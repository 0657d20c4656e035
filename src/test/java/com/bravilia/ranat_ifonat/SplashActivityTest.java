package com.bravilia.ranat_ifonat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilia.ranat_ifonat.application.StarterApplication;
import com.bravilia.ranat_ifonat.config.AdConfig;
import com.bravilia.ranat_ifonat.preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {

    @Test
    public void launchCountsDownBeforeTheStartButtonWorks() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        assertEquals(splash.getString(R.string.wait), text(splash, R.id.tvCopyright));
        assertTrue(StarterApplication.getInstance() == RuntimeEnvironment.getApplication());
        // Checks that by the time the activity is created, the default serif typeface has been
        // replaced by the bundled Mali font asset.
        assertEquals("fonts/Mali-Regular.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());

        controller.start().postCreate(null).resume().visible();
        assertEquals("Ringtones 10.3 ( 3s )", text(splash, R.id.tvCopyright));
        assertTrue(standInText(dialog()).contains(AdConfig.websiteUrl));
        ImageButton start = splash.findViewById(R.id.ibStart);
        // A press while the countdown is running must not start anything.
        start.performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Worked numbers: the label reads 3s at resume, 1s after 2000 ms of idling and ready after
        // 1000 ms more, so it ticks once per second.
        idle(2000);
        assertEquals("Ringtones 10.3 ( 1s )", text(splash, R.id.tvCopyright));
        idle(1000);
        assertEquals("Ringtones 10.3 ( ready )", text(splash, R.id.tvCopyright));
        // Once the countdown is ready, the button swaps to the btn_start drawable and the next
        // press opens MainActivity.
        assertEquals(R.drawable.btn_start, shadowOf(start.getDrawable()).getCreatedFromResId());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startButtonOpensMainScreenWithTheTracks() {
        SplashActivity splash = readySplash();
        splash.findViewById(R.id.ibStart).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Starting finishes the splash and raises the stored start count from 0 to 1.
        assertTrue(splash.isFinishing());
        assertEquals(1, new Preferences(splash).getStartCount());

        // MainActivity is built from the exact intent the splash fired; its list must show three
        // tracks, the first titled Low Bell.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.rvAudios);
        assertEquals(3, list.getChildCount());
        assertEquals("Low Bell", text(list.getChildAt(0), R.id.tvTitle));
    }

    @Test
    public void interstitialShowsOnStartCountsZeroAndFour() {
        AdConfig.interstitialAdUnitId = AD_UNIT;
        StringBuilder shown = new StringBuilder();
        // Each start adds one to the stored count, so the loop index equals the count before each
        // press. An interstitial reading Ad is expected for 0 and 4 only, which gives 0---4.
        for (int count = 0; count <= 4; count++) {
            SplashActivity splash = readySplash();
            splash.findViewById(R.id.ibStart).performClick();
            shown.append("Ad".equals(standInText(dialog())) ? count : "-");
        }
        assertEquals("0---4", shown.toString());
    }

    @Test
    public void sendDialogSharesTheStoreLink() {
        SplashActivity splash = splash().get();
        // The first opening is closed with exit, which must only dismiss the dialog. The second is
        // confirmed and must fire a chooser that wraps a plain-text send of the store link.
        splash.findViewById(R.id.ibSend).performClick();
        Dialog dialog = dialog();
        click(dialog, R.id.btnExit);
        assertFalse(dialog.isShowing());

        splash.findViewById(R.id.ibSend).performClick();
        click(dialog(), R.id.btnConfirm);
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.bravilia.ranat_ifonat", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void legalButtonOpensTheFormOnlyInTheEeaOrAnUnknownPlace() {
        // With a country outside the EEA, no consent form opens at launch and the legal button
        // only shows the gdpr_error toast.
        restartIn("us");
        SplashActivity splash = splash().get();
        assertNull(dialog());
        splash.findViewById(R.id.ibLegal).performClick();
        assertEquals(splash.getString(R.string.gdpr_error), toast());

        restartIn("de");
        splash.findViewById(R.id.ibLegal).performClick();
        idle(0);
        assertTrue(standInText(dialog()).contains(AdConfig.websiteUrl));
    }

    @Test
    public void consentChoiceIsStoredAndLaterRequestsAreNonPersonalized() {
        AdConfig.bannerAdUnitId = AD_UNIT;
        splash();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        Button nonPersonalized = (Button) form.getChildAt(2);
        assertEquals("Non-personalized ads", nonPersonalized.getText());
        nonPersonalized.performClick();
        assertFalse(dialog().isShowing());

        // The stored choice must stop a new splash from opening another form, so the latest dialog
        // is still the dismissed one. The next banner request must also be non-personalized.
        Dialog before = dialog();
        SplashActivity next = splash().get();
        assertTrue(dialog() == before);
        ViewGroup banner = (ViewGroup) ((ViewGroup) next.findViewById(R.id.containerAds)).getChildAt(0);
        assertEquals("Ad (non-personalized)", ((TextView) banner.getChildAt(0)).getText());
    }

    @Test
    public void updateDialogOpensTheStoreOrItsWebPage() {
        SplashActivity splash = splash().get();
        splash.findViewById(R.id.tvCopyright).performClick();
        // By default, confirming the update opens the market URI.
        assertEquals(splash.getString(R.string.confirm_update_app), text(dialog(), R.id.tvConfirm));
        click(dialog(), R.id.btnConfirm);
        assertEquals(Uri.parse("market://details?id=com.bravilia.ranat_ifonat"), shadowOf(splash).getNextStartedActivity().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.bravilia.ranat_ifonat");
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // web URL is registered here, so the market intent fails and the app must fall back to the
        // web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(splash.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        splash.findViewById(R.id.tvCopyright).performClick();
        click(dialog(), R.id.btnConfirm);
        assertEquals(web, shadowOf(splash).getNextStartedActivity().getData());
    }

    @Test
    public void settingsAreShownStoredAndFollowedByTheMainScreen() {
        SplashActivity splash = splash().get();
        splash.findViewById(R.id.ibSettings).performClick();
        Dialog dialog = dialog();
        SwitchCompat vibrate = dialog.findViewById(R.id.switchVibrateOn);
        SwitchCompat screen = dialog.findViewById(R.id.switchScreenOn);
        SwitchCompat countdown = dialog.findViewById(R.id.switchCountdownOn);
        // The defaults are vibrate on, keep-screen-on off and countdown off; the two toggles must
        // be saved when the dialog is exited.
        assertTrue(vibrate.isChecked());
        assertFalse(screen.isChecked() || countdown.isChecked());
        screen.performClick();
        countdown.performClick();
        click(dialog, R.id.btnExit);
        Preferences settings = new Preferences(splash);
        assertTrue(settings.isVibrateOn() && settings.isScreenOn() && settings.isCountdownOn());

        // A MainActivity built afterwards must honour the saved settings: the keep-screen-on flag
        // is set, and the playlist button gives a 5 ms vibration.
        MainActivity main = main().get();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        main.findViewById(R.id.ibPlaylist).performClick();
        assertEquals(5, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void bannerShowsOnlyWhenItLoadsAndIsDestroyedWithTheScreen() {
        // Without a banner ad unit id, the container stays gone.
        RelativeLayout ads = splash().get().findViewById(R.id.containerAds);
        assertEquals(android.view.View.GONE, ads.getVisibility());

        AdConfig.bannerAdUnitId = AD_UNIT;
        ActivityController<SplashActivity> controller = splash();
        ads = controller.get().findViewById(R.id.containerAds);
        ViewGroup banner = (ViewGroup) ads.getChildAt(0);
        assertEquals(android.view.View.VISIBLE, ads.getVisibility());
        assertEquals(1, banner.getChildCount());
        // Destroying the activity must empty the banner view, leaving 0 children.
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }
}
