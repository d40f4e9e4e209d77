package com.bluetooth.connect.scanner.auto.pair.activities;

import android.content.Intent;

import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity;

/**
 * After the splash ad, shown or not: opens the main screen and closes the splash.
 */
public final class MainNavigationAction implements InterstitialControllerListener {
    public final SplashActivity activity;

    public MainNavigationAction(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdResult(boolean isAdShown) {
        // isAdShown is ignored, so the main screen opens either way. finish removes the splash, so
        // back from main does not return to it.
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
