package com.bluetooth.connect.scanner.auto.pair.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import a3.AppPreferences;
import a3.EventLogger;
import f.BaseActivity;
import w2.AdCallback;
import w2.AdManager;
import w2.NativeAdLoader;

import com.bluetooth.connect.scanner.auto.pair.R;

/**
 * Settings hub: rate, share, privacy policy, theme and language screens.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    public AppPreferences prefs;
    public FrameLayout nativeAdContainer;
    @Override
    public void onBackPressed() {
        if (prefs.isBackPressCountEnabled()) {
            prefs.setAdCounter(prefs.getAdCounter() + 1);
        }
        super.onBackPressed();
    }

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
                // The store link is built from the running package name, so it stays right under a
                // different application id.
                String shareMessage = "\nBluetooth Scanner" + "\n\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n\n";
                shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Exception ignored) {
            }
        }else if (id == R.id.ll_privacy_layout_id) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://policy-host.example/privacy-policy.html")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://policy-host.example/privacy-policy.html")));
            }
        }else if (id == R.id.rl_select_theme_id) {
            // Theme screen opens only from the ad callback, shown or not; the counter is reset
            // only when an ad was actually shown.
            AdManager.getInstance().showInterstitial(SettingsActivity.this, new AdCallback() {
                @Override
                public void onAdResult(boolean status) {
                    if(status) {
                        prefs.setAdCounter(0);
                    }

                    EventLogger.logEvent(SettingsActivity.this, "rl_select_theme_id");
                    startActivity(new Intent(SettingsActivity.this, SelectThemesActivity.class));
                }
            }, true);
        }else if (id == R.id.rl_select_language_id) {
            EventLogger.logEvent(this, "rl_select_language_id");
            // The language screen shows no ad here and only raises the counter by one.
            prefs.setAdCounter(prefs.getAdCounter() + 1);
            startActivity(new Intent(SettingsActivity.this, SelectAppLanguageActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppPreferences.getInstance(this);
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

        // An enabled native ad wins; the container is hidden only when ads are off and hiding is
        // enabled, otherwise it is left empty.
        if (prefs.isNativeAdEnabled()) {
            new NativeAdLoader().loadNativeAd(this,nativeAdContainer, false);
        } else  if (prefs.isNativeAdHidden()) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }
}
