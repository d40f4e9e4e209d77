package com.bluetooth.connect.scanner.auto.pair.activities;

import a3.AppPreferences;
import a3.EventLogger;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bluetooth.connect.scanner.auto.pair.MainActivity;
import com.bluetooth.connect.scanner.auto.pair.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import f.AppCompatActivity;
import f.AppCompatDelegate;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import k5.OnCompleteListener;
import k5.Task;
import k5.Tasks;

import l3.n_2;
import l3.p_2;
import l3.s_2;

import n6.ConsentInformation;
import n6.ConsentRequestParameters;

import o0.ConsentUpdateSuccessHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import p6.FirebaseApp;

import u2.ConsentUpdateFailureHandler;
import u2.MainNavigationAction;

import w2.AdInitCallback;
import w2.AdManager;
import w2.AdShowCallback;

import x7.FirebaseRemoteConfig;
import x7.FirebaseRemoteConfigSettings;
import x7.RemoteConfigComponent;

import y7.ConfigContainer;

/**
 * Splash screen that applies the saved language and theme, requests consent, then fetches remote
 * config to decide ad behaviour before the start button appears. The button is shown either by an
 * ad dismissal, by the ads-disabled path, or by a fallback timer of extendedDelayMs.
 */
public class SplashActivity extends AppCompatActivity {
    public static final int NO_VALUE = 0;
    public RelativeLayout animLayout;
    public LottieAnimationView lottieAnimationView;
    public Button nextButton;
    public AppPreferences appPreferences;
    public Handler extendedSplashHandler;
    public Runnable extendedSplashRunnable;
    /**
     * Fallback wait before the start button is shown: 8000 ms. It is re-armed on every resume, so
     * each return to the screen restarts the full wait.
     */
    public int extendedDelayMs = 8000;
    private final AtomicBoolean remoteConfigFetched = new AtomicBoolean(false);
    public ConsentInformation mConsentInformation;
    /**
     * Guards fetchRemoteConfig so it starts at most once from onCreate.
     */
    public boolean isRemoteConfigStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = AppPreferences.getInstance(this);
        EventLogger.setUserId(this, appPreferences.getDeviceId());


        // The locale must be applied before setContentView so the inflated layout picks up strings
        // in the saved language.
        String language = appPreferences.getLanguage();
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        createConfigurationContext(configuration);
        Resources resources = getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Stored theme hint: 0 follows the system, 1 forces light, 2 forces dark; any other value
        // leaves the night mode unchanged.
        int selectedTheme = AppPreferences.sharedPreferences.getInt("getAppThemeHintAA", 0);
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
        ImageView iv = (ImageView) findViewById(R.id.iv_anim_id);
        ObjectAnimator animation = ObjectAnimator.ofFloat(iv, "alpha", 0f, 1f);
        animation.setDuration(1200);
        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.start();
        EventLogger.logEvent(this,"splash_screen");
        AdManager instance = AdManager.getInstance();
        // Clears ad state held by the shared AdManager before a new session begins, and resets its
        // counter to 0.
        AdManager.cachedAd = null;
        instance.currentAd = null;
        instance.count = 0;
        appPreferences.setSplashStep(3);
        animLayout = findViewById(R.id.animlayout_id);
        lottieAnimationView = findViewById(R.id.splash_anim_view);
        nextButton = findViewById(R.id.lets_start_id);
        extendedSplashHandler = new Handler();
        extendedSplashRunnable = new Runnable() {
            @Override
            public void run() {
                // Fallback path: hides the animation and shows the start button so the user is
                // never stuck on the splash screen.
                cancelSplashTimer();
                animLayout.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        };
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        ConsentRequestParameters params = new ConsentRequestParameters(paramsBuilder);

        zzj consentInformation = zza.a(this).b();
        mConsentInformation = consentInformation;


        // Request an update to the consent information.

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentUpdateSuccessHandler(this),
                ConsentUpdateFailureHandler.INSTANCE);
        // The remote-config fetch starts here only when mConsentInformation.a() is already true at
        // this point; the flag prevents a second start.
        if (mConsentInformation.a()
                && !isRemoteConfigStarted) {
            isRemoteConfigStarted = true;
            fetchRemoteConfig();
        }

        nextButton.setOnClickListener(view -> {
            // Disabled at once so repeated taps cannot start the ad or MainActivity twice.
            nextButton.setClickable(false);
            // Written by the remote-config callback; false when the fetch has not succeeded yet.
            boolean isShowSplashAd = AppPreferences.sharedPreferences.getBoolean("getIsSplashAdShow", false);
                if (isShowSplashAd) {
                    AdManager adManager = AdManager.getInstance();
                    adManager.showAd(SplashActivity.this, new MainNavigationAction(SplashActivity.this), true);
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
        });
    }


    /**
     * Sets a zero minimum fetch interval, loads in-app defaults from R.xml.remote_config_defaults,
     * then fetches and activates. On success it copies each config value into preferences and
     * reveals the start button, either through the ad flow or directly.
     */
    public final void fetchRemoteConfig() {

        FirebaseApp firebaseApp = FirebaseApp.b();
        firebaseApp.a();
        final FirebaseRemoteConfig firebaseRemoteConfig = firebaseApp.d.a(RemoteConfigComponent.class).c();
        // Minimum fetch interval of zero seconds.
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // A zero interval means every launch asks the server for fresh values instead of using a
        // cached fetch.
        settingsBuilder.a = 0L;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings(settingsBuilder, null);

        Tasks.call(firebaseRemoteConfig.c,
                new x7.a_2(firebaseRemoteConfig, configSettings));
        Context context = firebaseRemoteConfig.a;
        // Read the in-app default values from the defaults XML.
        HashMap<String, String> mInDefaultsMap = new HashMap<String, String>();
        // Holds the text of the current key element until its closing entry tag. It is declared
        // outside the try block and reset after each entry.
        String key = null;
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser parser = resources.getXml(R.xml.remote_config_defaults);
                int eventType = parser.getEventType();
                String xmlKey = null;
                String xmlValue = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        xmlKey = parser.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // An entry is stored only if it had both a key and a value. An incomplete
                        // entry is logged and dropped, and both fields are cleared so values never
                        // carry over to the next entry.
                        if (parser.getName().equals("entry")) {
                            if (key != null && xmlValue != null) {
                                mInDefaultsMap.put(key, xmlValue);
                            } else {
                                Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            xmlValue = null;
                        }
                        // Cleared at every end tag, so text between elements is not attributed to
                        // the previous tag.
                        xmlKey = null;
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (xmlKey != null) {
                            switch (xmlKey) {
                                case "key":
                                    key = parser.getText();
                                    break;
                                case "value":
                                    xmlValue = parser.getText();
                                    break;
                                default:
                                    Log.w("FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML.");
                                    break;
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }

        // Stays null when the defaults cannot be turned into JSON. In that case no defaults are
        // written, but the fetch still goes ahead.
        ConfigContainer container = null;
        try {
            JSONObject mInEntriesJSON = new JSONObject(mInDefaultsMap);
            Date date = ConfigContainer.f;
            container = new ConfigContainer(mInEntriesJSON,
                    date, new JSONArray(),
                    new JSONObject());
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            Tasks.e(null);
        }
        if (container != null) {
            firebaseRemoteConfig.f.c(container).p(s_2.q);
        }
        ConfigFetchHandler fetchHandler = firebaseRemoteConfig.g;
        // The stored interval (0 after the settings call above) controls whether the fetch below
        // goes to the network or reuses the last result.
        long minimumFetchIntervalInSeconds = fetchHandler.g.a.getLong("minimum_fetch_interval_in_seconds",
                ConfigFetchHandler.i_3);
        fetchHandler.e.b()
                .h(fetchHandler.c, new n_2(fetchHandler, minimumFetchIntervalInSeconds))
                .p(p_2.q)
                .o(firebaseRemoteConfig.c, new x7.b_2(firebaseRemoteConfig, 0))
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.n()) {
                            String ADS = "numberOfAds";
                            AppPreferences.sharedPreferences.edit()
                                    .putInt("setAdCounterAA", (int) firebaseRemoteConfig.b(ADS)).apply();
                            String SHOW_ADS = "isShowAds";
                            boolean isShowAd = firebaseRemoteConfig.a(SHOW_ADS);
                            AppPreferences.sharedPreferences.edit().putBoolean("getIsShowAdAA", isShowAd).apply();
                            String nativeKey = "isMainNativeAdShow";
                            boolean isNativeShow = firebaseRemoteConfig.a(nativeKey);
                            AppPreferences.sharedPreferences.edit()
                                    .putBoolean("getIsNativeAdShowAA", isNativeShow).apply();
                            String nativeFailKey = "isNativeDisappearOnFail";
                            boolean isNativeDisappear =
                                    firebaseRemoteConfig.a(nativeFailKey);
                            AppPreferences.sharedPreferences.edit()
                                    .putBoolean("setIsNativeDisappearAA", isNativeDisappear).apply();
                            String actionsKey = "numberOfUserActionCounter";
                            int actionDouble = (int) firebaseRemoteConfig.b(actionsKey);
                            AppPreferences.sharedPreferences.edit()
                                    .putInt("setUserFirebaseActionCounterAA", actionDouble).apply();
                            String splashKey = "isShowSplashAd";
                            boolean isShowSplashAd = firebaseRemoteConfig.a(splashKey);
                            AppPreferences.sharedPreferences.edit()
                                    .putBoolean("getIsSplashAdShow", isShowSplashAd).apply();
                            String backPressKey = "isBackPressCount";
                            boolean isBackPressCount = firebaseRemoteConfig.a(backPressKey);
                            AppPreferences.sharedPreferences.edit()
                                    .putBoolean("setIsBackPressCountAA", isBackPressCount).apply();

                            String extraAdsKey = "isAllowExtraAds";
                            boolean isAllowExtraAds = firebaseRemoteConfig.a(extraAdsKey);
                            AppPreferences.sharedPreferences.edit()
                                    .putBoolean("setIsAllowExtraAds22", isAllowExtraAds).apply();

                            String openAdsKey = "isOpenAdShow";
                            boolean isOpenAdShow = firebaseRemoteConfig.a(openAdsKey);
                            AppPreferences.sharedPreferences.edit()
                                    .putBoolean("getIsOpenAdShow", isOpenAdShow).apply();

                            // With ads enabled, the button appears only after the ad is dismissed,
                            // or after the fallback timer fires if it is still pending.
                            if (appPreferences.isAdsEnabled()) {
                                AdManager adManager = AdManager.getInstance();
                                SplashActivity activity = SplashActivity.this;
                                adManager.showCallback = new AdShowCallback() {
                                    @Override
                                    public void onAdDismissed(boolean hasUserEarnedReward) {
                                        // Stops the pending fallback so it does not run again
                                        // after the button is already visible.
                                        cancelSplashTimer();
                                        animLayout.setVisibility(View.GONE);
                                        nextButton.setVisibility(View.VISIBLE);
                                    }
                                };

                                if (activity != null) {
                                    try {
                                        if (AppPreferences.getInstance(activity).isAdsEnabled()) {
                                            MobileAds.a(activity, new AdInitCallback(adManager, activity));
                                        }
                                    } catch (Exception | VerifyError e) {
                                        EventLogger.logEvent(activity, "verify error 1.2.4");
                                    }
                                }
                            }else {//if ads are disable.
                                cancelSplashTimer();
                                animLayout.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On failure nothing is stored and the button appears only through the
                            // fallback timer.
                            Log.d("TAG", "Config params updated: failed");
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (extendedSplashHandler != null && extendedSplashRunnable != null) {
            // Re-armed on each resume because onPause cancels it.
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
     * Safe to call repeatedly and before onCreate finishes initialising the handler, because of
     * the null checks.
     */
    public final void cancelSplashTimer() {
        if (extendedSplashHandler != null && extendedSplashRunnable != null) {
            extendedSplashHandler.removeCallbacks(extendedSplashRunnable);
        }
    }



}
