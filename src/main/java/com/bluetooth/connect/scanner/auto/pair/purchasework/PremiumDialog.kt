/*
 * Shows a full-screen premium offer dialog unless the app is already purchased or the premium
 * button is turned off. It also acts as the purchase listener for its own SubsInAppPurchase. The
 * billing callbacks store product details and write formatted prices into PrefHelper.
 * showPremiumDialog reads those prices back when it fills the price texts, so a dialog opened
 * before prices arrive keeps the layout's default text. Two plan tiles switch selectedPlan between
 * MONTHLY and YEARLY. The caller's callback receives true when the dialog is skipped or closed.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.listeners.ActionClickListener
import com.android.billingclient.api.ProductDetails
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.bluetooth.connect.scanner.auto.pair.utils.oldUiVariant

class PremiumDialog(activity: AppCompatActivity) : SubsInAppPurchase.SubsPurchaseListenerNew {

    /**
     * This is declared before subsInAppPurchase, so it is already set if that object calls back
     * into this listener while it is being built. showPremiumDialog reassigns it for the activity
     * it is given.
     */
    var prefHelper = PrefHelper.getInstance(activity)
    val subsInAppPurchase = SubsInAppPurchase(activity, this)

    /**
     * This is the only entry point for showing the dialog. function is invoked with true
     * immediately when the dialog is skipped, or later when the close button is tapped. If
     * building the dialog throws, the stack trace is printed and function is not invoked at all.
     */
    fun showPremiumDialog(appCompatActivity: AppCompatActivity, function: (Boolean) -> Unit) {
        prefHelper = PrefHelper.getInstance(appCompatActivity)
        if (!prefHelper.isAppPurchased() && prefHelper.isPremiumBtnShow()) {
            try {
                val dialog = Dialog(appCompatActivity)
                try {
                    // A null window makes the non-null assertion throw. The empty catch then just
                    // leaves the default background.
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                } catch (e: Exception) {
                }

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_premium_new)

                try {
                    // Filling both dimensions makes the dialog cover the whole screen instead of
                    // using the default dialog width.
                    dialog.window!!.setLayout(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                } catch (e: Exception) {
                }

                val constraintParentLayout =
                    dialog.findViewById<ConstraintLayout>(R.id.constraintLayout)
                val constraintLayoutBg =
                    dialog.findViewById<ConstraintLayout>(R.id.constraint_layout_bg)
                val constraintLayoutBtn =
                    dialog.findViewById<ConstraintLayout>(R.id.constraint_layout_btn)
                val txt_btn_price = dialog.findViewById<TextView>(R.id.txt_btn_price)
                val textMine = dialog.findViewById<TextView>(R.id.textMine)
                val popBtnTitle = dialog.findViewById<TextView>(R.id.pop_btn_title)
                val promotxt = dialog.findViewById<TextView>(R.id.promotxt)
                val pop_subtitle = dialog.findViewById<TextView>(R.id.pop_subtitle)
                val agreement = dialog.findViewById<TextView>(R.id.agreement)
                val planInfoText = dialog.findViewById<TextView>(R.id.plan_info_text)
                val pop_text = dialog.findViewById<TextView>(R.id.pop_text)
                val premiumTv = dialog.findViewById<TextView>(R.id.pop_text12)
                val hitText = dialog.findViewById<TextView>(R.id.hitText)
                val cancelTextView = dialog.findViewById<TextView>(R.id.setting_cross)
                val settingPlus = dialog.findViewById<ImageView>(R.id.setting_plus)
                val checkBoxVisible = dialog.findViewById<ImageView>(R.id.checkBoxVisible)

                // The close button stays hidden for 500 ms, then the posted runnable makes it
                // visible. Handler() binds to the calling thread's looper, so this assumes the
                // method runs on a thread that has one, such as the main thread.
                cancelTextView.visibility = View.INVISIBLE

                Handler().postDelayed({
                    cancelTextView.visibility = View.VISIBLE
                }, 500)

                // The "old" variant shows the weekly price on textMine and the yearly price on the
                // button. Any other value shows the lifetime price on the button and the monthly
                // price on textMine, and hides promotxt. An empty cached price leaves the layout's
                // own text in place.
                if (oldUiVariant == "old") {
                    if (!TextUtils.isEmpty(prefHelper.weeklyPayment)) {
                        textMine.text = prefHelper.weeklyPayment
                    }

                    if (!TextUtils.isEmpty(prefHelper.yearlyPayment)) {
                        txt_btn_price.text = prefHelper.yearlyPayment
                    }

                    premiumTv.text = appCompatActivity.getString(R.string.premium_subscription)
                    pop_subtitle.text = appCompatActivity.getString(R.string.unlock_all_premium_features)
                    popBtnTitle.text = appCompatActivity.getString(R.string.self_10_days_free)
                    promotxt.visibility = View.VISIBLE
                    hitText.text = appCompatActivity.getString(R.string.get_complete_premium_control_over_your_app)
                    pop_text.text = appCompatActivity.getString(R.string.subscription_text)

                } else {
                    if (!TextUtils.isEmpty(prefHelper.lifetimePayment)) {
                        txt_btn_price.text = prefHelper.lifetimePayment
                    }

                    if (!TextUtils.isEmpty(prefHelper.monthlyPayment)) {
                        textMine.text = prefHelper.monthlyPayment
                    }

                    premiumTv.text = appCompatActivity.getString(R.string.lifetime_premium)
                    pop_subtitle.text = appCompatActivity.getString(R.string.all_features_unlocked)
                    promotxt.visibility = View.GONE
                    hitText.text = appCompatActivity.getString(R.string.pay_once_and_get_premium_features_for_lifetime)
                    pop_text.text = appCompatActivity.getString(R.string.one_time_payment)
                }

                // The plan is reset on every show, so a choice from an earlier dialog does not
                // carry over. The tile visuals are not reset here.
                selectedPlan = PurchaseType.MONTHLY

                // Tapping the background tile picks MONTHLY and marks this tile as selected. It
                // also marks the other tile as unselected and switches the check icons and title
                // colours to match.
                constraintLayoutBg.setOnClickListener {
                    selectedPlan = PurchaseType.MONTHLY

                    it.setBackgroundResource(R.drawable.custom_selected_btn_bg)
                    settingPlus.setBackgroundResource(R.drawable.roundicon)
                    checkBoxVisible.setBackgroundResource(R.drawable.selected_circle)

                    constraintLayoutBtn.setBackgroundResource(R.drawable.custom_unselected_btn_bg)

                    premiumTv.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.primaryTextColor))
                    pop_subtitle.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.accentTextColor))

                    popBtnTitle.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.primaryTextColor))
                    planInfoText.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.primaryTextColor))
                }

                // Tapping the button tile picks YEARLY and applies the mirror image of the
                // background tile's styling. The title and subtitle colours are swapped compared
                // with the MONTHLY state.
                constraintLayoutBtn.setOnClickListener {
                    selectedPlan = PurchaseType.YEARLY

                    it.setBackgroundResource(R.drawable.custom_selected_btn_bg)

                    constraintLayoutBg.setBackgroundResource(R.drawable.custom_unselected_btn_bg)
                    settingPlus.setBackgroundResource(R.drawable.ic_rounded_uncheckbox)
                    checkBoxVisible.setBackgroundResource(R.drawable.editingbox)

                    premiumTv.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.accentTextColor))
                    pop_subtitle.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.primaryTextColor))

                    popBtnTitle.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.primaryTextColor))
                    planInfoText.setTextColor(ContextCompat.getColor(appCompatActivity, R.color.primaryTextColor))
                }

                // The callback runs before the dialog is dismissed, so the caller reacts while the
                // dialog is still on screen.
                cancelTextView.setOnClickListener {
                    function.invoke(true)
                    dialog.dismiss()
                }

                // The agreement text and the plan info text share one listener class, told apart
                // by the index 0 or 1.
                agreement.setOnClickListener(PremiumTextClickListener(appCompatActivity, 0))
                planInfoText.setOnClickListener(PremiumTextClickListener(appCompatActivity, 1))
                constraintParentLayout.applyStyle()
                constraintParentLayout.setOnClickListener {
                    // A tap anywhere on the parent layout goes to an ActionClickListener built
                    // with this object, the dialog and the value 2. That listener can therefore
                    // read selectedPlan and the cached product details.
                    ActionClickListener(appCompatActivity, this, dialog, 2).onClick(it)
                }

                dialog.show()
                // Cancellation is turned off after showing, so the back key and taps outside do
                // not close the dialog. The close button and the parent-layout listener remain the
                // ways out.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // An already purchased app, or a hidden premium button, skips the dialog entirely and
            // reports true at once.
            function.invoke(true)
        }
    }

    /**
     * These fields hold the latest product details from each billing callback. They stay null
     * until the matching callback arrives.
     */
    var lifetimeProductDetails: ProductDetails? = null
    var yearlyProductDetails: ProductDetails? = null
    var weeklyProductDetails: ProductDetails? = null
    var monthProductDetails: ProductDetails? = null
    /**
     * The plan tiles write this value and showPremiumDialog resets it to MONTHLY. It starts as
     * MONTHLY.
     */
    var selectedPlan = PurchaseType.MONTHLY

    override fun onAlreadySubscribed() {
        // A purchase reported as existing marks the app purchased. The next showPremiumDialog then
        // skips the dialog.
        prefHelper.setAppPurchased(true)
    }

    override fun onNoPurchasesFound() {
        // When no purchase is found, the purchased flag is cleared, so the dialog can be shown
        // again.
        prefHelper.setAppPurchased(false)
    }

    /**
     * Unlike the subscription callbacks, this writes the price only while no lifetime price is
     * cached. The first price received is kept for later calls.
     */
    override fun onLifetimeProductDetails(productDetails: ProductDetails) {
        lifetimeProductDetails = productDetails

        try {
            if (prefHelper.lifetimePayment.orEmpty().length == 0) {

                // A null oneTimePurchaseOfferDetails makes the non-null assertion throw. The empty
                // catch then leaves the cached price unchanged.
                Log.d("TAG", "lifeTimeProductDetailsFetched: " + productDetails.oneTimePurchaseOfferDetails!!.formattedPrice)
                prefHelper.setLifetimePayment(productDetails.oneTimePurchaseOfferDetails!!.formattedPrice)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Stores these details as the weekly product and caches a display price from the first offer.
     * If the first pricing phase reads "Free", as with a trial, the second phase's price is used
     * instead. For example, phases "Free" then "$1.99" store "$1.99". A paid first phase is stored
     * as it is. The price is overwritten on every call.
     */
    override fun onPrimaryProductDetails(productDetails: ProductDetails) {
        weeklyProductDetails = productDetails

        Log.d("TAG", "monthProductDetailsFetched:")
        val subscriptionProductDetails = weeklyProductDetails
        val subscriptionOfferDetails = subscriptionProductDetails?.subscriptionOfferDetails
        // An empty offer list or an empty phase list makes get(0) throw here, and that exception
        // is not caught in this method.
        val subscriptionProductDet = subscriptionOfferDetails?.get(0)
        val subscriptionDetailsAgain = subscriptionProductDet?.pricingPhases
        val subsDetailsPhases = subscriptionDetailsAgain?.pricingPhaseList
        val firstDetails = subsDetailsPhases?.get(0)
        if (firstDetails != null) {
            if (firstDetails.formattedPrice == "Free") {
                try {
                    // A "Free" first phase with no second phase throws on get(1). The catch then
                    // leaves the weekly price as it was.
                    subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(1)?.let {
                        prefHelper.setWeeklyPayment(it.formattedPrice)
                    }
                } catch (e: Exception) {
                }
            } else {
                prefHelper.setWeeklyPayment(firstDetails.formattedPrice)
            }
        }
    }

    /**
     * This follows the same steps as onPrimaryProductDetails but caches the monthly product and
     * price. For example, phases "Free" then "$4.99" store "$4.99" as the monthly payment. A
     * single paid phase "$4.99" is stored directly.
     */
    override fun onMonthlyProductDetails(productDetails: ProductDetails) {
        monthProductDetails = productDetails

        Log.d("TAG", "monthProductDetailsFetched:")
        val subscriptionProductDetails = monthProductDetails
        val subscriptionOfferDetails = subscriptionProductDetails?.subscriptionOfferDetails
        val subscriptionProductDet = subscriptionOfferDetails?.get(0)
        val subscriptionDetailsAgain = subscriptionProductDet?.pricingPhases
        val subsDetailsPhases = subscriptionDetailsAgain?.pricingPhaseList
        val firstDetails = subsDetailsPhases?.get(0)
        if (firstDetails != null) {
            if (firstDetails.formattedPrice == "Free") {
                try {
                    subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(1)?.let {
                        prefHelper.setMonthlyPayment(it.formattedPrice)
                    }
                } catch (e: Exception) {
                }
            } else {
                prefHelper.setMonthlyPayment(firstDetails.formattedPrice)
            }
        }
    }

    /**
     * This is the yearly counterpart of the monthly callback. It stores yearlyProductDetails and
     * caches the yearly price. The price comes from the second pricing phase when the first reads
     * "Free", and from the first phase otherwise.
     */
    override fun onSubsDetailLoaded(productDetails: ProductDetails) {
        yearlyProductDetails = productDetails

        Log.d("TAG", "yearlyProductDetailsFetched:")
        val subscriptionProductDetails = yearlyProductDetails
        val subscriptionOfferDetails = subscriptionProductDetails?.subscriptionOfferDetails
        val subscriptionProductDet = subscriptionOfferDetails?.get(0)
        val subscriptionDetailsAgain = subscriptionProductDet?.pricingPhases
        val subsDetailsPhases = subscriptionDetailsAgain?.pricingPhaseList
        val firstDetails = subsDetailsPhases?.get(0)
        if (firstDetails != null) {
            if (firstDetails.formattedPrice == "Free") {
                try {
                    subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(1)?.let {
                        prefHelper.setYearlyPayment(it.formattedPrice)
                    }
                } catch (e: Exception) {
                }
            } else {
                prefHelper.setYearlyPayment(firstDetails.formattedPrice)
            }
        }
    }

}
