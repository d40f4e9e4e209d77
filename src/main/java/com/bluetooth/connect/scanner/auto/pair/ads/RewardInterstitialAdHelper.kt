package com.bluetooth.connect.scanner.auto.pair.ads

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/**
 * Shared state between a load request and its callback: the loaded ad and the dialog that the
 * callback dismisses.
 */
object RewardInterstitialAdHelper {
    var rewardedAd: RewardedInterstitialAd? = null
    var loadingDialog: Dialog? = null

    /**
     * Shows the ad-loading dialog while the rewarded interstitial loads; the load callback shows
     * the ad and reports the reward through callback.
     */
    fun loadAndShowRewardInterstitialAd(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        loadingDialog = InterstitialManager.buildLoadingDialog(activity)
        RewardedInterstitialAd.load(
            activity,
            activity.getString(R.string.admob_reward_interstitial_unit_id),
            AdRequest.Builder().build(),
            RewardInterstitialLoadCallback(activity, callback)
        )
    }
}
