package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Activity
import android.app.Dialog
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager

/**
 * The full-screen "loading ad" dialog the splash shows while its interstitial opens: the one
 * InterstitialManager builds.
 */
object QuickDynamicDialogs {
    private var adDialog: Dialog? = null

    fun showAdDialog(activity: Activity) {
        // Any dialog still showing is ended first, so there is never more than one loading dialog,
        // and none is left without a reference.
        endAdDialog()
        adDialog = InterstitialManager.buildLoadingDialog(activity)
    }

    fun endAdDialog() {
        adDialog?.dismiss()
        adDialog = null
    }
}
