/*
 * Handles the load result of a rewarded interstitial started by RewardInterstitialAdHelper, and
 * shares that helper's rewardedAd and loadingDialog fields. A failed load reports false and clears
 * the stored ad. A successful load stores the ad and dismisses the loading dialog. It then
 * attaches a callback that clears the stored ad on dismissal or show failure, and shows the ad.
 */
package com.bluetooth.connect.scanner.auto.pair.ads

import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.extensions.logMessage
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class RewardInterstitialLoadCallback(
    private val activity: AppCompatActivity,
    private val resultCallback: (Boolean) -> Unit
) : RewardedInterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        logMessage("RewardedInt : onAdFailedToLoad error ${adError.message}")
        // On failure, false is reported before the dialog is dismissed and the stored ad is
        // cleared.
        resultCallback(false)
        RewardInterstitialAdHelper.loadingDialog?.dismiss()
        RewardInterstitialAdHelper.rewardedAd = null
    }

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        RewardInterstitialAdHelper.rewardedAd = ad
        logMessage("RewardedInt : onAdLoaded ")
        val listener: (Boolean) -> Unit = { resultCallback(it) }


        if (RewardInterstitialAdHelper.rewardedAd != null) {
            RewardInterstitialAdHelper.loadingDialog?.dismiss()

            RewardInterstitialAdHelper.rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    RewardInterstitialAdHelper.rewardedAd = null
                }

                override fun onAdDismissedFullScreenContent() {
                    RewardInterstitialAdHelper.rewardedAd = null
                }
            }
            // True is passed only from the reward callback; if the ad is dismissed without the
            // reward being earned, resultCallback is not called.
            RewardInterstitialAdHelper.rewardedAd?.show(activity) { listener(true) }
        } else {
            logMessage("RewardedInt : reward not granted")
            RewardInterstitialAdHelper.loadingDialog?.dismiss()
            listener(false)
        }
    }
}
