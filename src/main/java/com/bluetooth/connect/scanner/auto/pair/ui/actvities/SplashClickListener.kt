/*
 * Click handler for the splash screen. Mode 0 is the start button, which either shows an
 * interstitial ad or moves straight on; any other mode logs an event and opens the privacy policy.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.view.View
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.openPrivacyPolicy

class SplashClickListener(
    val activity: SplashActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // Turned off before anything else so a second tap cannot start the ad or
                // navigation twice; this handler never turns it back on.
                activity.letsStartBtn.isClickable = false

                if (activity.prefHelper?.prefs?.getBoolean("getIsSplashAdShow", false) == true) {
                    InterstitialManager.showInterstitial(
                        activity,
                        SplashInterstitialListener(activity)
                    )
                } else {
                    activity.navigateAfterSplash(false)
                }
            }

            else -> {
                logEvent(activity, "privacy_policy_from_splash")
                activity.openPrivacyPolicy()
            }
        }
    }
}
