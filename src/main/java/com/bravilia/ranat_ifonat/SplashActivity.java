/*
 * Runs the app's splash screen: a countdown of AdConfig.splashDelay milliseconds must end before
 * the start button gets its listener and can open MainActivity, while one click handler also
 * serves the share, legal, settings and update-link controls. When AdConfig enables ads, an
 * interstitial and a smart banner are requested, each with a non-personalized flag when the
 * consent library reports an EEA or unknown location and NON_PERSONALIZED status. The consent form
 * opens by itself at launch only for EEA-or-unknown users whose status is still UNKNOWN, and on
 * demand from the legal button. Preferences supplies the vibration, screen, countdown and
 * launch-count values these paths read and write.
 */
package com.bravilia.ranat_ifonat;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.bravilia.ranat_ifonat.config.AdConfig;
import com.bravilia.ranat_ifonat.preferences.Preferences;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    // UI
    private TextView copyrightText;
    /**
     * onClick tells these apart by reference; startButton gets its listener only when the
     * countdown finishes, the others in onCreate.
     */
    private ImageButton startButton, sendButton, settingsButton, legalButton;
    private Typeface typeface;
    /**
     * Null unless ads are enabled and a banner unit id is set, which is why each lifecycle hook
     * checks it first.
     */
    private AdView adView;
    /**
     * Held in a field so the load callback can call show on the same form that load was called on.
     */
    private ConsentForm consentForm;
    /**
     * Loaded once in onCreate and shown at most on start clicks; null when ads are off or no
     * interstitial unit id is set.
     */
    private InterstitialAd interstitialAd;

    // User Variables
    private Preferences settings;
    /**
     * May be null if the system returns no vibrator service, so vibrate checks it before use.
     */
    private Vibrator vibrator;

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables can be
        // loaded from resources through the compat layer.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds a long, centered toast from the custom_toast layout, with the message placed in its
     * tvToast text view.
     */
    private void showToast(String toastMessage) {
        View view = getLayoutInflater().inflate(R.layout.custom_toast, findViewById(R.id.customToast));
        ((TextView) view.findViewById(R.id.tvToast)).setText(toastMessage);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Builds a consent form that links to AdConfig.websiteUrl as the privacy policy and offers
     * both personalized and non-personalized choices. Loading is asynchronous, and the form
     * appears only once onConsentFormLoaded fires; errors and the user's choice are not acted on
     * here.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(AdConfig.websiteUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    }
                    @Override
                    public void onConsentFormOpened() {
                    }
                })
                .withPersonalizedAdsOption().withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Gives a 5 ms pulse as click feedback, only when the stored vibration setting is on and a
     * vibrator service exists.
     */
    private void vibrate() {
        if (settings.isVibrateOn()) {
            if (vibrator != null) vibrator.vibrate(5);
        }
    }

    // UI OnClick
    @Override
    public void onClick(View v) {
        if (v == startButton) {
            vibrate();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish removes the splash from the back stack, so pressing back from MainActivity
            // does not return here.
            finish();
            // An interstitial is shown when the stored start count is a multiple of 4, for example
            // counts 0, 4 and 8, and only if it has finished loading; otherwise this start shows
            // no ad.
            if (settings.getStartCount() % 4 == 0) {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
            // Incremented on every start, whether or not an ad was shown, so the next multiple of
            // 4 comes four starts later.
            settings.setStartCount(settings.getStartCount() + 1);
        } else if (v == sendButton) {
            vibrate();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through its exit or confirm button.
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_send);
            Button exitButton = dialog.findViewById(R.id.btnExit);
            Button confirmButton = dialog.findViewById(R.id.btnConfirm);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.dismiss();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared text is a Play Store link built from this app's package name.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.send_title));
                    startActivity(shareIntent);
                    dialog.dismiss();
                }
            });
            // Skips showing when the activity is closing, since a dialog cannot attach to a
            // finishing window.
            if (isFinishing()) return;
            dialog.show();
        } else if (v == legalButton) {
            vibrate();
            // The form is offered only where the consent library places the user in the EEA or
            // cannot tell; elsewhere the gdpr_error text is shown as a toast.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                showConsentForm();
            } else {
                showToast(getString(R.string.gdpr_error));
            }
        } else if (v == copyrightText) {
            vibrate();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);
            TextView title = dialog.findViewById(R.id.tvConfirm);
            Button exitButton = dialog.findViewById(R.id.btnExit);
            Button confirmButton = dialog.findViewById(R.id.btnConfirm);
            // The shared confirm layout gets its question text here, from confirm_update_app.
            title.setText(getString(R.string.confirm_update_app));
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.dismiss();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.dismiss();
                    // Tries the market scheme first; if no activity handles it, the catch opens
                    // the web store page for the same package.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            if (isFinishing()) return;
            dialog.show();
        } else if (v == settingsButton) {
            vibrate();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_settings);
            Button exitButton = dialog.findViewById(R.id.btnExit);
            SwitchCompat vibrateSwitch = dialog.findViewById(R.id.switchVibrateOn);
            SwitchCompat screenSwitch = dialog.findViewById(R.id.switchScreenOn);
            SwitchCompat countdownSwitch = dialog.findViewById(R.id.switchCountdownOn);
            TextView settingsTitle = dialog.findViewById(R.id.tvTitle);

            settingsTitle.setTypeface(typeface);

            // switches logic
            if (settings.isVibrateOn()) vibrateSwitch.setChecked(true);
            else vibrateSwitch.setChecked(false);

            // Each switch is set from its stored value before any listener is attached, so this
            // initial setChecked does not write back to Preferences.
            if (settings.isScreenOn()) screenSwitch.setChecked(true);
            else screenSwitch.setChecked(false);

            if (settings.isCountdownOn()) countdownSwitch.setChecked(true);
            else countdownSwitch.setChecked(false);

            // switches listener
            vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is saved at once; closing the dialog involves no separate save
                    // step.
                    settings.setVibrateOn(isChecked);
                }
            });
            screenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setScreenOn(isChecked);
                }
            });
            countdownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setCountdownOn(isChecked);
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.dismiss();
                }
            });
            if (isFinishing()) return;
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; together with the fullscreen flag
        // it hides the title and status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Loaded once here and used for the settings dialog title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Mali-Medium.ttf");

        settings = new Preferences(this);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // AdMob
        if (AdConfig.adsEnabled && !AdConfig.admobAppId.equals("")) {
            // Initialized only when ads are enabled and an app id is set; the ad blocks below
            // check only adsEnabled and their own unit id.
            MobileAds.initialize(this.getApplicationContext(), AdConfig.admobAppId);
        }

        copyrightText = findViewById(R.id.tvCopyright);
        // Shows the wait text until the first countdown tick replaces it.
        copyrightText.setText(R.string.wait);
        startButton = findViewById(R.id.ibStart);
        sendButton = findViewById(R.id.ibSend);
        legalButton = findViewById(R.id.ibLegal);
        // startButton is not given a listener here; the countdown's onFinish does that.
        settingsButton = findViewById(R.id.ibSettings);
        legalButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        copyrightText.setOnClickListener(this);

        // Ads setup
        if (AdConfig.adsEnabled) {
            // Interstitial
            if (!AdConfig.interstitialAdUnitId.equals("")) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AdConfig.interstitialAdUnitId);
                AdRequest adRequest;
                // Adds the npa extra, which requests non-personalized ads, only when the user is
                // in the EEA or has an unknown location and has chosen NON_PERSONALIZED; every
                // other case sends a plain request.
                if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() &&
                        ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequest = builder.build();
                }
                else {
                    adRequest = new AdRequest.Builder().build();
                }
                interstitialAd.loadAd(adRequest);
            }

            // Banner
            if (!AdConfig.bannerAdUnitId.equals("")) {
                // The banner is added to containerAds in code; the listener below hides the
                // container on a failed load and shows it on load or open.
                final RelativeLayout adContainer = this.findViewById(R.id.containerAds);
                adView = new AdView(this);
                adView.setAdUnitId(AdConfig.bannerAdUnitId);
                adView.setAdSize(AdSize.SMART_BANNER);
                adContainer.addView(adView);
                AdRequest adRequest;
                if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() &&
                        ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequest = builder.build();
                }
                else {
                    adRequest = new AdRequest.Builder().build();
                }
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adContainer.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // Counts down AdConfig.splashDelay milliseconds and ticks about once per second.
        new CountDownTimer(AdConfig.splashDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds shown round up: with 2500 ms left, 2500 / 1000 + 1 gives 3, and
                // while any time remains the label shows at least 1.
                copyrightText.setText(String.format("%s %s ( %ss )", getString(R.string.app_name), "10.3", String.valueOf(millisUntilFinished / 1000 + 1)));
            }
            @Override
            public void onFinish() {
                copyrightText.setText(String.format("%s %s ( %s )", getString(R.string.app_name), "10.3", getString(R.string.app_is_ready)));
                // Only now does the start button respond to clicks, and its image switches to the
                // btn_start drawable.
                startButton.setOnClickListener(SplashActivity.this);
                startButton.setImageResource(R.drawable.btn_start);
            }
        }.start();

        // Opens the consent form by itself only for EEA-or-unknown users whose status is still
        // UNKNOWN, so a user who has already chosen is not asked again at launch.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.UNKNOWN) {
                showConsentForm();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // adView is null when no banner was created; destroy releases the banner before the
        // activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // Pauses the banner while the activity is not in the foreground; onResume resumes it.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
