package com.bluetooth.connect.scanner.auto.pair.activities;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * After the consent update: shows the consent form if one is required, then starts the remote
 * config fetch once ads may be requested (if onCreate has not started it already).
 */
public final class ConsentUpdateSuccessHandler implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final SplashActivity activity;

    public ConsentUpdateSuccessHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> {
            // The flag keeps the fetch to one start, whether onCreate or this callback gets there
            // first. The form's error is ignored; only canRequestAds decides.
            if (activity.mConsentInformation.canRequestAds() && !activity.isRemoteConfigStarted) {
                activity.isRemoteConfigStarted = true;
                activity.fetchRemoteConfig();
            }
        });
    }
}
