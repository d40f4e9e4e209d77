/*
 * Shows the splash start button and cancels its pending timeout once the splash ad reports it has
 * loaded.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.view.View
import com.bluetooth.connect.scanner.auto.pair.ads.SplashAdLoadListener

class SplashAdListener(private val activity: SplashActivity) : SplashAdLoadListener {
    override fun onSplashAdLoaded() {
        activity.letsStartBtn.visibility = View.VISIBLE
        activity.cancelTimeout()
    }
}
