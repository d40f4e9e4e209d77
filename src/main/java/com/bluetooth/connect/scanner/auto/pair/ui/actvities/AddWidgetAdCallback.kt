/*
 * Handles the true or false outcome of a premium or reward flow for AddWidgetActivity, branching
 * on kind. Kind 0 follows a successful result with an interstitial. Any other kind reports the
 * result by toast and, on success, sets the activity's isWatchAdChecked.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast

class AddWidgetAdCallback(
    val activity: AddWidgetActivity,
    val kind: Int,
) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        when (kind) {
            0 -> {
                if (success) {
                    // The interstitial is shown only after success; a false result returns here
                    // with nothing shown.
                    InterstitialManager.showInterstitial(
                            activity,
                            WatchAdListener(activity),
                    )
                }
                return
            }
            else -> {
                if (success) {
                    showToast(activity, activity.getString(R.string.productAddedSuccessfully))
                    // isWatchAdChecked is set only on success, so a failed or declined reward never
                    // marks the widget as pending.
                    activity.isWatchAdChecked = true
                } else {
                    showToast(activity, activity.getString(R.string.product_already_added))
                }
                return
            }
        }
    }
}
