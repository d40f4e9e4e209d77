/*
 * Runs the launch screen: it applies the saved language, updates consent, and once ads may be
 * requested fetches Firebase Remote Config, copies it into preferences and starts interstitial
 * setup. The start button appears when SplashAdListener reports a loaded ad or when the delayed
 * timeout runnable fires, whichever happens first. Tapping it checks the manifest permissions, may
 * show a permission popup and an interstitial, and then leads to navigateAfterSplash. That method
 * opens the language screen on first install and a main screen otherwise. Subscription callbacks
 * store formatted prices through PrefHelper, and purchased users with isSkipSplash set go straight
 * to navigation.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.android.billingclient.api.ProductDetails
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.ads.MintegralBannerController
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.setAppLanguage
import com.bluetooth.connect.scanner.auto.pair.purchasework.SubsInAppPurchase
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.bluetooth.connect.scanner.auto.pair.utils.newUiVariant
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.mbridge.msdk.out.MBBannerView
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Also acts as the purchase listener, so the product-detail and purchase-state callbacks below
 * write prices and the purchased flag into preferences.
 */
class SplashActivity : AppCompatActivity(),
    SubsInAppPurchase.SubsPurchaseListenerNew {

    /**
     * Set at the start of onCreate; every later read goes through safe calls, so a null helper
     * silently skips those reads and writes.
     */
    var prefHelper: PrefHelper? = null

    /**
     * Only assigned on the non-skip path of onCreate; it becomes visible through SplashAdListener
     * or the timeout runnable.
     */
    lateinit var letsStartBtn: Button
    /**
     * Both stay null on the skip path, so onResume posts nothing there and cancelTimeout does
     * nothing.
     */
    var timeoutHandler: Handler? = null
    var timeoutRunnable: Runnable? = null

    private val isFirstTimeAdLoading = AtomicBoolean(false)

    companion object {
        // Always 0, so the granted-permission branch of the click handler passes adState == 1,
        // which is false, to navigateAfterSplash.
        val adState = 0
    }

    /**
     * Assigned only on the non-skip path.
     */
    lateinit var consentInformation: ConsentInformation
    /**
     * Makes sure initFirebaseConfig runs once, although both the consent callback and the
     * immediate check in onCreate can trigger it.
     */
    var remoteConfigStarted = false
    /**
     * Wait in milliseconds before the start button is forced visible: 14000 by default, and 3600
     * when there is no active network or it is neither Wi-Fi nor cellular.
     */
    var splashDelayMillis = 14000



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        prefHelper=PrefHelper.getInstance(this)
        // Falls back to "en" both when the key is missing and when the helper or its prefs are
        // null.
        var currentLanguageCode: String = prefHelper?.prefs
            ?.getString("setAppLanguageCode", "en") ?: "en"
        // Applied before setContentView so the inflated layout already uses the chosen language.
        setAppLanguage(this, currentLanguageCode)
        setContentView(R.layout.activity_splash)
        // With edge-to-edge on, the root view is padded by the system-bar insets so that content
        // does not sit under the status or navigation bars; the insets are returned so that child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.splash)) {
            v, insets ->
            val systemBars =
                insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }
        // Asks for dark navigation-bar icons on the light bar; any exception here is ignored, and
        // the screen continues without it.
        try {
            val window = window
            val decorView = window.decorView
            val windowController = WindowInsetsControllerCompat(window, decorView)
            windowController.isAppearanceLightNavigationBars = true
        } catch (e: Exception) {

        }
        SubsInAppPurchase(this, this)

        // Resets the equalizer flag on every launch, before the skip check, so it is cleared on
        // both paths.
        prefHelper?.prefs?.edit()?.putBoolean("getIsEqualizerOn", false)?.apply()

        // A purchased user with isSkipSplash set leaves at once, with no consent, config, ads or
        // timeout setup.
        if (prefHelper?.isAppPurchased() == true && prefHelper?.prefs?.getBoolean("isSkipSplash", false) == true) {
            navigateAfterSplash(fromLanguageScreen = false)
            return
        }

        // Clears any interstitial left from an earlier run, so the click handler takes its
        // no-loaded-ad branch until a new ad is stored.
        InterstitialManager.loadedAd = null
        InterstitialManager.adRequestCounter = 0
        // The click handler only loads a fresh interstitial when this counter reads 0.
        prefHelper?.setUserActionCounter(3)

        letsStartBtn = findViewById(R.id.letsStart)
        letsStartBtn.applyStyle()
        val connectivityManager: ConnectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork can be null when offline, and getNetworkCapabilities then yields null,
        // which leads to the shorter 3600 ms delay.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (networkCapabilities!=null) {
            if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            ) {
                splashDelayMillis = 3600
            }
        }
        else{
            splashDelayMillis = 3600
        }
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the runnable can change the button.
        timeoutHandler = Handler()
        // Shows the start button when no ad arrived in time
        timeoutRunnable = Runnable { letsStartBtn.visibility = View.VISIBLE }
        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The update runs asynchronously; after it succeeds, the consent form is shown if
        // required, and config starts once ads may be requested. Update errors are ignored.
        consentInformation.requestConsentInfoUpdate(this, params, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { _ ->
                if (consentInformation.canRequestAds() && !remoteConfigStarted) {
                    remoteConfigStarted = true
                    initFirebaseConfig()
                }
            }
        }, { _ -> })

        // Uses the consent already stored from an earlier launch, so a returning user starts
        // config without waiting for the update above.
        if (consentInformation.canRequestAds() && !remoteConfigStarted) {
            remoteConfigStarted = true
            initFirebaseConfig()
        }

        // The banner loads whatever the consent state is, using the unit and placement ids from
        // string resources.
        val bannerLayout = findViewById<MBBannerView>(R.id.exit_banner_layout)!!
        MintegralBannerController.loadBanner(
            activity = this,
            bannerView = bannerLayout,
            unitId = getString(R.string.banner_unitId),
            placementId = getString(R.string.banner_placement_id)
        )

        // Index 0 handles the start button and index 1 handles the terms link; see
        // SplashClickListener.
        letsStartBtn.setOnClickListener(SplashClickListener(this, 0))
        findViewById<View>(R.id.termsUrl).setOnClickListener(SplashClickListener(this, 1))

    }


    /**
     * Every exit path of the lifecycle removes the pending timeout, so the button is never changed
     * on a screen that is no longer shown.
     */
    override fun onDestroy() {
        cancelTimeout()
        super.onDestroy()
    }

    override fun onPause() {
        cancelTimeout()
        super.onPause()
    }

    /**
     * Posts the timeout again after each resume, so the full delay restarts each time the screen
     * comes back, e.g. 14000 ms after returning from the consent form.
     */
    override fun onResume() {
        super.onResume()
        timeoutRunnable?.let { runnable ->
            timeoutHandler?.postDelayed(runnable, splashDelayMillis.toLong())
        }
    }

    override fun onStop() {
        cancelTimeout()
        super.onStop()
    }

    /**
     * Removes only the pending timeout runnable; it is safe to call when neither field was set.
     */
    fun cancelTimeout() {
        if (timeoutRunnable != null && timeoutHandler != null) {
            timeoutHandler?.removeCallbacks(this.timeoutRunnable!!)
        }
    }

    /**
     * Called at most once per activity instance, guarded by remoteConfigStarted.
     */
    fun initFirebaseConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0L)
                .build()
        )

        remoteConfig.setDefaultsAsync(R.xml.rcvalues)
        // The listener runs on both success and failure; on failure the defaults or earlier
        // activated values are stored, and ad setup still starts.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { _ ->
                storeRemoteConfig(remoteConfig)
                // SplashAdListener shows the start button and cancels the timeout when the splash
                // ad is ready.
                InterstitialManager.initAdMob(this, SplashAdListener(this))
            }
    }

    /**
     * Copies the active remote-config values (the fetched ones, or the rcvalues defaults) into the
     * preference keys that the ad managers and the screens read.
     */
    fun storeRemoteConfig(remoteConfig: FirebaseRemoteConfig) {
        // With no helper or prefs, nothing is written.
        val editor = prefHelper?.prefs?.edit() ?: return
        // getLong is narrowed with toInt, so values beyond the Int range wrap around.
        editor.putInt("setAdCounterAA", remoteConfig.getLong("numberOfAds").toInt())
        editor.putInt("setUserFirebaseActionCounterAA", remoteConfig.getLong("numberOfUserActionCounter").toInt())
        editor.putBoolean("getIsShowAdAA", remoteConfig.getBoolean("isShowAds"))
        editor.putBoolean("getIsSplashAdShow", remoteConfig.getBoolean("isShowSplashAd"))
        editor.putBoolean("setIsAllowExtraAds22", remoteConfig.getBoolean("isAllowExtraAds"))
        editor.putBoolean("getIsNativeAdShowAA", remoteConfig.getBoolean("isMainNativeAdShow"))
        editor.putBoolean("setIsPremiumBtnShow", remoteConfig.getBoolean("isPremiumBtnShow"))
        editor.putBoolean("IsNativeScanAdShow", remoteConfig.getBoolean("isNativeScanAdShow"))
        editor.putBoolean("IsNativeRestAllAdShow", remoteConfig.getBoolean("isNativeRestAllAdShow"))
        editor.putBoolean("isShowMintegralAds", remoteConfig.getBoolean("isShowMintegralAds"))
        editor.putBoolean("getIsSettingAndOnboardNativeOn", remoteConfig.getBoolean("isSettingAndOnboardNativeOn"))
        editor.apply()
    }


    /**
     * Finishes the splash in both branches, so Back does not return to it. fromLanguageScreen only
     * ends up in the logged event name, e.g. splash_ad_show_true.
     */
    fun navigateAfterSplash(fromLanguageScreen: Boolean) {
        // The flag defaults to true, so a fresh install with no stored value goes to the language
        // screen.
        if (prefHelper?.prefs?.getBoolean("getIsFirstTimeAppInstall", true) == true) {
            logEvent(this, "splash_ad_show_$fromLanguageScreen")
            logEvent(this, "splash_to_language")
            prefHelper?.setIsFirstTimeAppInstall(true)
            prefHelper?.setIsFirstTimeAppInstall(true)
            startActivity(Intent(this, SelectLanguageActivity::class.java).apply {
                putExtra("isFromSplash", true)
            })
            finish()
        } else {
            logEvent(this, "splash_to_main_")
            // The main screen is chosen by newUiVariant: "newUi" opens the tabbed activity, and
            // any other value opens MainActivity.
            val targetActivity = if (newUiVariant == "newUi") {
                MainActivityNewTabs::class.java
            } else {
                MainActivity::class.java
            }
            startActivity(Intent(this, targetActivity))
            finish()
        }
    }


    /**
     * Stores the weekly price. If the first pricing phase of the first offer is priced "Free", it
     * is a trial, and the price of the second phase of that same offer is used. For example,
     * phases [Free, 2.99] store 2.99, and phases [1.99] store 1.99.
     */
    override fun onPrimaryProductDetails(productDetails: ProductDetails) {
        Log.d("TAG", "monthProductDetailsFetched:")
        val offers = productDetails.subscriptionOfferDetails

        offers?.let {
            val freeTrialOffer = it[0] as ProductDetails.SubscriptionOfferDetails?
            if (freeTrialOffer?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice == "Free") {
                try {
                    val normalOffer = it[0] as ProductDetails.SubscriptionOfferDetails?
                    val formattedPrice = normalOffer?.pricingPhases?.pricingPhaseList?.get(1)?.formattedPrice
                    formattedPrice?.let { price ->
                        prefHelper?.setWeeklyPayment(price)
                    }
                } catch (e: Exception) {

                }
            } else {
                val formattedPrice = freeTrialOffer?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
                formattedPrice?.let { price ->
                    prefHelper?.setWeeklyPayment(price)
                }
            }
        }
    }

    /**
     * Same trial rule as the weekly handler, but the result is stored as the monthly price.
     */
    override fun onMonthlyProductDetails(productDetails: ProductDetails) {
        Log.d("TAG", "monthProductDetailsFetched:")
        val offers = productDetails.subscriptionOfferDetails

        offers?.let {
            val freeTrialOffer = it[0] as ProductDetails.SubscriptionOfferDetails?
            if (freeTrialOffer?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice == "Free") {
                try {
                    val normalOffer = it[0] as ProductDetails.SubscriptionOfferDetails?
                    val formattedPrice = normalOffer?.pricingPhases?.pricingPhaseList?.get(1)?.formattedPrice
                    formattedPrice?.let { price ->
                        prefHelper?.setMonthlyPayment(price)
                    }
                } catch (e: Exception) {
                }
            } else {
                val formattedPrice = freeTrialOffer?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
                formattedPrice?.let { price ->
                    prefHelper?.setMonthlyPayment(price)
                }
            }
        }
    }

    /**
     * Same trial rule, stored as the yearly price.
     */
    override fun onSubsDetailLoaded(productDetails: ProductDetails) {
        Log.d("TAG", "yearlyProductDetailsFetched:")
        val offers = productDetails.subscriptionOfferDetails
        offers?.let {
            val freeTrialOffer = it[0] as ProductDetails.SubscriptionOfferDetails?
            if (freeTrialOffer?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice == "Free") {
                try {
                    val normalOffer = it[0] as ProductDetails.SubscriptionOfferDetails?
                    val formattedPrice = normalOffer?.pricingPhases?.pricingPhaseList?.get(1)?.formattedPrice
                    formattedPrice?.let { price ->
                        prefHelper?.setYearlyPayment(price)
                    }
                } catch (e: Exception) {
                }
            } else {
                val formattedPrice = freeTrialOffer?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
                formattedPrice?.let { price ->
                    prefHelper?.setYearlyPayment(price)
                }
            }
        }
    }

    /**
     * Stores the one-time offer's formatted price under setLifetimePayment; the product is
     * expected to carry one-time offer details.
     */
    override fun onLifetimeProductDetails(productDetails: ProductDetails) {
        Log.d("TAG", "lifeTimeProductDetailsFetched: ${productDetails.oneTimePurchaseOfferDetails!!.formattedPrice}")
        prefHelper?.prefs?.edit()?.putString(
            "setLifetimePayment",
            productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
        )?.apply()
    }

    /**
     * Both purchase-state callbacks overwrite the purchased flag that the skip check in onCreate
     * reads on a later launch.
     */
    override fun onAlreadySubscribed() {
        prefHelper?.setAppPurchased(true)
    }

    override fun onNoPurchasesFound() {
        prefHelper?.setAppPurchased(false)
    }


    /**
     * Holds the activity weakly, so a pending click listener does not keep a destroyed splash in
     * memory.
     */
    private class SplashClickListener constructor(activity: Activity?, index: Int) : View.OnClickListener {

        private val index: Int
        private val activity: WeakReference<SplashActivity>

        override fun onClick(view: View) {
            // Does nothing once the activity has been collected.
            val splashActivity = this.activity.get() ?: return
            when (this.index) {
                0 -> {
                    logEvent(splashActivity, ConstantsObj.SPLASH_GETSTARTED_BTN)
                    val packageName = splashActivity.applicationContext.packageName
                    // Reads every permission declared in the manifest; a null list counts as not
                    // granted, so the popup is shown.
                    val grantedPermissions =
                        splashActivity.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
                    // all is true only when each declared permission is granted; one missing
                    // permission leads to the popup.
                    val permissionGranted = grantedPermissions?.all { permission ->
                        ContextCompat.checkSelfPermission(splashActivity, permission) == PackageManager.PERMISSION_GRANTED
                    } ?: false
                    if (!permissionGranted) {
                        logEvent(splashActivity, ConstantsObj.SPLASH_GETSTARTED_BTN_POPUP_SHOW)
                        val popupDialog = PermissionGrantPopupDialog()
                        popupDialog.groupPermission = true
                        popupDialog.dialogInterface =
                            object : PermissionGrantPopupDialog.DialogInterface {
                                // Only agreeing continues; if the popup is dismissed another way,
                                // the user stays on the splash.
                                override fun onAgreedClick() {
                                    logEvent(
                                        splashActivity,
                                        ConstantsObj.SPLASH_GETSTARTED_BTN_POPUP_CLICK
                                    )
                                    splashActivity.prefHelper?.setAppTermAgreed(true)
                                    val activity =
                                        splashActivity
                                    // The two events differ only by isTimeOver; the flow after
                                    // them is the same.
                                    if (!InterstitialManager.isTimeOver) {
                                        logEvent(
                                            activity,
                                            ConstantsObj.SPLASH_INTERSTITIAL_SHOW_TIME_OUT
                                        )
                                    } else {
                                        logEvent(
                                            activity,
                                            ConstantsObj.SPLASH_INTERSTITIAL_SHOW_DELAY_GONE
                                        )
                                    }
                                    val interstitialActivity = activity
                                    // With no ad stored, a new one is loaded only when the action
                                    // counter is 0; after the ad result, navigation follows and
                                    // the counter is set to 1.
                                    if (InterstitialManager.loadedAd == null) {
                                        if (interstitialActivity.prefHelper?.getUserActionCounter() == 0) {
                                            logEvent(
                                                interstitialActivity,
                                                ConstantsObj.SPLASH_INTERSTITIAL_SHOW_HIT
                                            )
                                            interstitialActivity.prefHelper?.setUserActionCounter(1)
                                            InterstitialManager.loadAd(
                                                interstitialActivity,
                                                InterstitialControllerListener { adShown ->
                                                    interstitialActivity.navigateAfterSplash(adShown)
                                                }
                                            )
                                        } else {
                                            interstitialActivity.navigateAfterSplash(fromLanguageScreen = false)
                                        }
                                    } else {
                                        logEvent(
                                            interstitialActivity,
                                            ConstantsObj.SPLASH_INTERSTITIAL_FOUND_BEFORE
                                        )
                                        // The ad dialog is posted 100 ms later, after showAd has
                                        // been called, and the result callback closes it again.
                                        Handler(Looper.getMainLooper()).postDelayed(
                                            {
                                                QuickDynamicDialogs.showAdDialog(interstitialActivity)
                                            }, 100L
                                        )
                                        logEvent(
                                            interstitialActivity,
                                            ConstantsObj.SPLASH_INTERSTITIAL_SHOW_HIT
                                        )
                                        InterstitialManager.showAd(
                                            interstitialActivity,
                                            InterstitialControllerListener { adShown ->
                                                QuickDynamicDialogs.endAdDialog()
                                                // After a shown ad, the counter is set to 1 and
                                                // another interstitial is loaded before navigating,
                                                // so that next ad result drives the navigation.
                                                if (adShown) {
                                                    logEvent(
                                                        interstitialActivity,
                                                        "${ConstantsObj.SPLASH_INTERSTITIAL}shown_${ConstantsObj.SPLASH_AD_FLOW_}"
                                                    )
                                                    interstitialActivity.prefHelper?.setUserActionCounter(
                                                        1
                                                    )
                                                    InterstitialManager.loadAd(
                                                        interstitialActivity,
                                                        InterstitialControllerListener { shown ->
                                                            interstitialActivity.navigateAfterSplash(shown)
                                                        }
                                                    )
                                                } else {
                                                    logEvent(
                                                        interstitialActivity,
                                                        ConstantsObj.SPLASH_AD_FLOW_NOT_SHOWN
                                                    )
                                                    interstitialActivity.navigateAfterSplash(fromLanguageScreen = false)
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        // Show the popup dialog
                        popupDialog.show(splashActivity.supportFragmentManager, "popupDialog")
                    } else {
                        logEvent(splashActivity, ConstantsObj.SPLASH_GETSTARTED_REWARDED_GRANTED)
                        val splashActivityGranted = splashActivity
                        // Without the time-over flag, navigation happens at once, with no ad.
                        if (!InterstitialManager.isTimeOver) {
                            logEvent(splashActivityGranted, ConstantsObj.SPLASH_INTERSTITIAL_SHOW_TIME_OUT)
                            splashActivityGranted.navigateAfterSplash(adState == 1)
                        } else {
                            logEvent(splashActivityGranted, ConstantsObj.SPLASH_INTERSTITIAL_SHOW_DELAY_GONE)
                            // A counter of 0 loads an ad and navigates after its result, whatever
                            // that result is; any other value navigates at once.
                            if (splashActivityGranted.prefHelper?.getUserActionCounter() == 0) {
                                logEvent(splashActivityGranted, ConstantsObj.SPLASH_INTERSTITIAL_SHOW_HIT)
                                splashActivityGranted.prefHelper?.setUserActionCounter(1)
                                InterstitialManager.loadAd(
                                    splashActivityGranted,
                                    { _ -> splashActivityGranted.navigateAfterSplash(false) }
                                )
                            } else {
                                splashActivityGranted.navigateAfterSplash(false)
                            }
                        }
                    }
                }

                // Opens the privacy page in Chrome when Chrome can handle the intent, and
                // otherwise clears the package so any browser can open it.
                1 -> {
                    // Open a web page in Chrome using an Intent
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy.html"))
                    intent.setPackage("com.android.chrome")

                    // Check if Chrome is installed on the device
                    if (intent.resolveActivity(splashActivity.packageManager) != null) {
                        splashActivity.startActivity(intent) // Launch the Chrome browser
                    } else {
                        // If Chrome is not installed, open in another browser
                        intent.setPackage(null)
                        splashActivity.startActivity(intent)
                    }
                }

                else -> return
            }
        }

        init {
            // The activity passed in must be a SplashActivity or null, because the cast throws for
            // any other type.
            this.activity = WeakReference<SplashActivity>(activity as SplashActivity?)
            this.index = index
        }
    }


}
