/*
 * Handles a click on one of two plan options in a premium dialog: it moves the dialog's
 * selectedPlan between 1 and 2 and restyles the dialog's backgrounds, icons and texts to match.
 * The listener keeps no state of its own. Each instance gets a fixed mode and the same view
 * references, so the dialog's selectedPlan is the only value that clicks share. Which strings are
 * shown also depends on the global oldUiVariant value.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.utils.oldUiVariant

/**
 * mode picks which option this listener stands for, and the passed views are written directly on
 * each qualifying click.
 */
class PremiumToggleClickListener(
    val dialog: PremiumDialog,
    val backgroundLayout: ConstraintLayout,
    val activity: AppCompatActivity,
    val secondaryLayout: ConstraintLayout,
    val primaryIcon: ImageView,
    val secondaryIcon: ImageView,
    val titleText: TextView,
    val subtitleText: TextView,
    val priceText: TextView,
    val actionText: TextView,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Mode 0 switches the dialog to plan 1, any other mode switches it to plan 2
        when (mode) {
            0 -> {
                // Only a move away from plan 2 does anything. A repeat click on the option that is
                // already selected, or a selectedPlan holding any value other than 2, leaves every
                // view as it is.
                if (dialog.selectedPlan == 2) {
                    dialog.selectedPlan = 1
                    val yearlySelectedBg =
                        activity.getDrawable(R.drawable.rounded_orange_background_primary_orange)
                    backgroundLayout.background = yearlySelectedBg
                    secondaryLayout.background =
                        activity.getDrawable(R.drawable.rounded_orange_background)
                    primaryIcon.setImageResource(R.drawable.circlechecked)
                    secondaryIcon.setImageResource(R.drawable.ic_circle_grey_background)
                    // These are set VISIBLE again because the other branch's new-UI path sets
                    // title and subtitle to GONE.
                    titleText.visibility = View.VISIBLE
                    subtitleText.visibility = View.VISIBLE
                    priceText.visibility = View.VISIBLE
                    // Only the exact string "old" takes this path. Any other value, including
                    // null, gets the new-UI strings.
                    if (oldUiVariant == "old") {
                        titleText.text = activity.getString(R.string._4_99_year_auto_renewable)
                        subtitleText.text =
                            activity.getString(R.string.enjoy_special_year_price_with_golden_offer)
                        actionText.text = activity.getString(R.string.proceed_for_198_99)
                    } else {
                        // priceText's text is not set in this branch, so it keeps whatever the
                        // last switch to plan 2 put there.
                        titleText.setText(R.string._4_99_year)
                        subtitleText.setText(R.string.with_automatic_renewal_enjoy_blt)
                        actionText.text = activity.getString(R.string.proceed_for_galden_offer)
                    }
                }
            }
            else -> {
                // This guard mirrors the one above: it acts only when the current plan is 1.
                if (dialog.selectedPlan == 1) {
                    dialog.selectedPlan = 2
                    val lifetimeSelectedBg =
                        activity.getDrawable(R.drawable.rounded_orange_background)
                    backgroundLayout.background = lifetimeSelectedBg
                    secondaryLayout.background =
                        activity.getDrawable(R.drawable.rounded_orange_background_primary_orange)
                    primaryIcon.setImageResource(R.drawable.circlechecked)
                    secondaryIcon.setImageResource(R.drawable.ic_circle_grey_background)
                    if (oldUiVariant == "old") {
                        titleText.visibility = View.VISIBLE
                        subtitleText.visibility = View.VISIBLE
                        priceText.text = activity.getString(R.string._198_99_lifetime)
                        subtitleText.text =
                            activity.getString(R.string.pay_once_pay_forever___best_deal_of_year)
                        actionText.text = activity.getString(R.string.proceed_for_galden_offer)
                    } else {
                        // GONE removes the views from the layout rather than just hiding them.
                        // Switching back with mode 0 makes them VISIBLE again.
                        titleText.visibility = View.GONE
                        subtitleText.visibility = View.GONE
                        priceText.text = activity.getString(R.string._99_99_lifetime)
                        actionText.text = activity.getString(R.string.proceed_for_galden_offer)
                    }
                }
            }
        }
    }

}
