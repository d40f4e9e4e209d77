package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import com.bluetooth.connect.scanner.auto.pair.R

/**
 * The full-screen "loading ad" dialog the splash shows while its interstitial opens, built from the
 * same layout as the one InterstitialManager shows.
 */
object QuickDynamicDialogs {
    private var adDialog: Dialog? = null

    fun showAdDialog(activity: Activity) {
        // A finished splash has no window to show the dialog in.
        if (activity.isFinishing || activity.isDestroyed) return
        endAdDialog()
        try {
            val dialog = Dialog(activity)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_ad_loading, null))
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            adDialog = dialog
        } catch (e: Exception) {
        }
    }

    fun endAdDialog() {
        try {
            adDialog?.dismiss()
        } catch (e: Exception) {
        }
        adDialog = null
    }
}
