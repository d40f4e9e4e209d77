/*
 * Sets the action counter to 1 when an interstitial was shown, and then navigates on from the
 * splash in either case.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener

class SplashInterstitialListener(private val activity: SplashActivity) :
    InterstitialControllerListener {
    override fun onAdResult(shown: Boolean) {
        if (shown) {
            activity.prefHelper?.setUserActionCounter(1)
        }
        activity.navigateAfterSplash(shown)
    }
}
