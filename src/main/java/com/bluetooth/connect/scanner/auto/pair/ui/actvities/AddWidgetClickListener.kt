/*
 * Handles the two buttons of AddWidgetActivity's dialog, chosen by kind. Kind 0 dismisses the
 * dialog, checks connectivity and loads a reward interstitial whose outcome goes to
 * AddWidgetAdCallback kind 1. Any other kind dismisses the dialog and opens the activity's premium
 * dialog with AddWidgetAdCallback kind 0. Both branches log an analytics event first, so the event
 * is recorded even when the next step does nothing.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.RewardInterstitialAdHelper
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast

class AddWidgetClickListener(
    val activity: AddWidgetActivity,
    val dialog: AlertDialog,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val dialog = this.dialog

        when (kind) {
            0 -> {
                logEvent(activity, "btn_watch_ad_widget")
                dialog.dismiss()
                val cm =
                        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as
                        ConnectivityManager
                val network = cm.activeNetwork
                // The device counts as offline when there is no active network, its capabilities
                // are null, or it lacks either the internet or the validated capability. For
                // example, a Wi-Fi link that is connected but not yet validated shows the toast,
                // and no ad is loaded.
                if (network == null ||
                                cm.getNetworkCapabilities(network)?.let {
                                    !(it.hasCapability(
                                                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                                            ) &&
                                            it.hasCapability(
                                                    NetworkCapabilities.NET_CAPABILITY_VALIDATED
                                            ))
                                } ?: true
                ) {
                    showToast(activity, activity.getString(R.string.no_internet_connection))
                } else {
                    val callback: (Boolean) -> Unit = AddWidgetAdCallback(activity, 1)
                    RewardInterstitialAdHelper.loadAndShowRewardInterstitialAd(activity, callback)
                }
                return
            }
            else -> {
                logEvent(activity, "btn_buy_pro_widget")
                dialog.dismiss()
                val premiumDialog = activity.premiumDialog
                if (premiumDialog != null) {
                    premiumDialog.showPremiumDialog(activity, AddWidgetAdCallback(activity, 0))
                }
                return
            }
        }
    }
}
