/*
 * After the interstitial ends, resets the user action counter if an ad was shown, then restarts
 * the activity's scan either way.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener

class RestartScanListener(
    private val activity: ScanAndPairActivity
) : InterstitialControllerListener {
    override fun onAdResult(adShown: Boolean) {
        if (adShown) {
            activity.prefHelper?.setUserActionCounter(0)
        }
        activity.restartScanning()
    }
}
