/*
 * Keeps one interstitial ad for the whole app: it loads the ad, holds it in loadedAd, shows it
 * behind a short loading dialog, and starts the next load after each dismissal. initAdMob starts
 * the SDK and the first load, whose success or failure sets isTimeOver and notifies the splash
 * listener. showInterstitial is the entry point for screens: it checks the purchase state and the
 * pref flags, applies an 18-second gap after the last dismissal, then calls showAd. The fields are
 * state shared by every caller, and resultListener holds only the most recent showAd caller.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.ApplicationClass
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.concurrent.TimeUnit

object InterstitialManager {
    private var prefs: PrefHelper? = null
    /**
     * Cleared when the ad shows, is dismissed or fails to show, so a later showAd call finds null
     * and starts a new load instead.
     */
    var loadedAd: InterstitialAd? = null
    private var resultListener: InterstitialControllerListener? = null

    private var loadTime: Long = 0
    private var adShownTime: Long = 0
    private var isLoading = false
    private var initCallback: SplashAdLoadListener? = null
    private var loadingDialog: Dialog? = null
    /**
     * Counts every loadAd call, including those that stop early for purchased users; loadIfNeeded
     * compares it with the setAdCounterAA limit.
     */
    var adRequestCounter = 0
    /**
     * Counts loadIfNeeded calls made once that limit is reached; it is reset to 0 when an extra
     * load is allowed.
     */
    private var acAdCounter = 0
    /**
     * Set once the splash load has ended, loaded or failed.
     */
    var isTimeOver = false

    /**
     * Attached to each ad in onAdLoaded; it reports to whichever listener showAd stored last.
     */
    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            loadedAd = null
            // Taken at dismissal; showInterstitial measures its 18-second gap from this.
            adShownTime = Calendar.getInstance().timeInMillis
            loadingDialog?.dismiss()
            resultListener?.onAdResult(true)
            Log.d("TAG", "InterstitialManager: call load on dismiss")
            // Reloads through loadIfNeeded, so the request counter limits still apply.
            loadIfNeeded(ApplicationClass.INSTANCE)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            loadedAd = null
            loadingDialog?.dismiss()
            resultListener?.onAdResult(false)
        }

        override fun onAdShowedFullScreenContent() {
            loadedAd = null
        }
    }

    fun initAdMob(context: Context?, callback: SplashAdLoadListener?) {
        // Stored even when context is null, so a later load can still notify the splash.
        initCallback = callback
        if (context == null) return
        try {
            val isShowAd = PrefHelper.getInstance(context).prefs.getBoolean(
                "getIsShowAdAA",
                true
            )

            // SDK initialization runs off the main thread; the first load then switches back to
            // Main and is skipped if an ad is already held.
            if (isShowAd) CoroutineScope(Dispatchers.IO).launch {
                MobileAds.initialize(context, AdInitListener())
                withContext(Dispatchers.Main) {
                    if (loadedAd == null) {
                        loadIfNeeded(context)
                    }
                }
            }

        } catch (e: Exception) {
            showToast(context, "verify error " + "1.2.4")
        }
    }

    fun loadAd(context: Context, listener: InterstitialControllerListener? = null) {
        // On a normal request, isLoading is cleared by the load callbacks or, at the latest, by
        // the 6-second timer below, which lets loadIfNeeded try again after a load that never
        // reports back.
        isLoading = true
        adRequestCounter++
        val isPurchased = PrefHelper.getInstance(context).isAppPurchased()
        if (isPurchased) listener?.onAdResult(false)
        if (isPurchased) return
        // Handler() binds to the calling thread's looper, so loadAd must run on a thread that has
        // one, such as Main.
        Handler().postDelayed({
            isLoading = false
        }, 6000L)
        Log.d("TAG", "InterstitialManager: loadAdCall")
        try {
            // loadTime feeds the 14-second check in loadIfNeeded.
            loadTime = Calendar.getInstance().timeInMillis
            val adUnitId = context.getString(R.string.admob_interstitial_unit_id)
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(context, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    loadedAd = null
                    isLoading = false
                    Log.d("TAG", "InterstitialManager: Ad failed to load: " + adError.code)
                    // Both outcomes end the splash wait in the same way; only the value passed to
                    // the listener differs.
                    isTimeOver = true
                    initCallback?.onSplashAdLoaded()
                    listener?.onAdResult(false)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    isLoading = false
                    loadedAd = ad
                    ad.setFullScreenContentCallback(fullScreenContentCallback)
                    isTimeOver = true
                    initCallback?.onSplashAdLoaded()
                    listener?.onAdResult(true)
                    Log.d("TAG", "InterstitialManager: Ad loaded")
                }
            })
        } catch (e: Exception) {
            showToast(context, "verify error " + "1.2.4")
        }
    }

    /**
     * Below the setAdCounterAA limit (default 2), a load starts only if nothing is loading or
     * loaded. At or above the limit, a load needs setIsAllowExtraAds22 true and either three
     * earlier over-limit calls or 14 seconds since loadTime. For example, with the default limit,
     * the third request can only come from this path, and because acAdCounter is incremented after
     * its reset it restarts at 1.
     */
    fun loadIfNeeded(context: Context) {
        if (adRequestCounter >= PrefHelper.getInstance(context).prefs.getInt(
                "setAdCounterAA",
                2
            )
        ) {
            if (acAdCounter >= 3 || secondsSince(loadTime) >= 14) {
                if (PrefHelper.getInstance(context).prefs.getBoolean(
                        "setIsAllowExtraAds22",
                        false
                    )
                ) {
                    acAdCounter = 0
                    loadAd(context)
                }
            }
            acAdCounter++
            return
        }
        if (!isLoading) if (loadedAd == null) loadAd(context)
    }

    fun showAd(activity: Activity, listener: InterstitialControllerListener) {
        resultListener = listener
        val ad = loadedAd
        // With no ad, the caller gets false at once and a load is started for next time.
        if (ad == null) {
            listener.onAdResult(false)
            if (!isLoading) loadIfNeeded(activity)
            return
        }
        // Only the full-screen callback dismisses this dialog, so it stays up until the ad is
        // dismissed or fails to show.
        loadingDialog = buildLoadingDialog(activity)

        // The ad is shown 900 ms after the dialog opens, using the reference captured above rather
        // than re-reading loadedAd.
        Handler().postDelayed({
            ad.show(activity)
        }, 900)
    }

    /** The full-screen "loading ad" dialog shown while an interstitial opens; the splash shows it too. */
    fun buildLoadingDialog(activity: Activity): Dialog? {
        var loadingDialog: Dialog? = null
        try {
            loadingDialog = Dialog(activity)
            val layoutInflater = LayoutInflater.from(activity)
            val view: View? = layoutInflater.inflate(R.layout.dialog_ad_loading, null)
            val parent = view?.parent
            if (parent is ViewGroup) {
                parent.removeAllViews()
            }
            loadingDialog?.let { dialog ->
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(view!!)
                dialog.window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
        }
        // Returns null only if the Dialog could not be created; if a later step throws, the partly
        // set up dialog is still returned.
        return loadingDialog
    }

    fun showInterstitial(activity: Activity, listener: InterstitialControllerListener) {
        // The PrefHelper is cached on first use and reused by later calls.
        if (prefs == null) prefs = PrefHelper.getInstance(activity)
        if (prefs?.isAppPurchased() == true) {
            listener.onAdResult(false)
            return
        }
        if (prefs?.prefs?.getBoolean(
                "getIsShowAdAA",
                true
            ) == false
        ) {
            listener.onAdResult(false)
            return
        }
        val userActionCounter = prefs?.prefs?.getInt("setUserActionCounterAA", 0)!!
        val threshold = prefs?.prefs?.getInt(
            "setUserFirebaseActionCounterAA",
            2
        )!!
        // Below the threshold, an ad is offered only when more than 18 seconds have passed since
        // the last dismissal; if the last dismissal was 10 s ago, the listener gets false and the
        // action is recorded. At or above the threshold the gap is not checked. adShownTime starts
        // at 0, so the first call passes the gap.
        if (userActionCounter < threshold) {
            if (secondsSince(adShownTime) > 18) {
                showAd(activity, listener)
            } else {
                listener.onAdResult(false)
                prefs?.recordAction()
            }
        } else {
            showAd(activity, listener)
        }
    }

    /**
     * Whole seconds between pastTime and now, truncated, so 18.9 s counts as 18; a pastTime of 0
     * gives the seconds since the epoch.
     */
    fun secondsSince(pastTime: Long): Int {
        val duration =
            TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().timeInMillis - pastTime)
        Log.d("TAG", "InterstitialManager: CAPPING_TIME --> $duration")
        return duration.toInt()
    }
}
