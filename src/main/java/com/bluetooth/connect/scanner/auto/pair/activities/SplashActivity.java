/*
 * Applies the saved language and night-mode choice, then shows a pulsing splash image while
 * consent status is requested through the User Messaging Platform. When ads may already be
 * requested, fetchRemoteConfig copies the remote values into shared preferences and then either
 * waits for the interstitial to load or, with ads off, reveals the Next button at once. A fallback
 * runnable posted from onResume reveals the button after extendedDelayMs if nothing else has.
 * cancelSplashTimer removes that runnable on pause, stop and destroy and whenever the button is
 * revealed. Tapping Next shows the splash interstitial through InterstitialManager when the stored
 * flag allows it, and otherwise opens MainActivity and finishes.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity;
import com.bluetooth.connect.scanner.auto.pair.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager;
import com.bluetooth.connect.scanner.auto.pair.ads.SplashAdLoadListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends AppCompatActivity {
    public RelativeLayout animLayout;
    public LottieAnimationView lottieAnimationView;
    public Button nextButton;
    public PrefHelper appPreferences;
    /**
     * Handler and runnable form the fallback timer that ends the splash even when remote config or
     * the ad never completes.
     */
    public Handler extendedSplashHandler;
    public Runnable extendedSplashRunnable;
    /**
     * Delay in milliseconds before the fallback fires, counted from each onResume: 8000 means 8
     * seconds.
     */
    public int extendedDelayMs = 8000;
    private final AtomicBoolean remoteConfigFetched = new AtomicBoolean(false);
    public ConsentInformation mConsentInformation;
    /**
     * Guards fetchRemoteConfig so this activity starts the fetch at most once.
     */
    public boolean isRemoteConfigStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = PrefHelper.Companion.getInstance(this);
        EventLogger.logMessage("user id " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));


        // The locale is set before setContentView, so the layout inflates with strings in the
        // saved language.
        String language = appPreferences.getLanguage();
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        createConfigurationContext(configuration);
        Resources resources = getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // A stored 0 follows the system, 1 forces light and 2 forces dark; any other value leaves
        // the default night mode unchanged.
        int selectedTheme = appPreferences.getPrefs().getInt("getAppThemeHintAA", 0);
        if (selectedTheme == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            if (selectedTheme == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (selectedTheme == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        setContentView(R.layout.activity_splash);
        ImageView iv = findViewById(R.id.iv_anim_id);
        // Fades the image from transparent to opaque over 1200 ms and back again without end, so
        // one full pulse takes 2400 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(iv, "alpha", 0f, 1f);
        animation.setDuration(1200);
        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.start();
        EventLogger.logEvent(this,"splash_screen");
        // Clears ad state held by the shared InterstitialManager before a new session begins, and resets its
        // counter to 0.
        InterstitialManager.INSTANCE.setLoadedAd(null);
        InterstitialManager.INSTANCE.setAdRequestCounter(0);
        appPreferences.getPrefs().edit().putInt("setSplashStep", 3).apply();
        animLayout = findViewById(R.id.animlayout_id);
        lottieAnimationView = findViewById(R.id.splash_anim_view);
        nextButton = findViewById(R.id.lets_start_id);
        extendedSplashHandler = new Handler();
        // Ends the splash in the same way as the ad-loaded callback and the ads-disabled branch:
        // it hides the animation and shows Next.
        extendedSplashRunnable = new Runnable() {
            @Override
            public void run() {
                cancelSplashTimer();
                animLayout.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        };
        // Built with no options, so consent is requested with default parameters.
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        ConsentRequestParameters params = paramsBuilder.build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);


        // Request an update to the consent information.

        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentUpdateSuccessHandler(this),
                ConsentUpdateFailureHandler.INSTANCE);
        // The remote-config fetch starts here only when mConsentInformation.canRequestAds() is already true at
        // this point; the flag prevents a second start.
        if (mConsentInformation.canRequestAds()
                && !isRemoteConfigStarted) {
            isRemoteConfigStarted = true;
            fetchRemoteConfig();
        }

        // Clickability is turned off first, so a second tap during navigation cannot start another
        // ad or another activity.
        nextButton.setOnClickListener(view -> {
            nextButton.setClickable(false);
            // Written by fetchRemoteConfig from the "isShowSplashAd" key; if the fetch never
            // succeeded, it reads false and the app goes straight to MainActivity.
            boolean isShowSplashAd = appPreferences.getPrefs().getBoolean("getIsSplashAdShow", false);
                if (isShowSplashAd) {
                    InterstitialManager.INSTANCE.showAd(SplashActivity.this, new MainNavigationAction(SplashActivity.this));
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
        });
    }


    /**
     * A zero minimum fetch interval lets every call reach the server instead of reusing a cached
     * fetch. On success each remote key is copied into a preference under a different name, for
     * example "numberOfAds" into "setAdCounterAA". The listener is tied to this activity, so it is
     * dropped if the activity stops before the fetch completes.
     */
    public final void fetchRemoteConfig() {

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Minimum fetch interval of zero seconds.
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.setMinimumFetchIntervalInSeconds(0L);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from the XML resource supply the values for keys that the server does not
        // return.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // On failure nothing is stored and the button stays hidden until the
                        // fallback timer fires.
                        if (task.isSuccessful()) {
                            String ADS = "numberOfAds";
                            appPreferences.getPrefs().edit()
                                    .putInt("setAdCounterAA", (int) firebaseRemoteConfig.getLong(ADS)).apply();
                            String SHOW_ADS = "isShowAds";
                            boolean isShowAd = firebaseRemoteConfig.getBoolean(SHOW_ADS);
                            appPreferences.getPrefs().edit().putBoolean("getIsShowAdAA", isShowAd).apply();
                            String nativeKey = "isMainNativeAdShow";
                            boolean isNativeShow = firebaseRemoteConfig.getBoolean(nativeKey);
                            appPreferences.getPrefs().edit()
                                    .putBoolean("getIsNativeAdShowAA", isNativeShow).apply();
                            String nativeFailKey = "isNativeDisappearOnFail";
                            boolean isNativeDisappear =
                                    firebaseRemoteConfig.getBoolean(nativeFailKey);
                            appPreferences.getPrefs().edit()
                                    .putBoolean("setIsNativeDisappearAA", isNativeDisappear).apply();
                            String actionsKey = "numberOfUserActionCounter";
                            int actionDouble = (int) firebaseRemoteConfig.getLong(actionsKey);
                            appPreferences.getPrefs().edit()
                                    .putInt("setUserFirebaseActionCounterAA", actionDouble).apply();
                            String splashKey = "isShowSplashAd";
                            boolean isShowSplashAd = firebaseRemoteConfig.getBoolean(splashKey);
                            appPreferences.getPrefs().edit()
                                    .putBoolean("getIsSplashAdShow", isShowSplashAd).apply();
                            String backPressKey = "isBackPressCount";
                            boolean isBackPressCount = firebaseRemoteConfig.getBoolean(backPressKey);
                            appPreferences.getPrefs().edit()
                                    .putBoolean("setIsBackPressCountAA", isBackPressCount).apply();

                            String extraAdsKey = "isAllowExtraAds";
                            boolean isAllowExtraAds = firebaseRemoteConfig.getBoolean(extraAdsKey);
                            appPreferences.getPrefs().edit()
                                    .putBoolean("setIsAllowExtraAds22", isAllowExtraAds).apply();

                            String openAdsKey = "isOpenAdShow";
                            boolean isOpenAdShow = firebaseRemoteConfig.getBoolean(openAdsKey);
                            appPreferences.getPrefs().edit()
                                    .putBoolean("getIsOpenAdShow", isOpenAdShow).apply();

                            // With ads enabled, only the ad-loaded callback or the fallback timer
                            // reveals the Next button.
                            if (appPreferences.isAdsEnabled()) {
                                SplashActivity activity = SplashActivity.this;
                                SplashAdLoadListener showCallback = new SplashAdLoadListener() {
                                    @Override
                                    public void onSplashAdLoaded() {
                                        cancelSplashTimer();
                                        animLayout.setVisibility(View.GONE);
                                        nextButton.setVisibility(View.VISIBLE);
                                    }
                                };

                                if (activity != null) {
                                    try {
                                        if (PrefHelper.Companion.getInstance(activity).isAdsEnabled()) {
                                            InterstitialManager.INSTANCE.initAdMob(activity, showCallback);
                                        }
                                    } catch (Exception | VerifyError e) {
                                        EventLogger.logEvent(activity, "verify error 1.2.4");
                                    }
                                }
                            }else {//if ads are disable.
                                // With ads disabled the splash ends as soon as the config has been
                                // saved.
                                cancelSplashTimer();
                                animLayout.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Log.d("TAG", "Config params updated: failed");
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (extendedSplashHandler != null && extendedSplashRunnable != null) {
            // A paused activity has its runnable removed, so the full delay restarts after each
            // resume: paused at 5 s, it still waits another 8 s after resuming.
            extendedSplashHandler.postDelayed(extendedSplashRunnable, extendedDelayMs);
        }
    }

    @Override
    public void onStop() {
        cancelSplashTimer();
        super.onStop();
    }

    @Override
    public void onPause() {
        cancelSplashTimer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        cancelSplashTimer();
        super.onDestroy();
    }


    /**
     * removeCallbacks does nothing when no post is pending, so this is safe to call repeatedly,
     * including from inside the runnable itself.
     */
    public final void cancelSplashTimer() {
        if (extendedSplashHandler != null && extendedSplashRunnable != null) {
            extendedSplashHandler.removeCallbacks(extendedSplashRunnable);
        }
    }



}
