package com.bluetooth.connect.scanner.auto.pair.ads

import android.app.Dialog
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/**
 * Shared state between a load request and its callback: the loaded ad and the dialog that the
 * callback dismisses.
 */
object RewardInterstitialAdHelper {
    var rewardedAd: RewardedInterstitialAd? = null
    var loadingDialog: Dialog? = null
}
