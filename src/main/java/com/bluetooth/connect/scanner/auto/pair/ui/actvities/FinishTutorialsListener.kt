/*
 * Finishes onboarding once the premium dialog reports back: a true flag resets the user action
 * counter to 1. Then the main screen matching newUiVariant opens and the guide activity closes.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.content.Intent

import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.utils.newUiVariant

class FinishTutorialsListener(private val activity: WelcomeGuideActivity) : InterstitialControllerListener {
    override fun onAdResult(shouldClearBackStack: Boolean) {
        activity.apply {
            if (shouldClearBackStack) {
                prefHelper?.setUserActionCounter(1)
            }
            startActivity(
                Intent(this, if (newUiVariant == "newUi") MainActivityNewTabs::class.java
                else MainActivity::class.java)
            )
            finish()
        }
    }

}
