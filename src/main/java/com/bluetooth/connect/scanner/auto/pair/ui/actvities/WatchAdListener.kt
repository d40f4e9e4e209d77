/*
 * When an interstitial result reports success, resets the activity's stored user action counter to
 * zero; failed results change nothing.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener

class WatchAdListener(private val activity: AddWidgetActivity) : InterstitialControllerListener {
    override fun onAdResult(success: Boolean) {
        if (success) {
            activity.prefHelper?.setUserActionCounter(0)
        }
    }
}
