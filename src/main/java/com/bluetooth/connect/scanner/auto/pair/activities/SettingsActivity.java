/*
 * Settings screen that routes six tappable rows: back, rate, share, privacy page, theme picker and
 * language picker. onCreate applies the stored theme, wires every row to onClick, and shows or
 * hides the native ad. The theme picker opens only after InterstitialManager reports an ad result,
 * while the language picker opens directly and counts one user action.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener;
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager;
import com.bluetooth.connect.scanner.auto.pair.extensions.AdsCallKt;

import com.bluetooth.connect.scanner.auto.pair.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    public PrefHelper prefs;
    public FrameLayout nativeAdContainer;
    /**
     * A system back press adds to the user action counter only when that preference is enabled.
     */
    @Override
    public void onBackPressed() {
        if (prefs.isBackPressCountEnabled()) {
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);
        }
        super.onBackPressed();
    }

    /**
     * Branches are chained with else-if, so each click runs exactly one action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_press) {
            onBackPressed();
        }else if (id == R.id.ll_rate_us_layout_id) {
            EventLogger.rateApp(this);
        }else if (id == R.id.ll_share_app_layout_id) {
            try {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT", "Bluetooth");
                // The message builds a store link from this app's package name at run time. If no
                // app can handle the share chooser, the exception is ignored.
                String shareMessage = "\nBluetooth Scanner" + "\n\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n\n";
                shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Exception ignored) {
            }
        }else if (id == R.id.ll_privacy_layout_id) {
            try {
                // If no app can open the VIEW intent, ActivityNotFoundException is caught and the
                // same intent is retried through a chooser with no title.
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://policy-host.example/privacy-policy.html")));
            } catch (ActivityNotFoundException e) {
                startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://policy-host.example/privacy-policy.html")), null));
            }
        }else if (id == R.id.rl_select_theme_id) {
            // Navigation happens only inside onAdResult, and for both status values. A true status
            // resets the user action counter to 0.
            InterstitialManager.INSTANCE.showInterstitial(SettingsActivity.this, new InterstitialControllerListener() {
                @Override
                public void onAdResult(boolean status) {
                    if(status) {
                        prefs.setUserActionCounter(0);
                    }

                    EventLogger.logEvent(SettingsActivity.this, "rl_select_theme_id");
                    startActivity(new Intent(SettingsActivity.this, SelectThemesActivity.class));
                }
            });
        }else if (id == R.id.rl_select_language_id) {
            EventLogger.logEvent(this, "rl_select_language_id");
            // The language row skips the ad and adds one to the user action counter before opening
            // the picker.
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);
            startActivity(new Intent(SettingsActivity.this, SelectAppLanguageActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrefHelper.Companion.getInstance(this);
        EventLogger.applyTheme(this, prefs.getAppliedTheme());
        setContentView(R.layout.activity_settings);
        EventLogger.logEvent(this, "blt_settings_act");
        nativeAdContainer = findViewById(R.id.native_frame_id);

        findViewById(R.id.back_press).setOnClickListener(this);
        findViewById(R.id.ll_rate_us_layout_id).setOnClickListener(this);
        findViewById(R.id.ll_share_app_layout_id).setOnClickListener(this);
        findViewById(R.id.ll_privacy_layout_id).setOnClickListener(this);
        findViewById(R.id.rl_select_theme_id).setOnClickListener(this);
        findViewById(R.id.rl_select_language_id).setOnClickListener(this);

        // Same ad rule as the other screens: the container is hidden only when native ads are off
        // and the hidden flag is set.
        if (prefs.isNativeAdEnabled()) {
            AdsCallKt.showNativeAd(this, nativeAdContainer, true, false, false);
        } else  if (prefs.isNativeAdHidden()) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }
}
