/*
 * Stand-in for the consent SDK's ConsentForm, with no consent server: a plain dialog with the
 * privacy URL and one button for each option that the builder added. A press stores that choice.
 * Only the members that the app calls.
 */
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() { };
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (privacyUrl == null) {
                    listener.onConsentFormError("No privacy policy URL");
                } else {
                    listener.onConsentFormLoaded();
                }
            }
        });
    }

    /**
     * This stub shows the dialog even if load was never called or reported an error; the SDK form
     * instead reports an error to the listener when it is not loaded.
     */
    public void show() {
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText("We care about your privacy: " + privacyUrl);
        layout.addView(text);
        if (personalizedOption) addOption(dialog, layout, "Personalized ads", ConsentStatus.PERSONALIZED);
        if (nonPersonalizedOption) addOption(dialog, layout, "Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        listener.onConsentFormOpened();
    }

    private void addOption(final Dialog dialog, LinearLayout layout, String label, final ConsentStatus status) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentInformation.getInstance(context).setConsentStatus(status);
                dialog.dismiss();
                // This stub has no ad-free option and always passes false for userPrefersAdFree;
                // the SDK form passes true when the user picks ad-free.
                listener.onConsentFormClosed(status, false);
            }
        });
        layout.addView(button);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
