/*
 * Handles closing of the ad consent form. Any form error is only logged, and when consent allows
 * ads the splash screen hides its start button and begins loading remote config.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.util.Log
import android.view.View
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

class ConsentFormDismissListener(
    val activity: SplashActivity
) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(formError: FormError?) {
        formError?.let {
            Log.w(
                "SplashTAG", String.format(
                    "%s: %s", it.errorCode, it.message
                )
            )
        }
        // remoteConfigStarted makes this a one-time start, even if the form is dismissed more than
        // once.
        if (activity.consentInformation.canRequestAds() && !activity.remoteConfigStarted) {
            activity.remoteConfigStarted = true
            activity.letsStartBtn.visibility = View.INVISIBLE
            activity.initFirebaseConfig()
        }
    }
}
