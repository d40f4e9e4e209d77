/*
 * Builds the settings screen and routes every tap on it through one click handler. When the view
 * is created, it styles the rows, hides the back button and sets the toolbar font. It shows the
 * premium row only for users who have not purchased and whose premium flag is on, mirrors the
 * stored skip-splash preference in a switch, and loads a native ad into the bottom frame. On a
 * tap, the language and welcome-guide rows first go through an interstitial and then open their
 * screen, while the other rows record the action and act at once. Everything reads the nullable
 * mActivity and prefHelper from BaseFragment, so a step is skipped without notice when either is
 * null.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.listeners.ActionClickListener

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.openMoreApps
import com.bluetooth.connect.scanner.auto.pair.extensions.openPrivacyPolicy
import com.bluetooth.connect.scanner.auto.pair.extensions.rateApp
import com.bluetooth.connect.scanner.auto.pair.extensions.shareApp
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.CompoundCheckedListener
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HelpCentre
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SelectLanguageActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.WelcomeGuideActivity
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment

/**
 * Implements View.OnClickListener so the fragment itself serves as the one listener for all nine
 * rows, and onClick tells them apart by view id.
 */
class SettingsFragment : BaseFragment(), View.OnClickListener {

    /**
     * These lateinit views are assigned in onViewCreated, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarText : TextView
    lateinit var premiumLayout :ConstraintLayout
    lateinit var skipSplashSwitch:SwitchCompat

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarText=view.findViewById(R.id.txtView_toolbar)
        premiumLayout=view.findViewById(R.id.premiumLayout)
        skipSplashSwitch=view.findViewById(R.id.skipSplashSwitchSetting)

        view.findViewById<Button>(R.id.buttonOpenPremiumSettings).applyStyle()
        view.findViewById<View>(R.id.LangSettingsLL).applyStyle()
        view.findViewById<View>(R.id.HelpCentreSettingsLL).applyStyle()
        view.findViewById<View>(R.id.CustomerServiceSettingsLL).applyStyle()
        view.findViewById<View>(R.id.WelcomeGuideSettingsLL).applyStyle()
        view.findViewById<View>(R.id.RateUsSettingsLL).applyStyle()
        view.findViewById<View>(R.id.ShareAppSettingsLL).applyStyle()
        view.findViewById<View>(R.id.PrivacyPolicySettingsLL).applyStyle()
        view.findViewById<View>(R.id.MoreAppsSettingsLL).applyStyle()

        view.findViewById<Button>(R.id.buttonOpenPremiumSettings).setOnClickListener(this)
        view.findViewById<TextView>(R.id.LangSettingsLL).setOnClickListener(this)
        view.findViewById<TextView>(R.id.HelpCentreSettingsLL).setOnClickListener(this)
        view.findViewById<TextView>(R.id.CustomerServiceSettingsLL).setOnClickListener(this)
        view.findViewById<TextView>(R.id.WelcomeGuideSettingsLL).setOnClickListener(this)
        view.findViewById<TextView>(R.id.RateUsSettingsLL).setOnClickListener(this)
        view.findViewById<TextView>(R.id.ShareAppSettingsLL).setOnClickListener(this)
        view.findViewById<TextView>(R.id.PrivacyPolicySettingsLL).setOnClickListener(this)
        view.findViewById<TextView>(R.id.MoreAppsSettingsLL).setOnClickListener(this)

        // The shared toolbar's back button is hidden on this screen.
        view.findViewById<ImageView>(R.id.custom_back_press_btn).visibility = View.GONE

        // When mActivity is null, tpf is null, and a null typeface makes the TextView fall back to
        // its default font.
        val tpf = mActivity?.let { ResourcesCompat.getFont(it, R.font.anybody_medium) }
        toolbarText.typeface = tpf

        // The explicit == false and == true comparisons make a null prefHelper hide the row. For
        // example, a user who has not purchased and has the flag on sees the row, and a user who
        // has purchased does not, whatever the flag says.
        if (prefHelper?.isAppPurchased() == false && prefHelper?.isPremiumBtnShow() == true) {
            premiumLayout.visibility = View.VISIBLE
        } else {
            premiumLayout.visibility = View.GONE
        }

        // Reads the "isSkipSplash" preference with a default of false, so the switch starts
        // unchecked if the key is absent or prefHelper is null.
        skipSplashSwitch.isChecked = prefHelper?.prefs?.getBoolean("isSkipSplash", false) == true

        // The listener is attached after isChecked is set, so restoring the stored state does not
        // trigger a change callback.
        skipSplashSwitch.setOnCheckedChangeListener(CompoundCheckedListener(this, 3))

      val bannerAdFrame = view.findViewById<FrameLayout>(R.id.bannerAdFrameSettings)
        mActivity?.let {
            // A null prefHelper counts as false for the native-ad flag, and no ad is requested
            // while mActivity is null.
            showNativeAd(it, bannerAdFrame,prefHelper?.isNativeRestAllAdShow() == true,true,false)
        }
    }

    /**
     * A null view gives a null id, which matches no branch, so the tap is ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id

        if (id == R.id.buttonOpenPremiumSettings) {
            mActivity?.let { logEvent(it, "btn_upgrade_pro_setting") }
            // The dialog is opened with an empty completion callback, so nothing on this screen
            // changes after it closes.
            mActivity?.let { premiumDialog?.showPremiumDialog(it) { } }
        } else if (id == R.id.LangSettingsLL) {
            mActivity?.let { logEvent(it, "btn_lang_setting") }
            mActivity?.let {

                // The language screen opens from the callback whether or not an ad was shown, and
                // only the counter reset depends on adShown.
                InterstitialManager.showInterstitial(it, object : InterstitialControllerListener {
                    override fun onAdResult(adShown: Boolean) {
                        // an ad was shown, so the action count starts over
                        if (adShown) {
                            prefHelper?.setUserActionCounter(0)
                        }
                        startActivity(Intent(mActivity, SelectLanguageActivity::class.java))
                    }
                })

            }
        } else if (id == R.id.HelpCentreSettingsLL) {
            mActivity?.let { logEvent(it, "btn_help_setting") }
            // Unlike the two interstitial rows, this row records the action and opens its screen
            // at once.
            prefHelper?.recordAction()
            startActivity(Intent(mActivity, HelpCentre::class.java))
        }
        else if (id == R.id.CustomerServiceSettingsLL) {
            mActivity?.let { logEvent(it, "btn_customer_setting") }
            prefHelper?.recordAction()
            // The outer catch swallows any failure while the dialog is built, so a failure means
            // the dialog simply does not appear.
            try {
                var dialog: Dialog? = null
                // If mActivity is null, dialog stays null and every later dialog?. call does
                // nothing.
                dialog = mActivity?.let { Dialog(it) }
                val inflater = LayoutInflater.from(mActivity)
                val dialogView = inflater.inflate(R.layout.dialog_customer_service, null)
                val btnClose = dialogView.findViewById<ImageView>(R.id.imageDismis)
                val btnSend = dialogView.findViewById<View>(R.id.buttonSendToDeveloper) as Button
                val EditText =
                    dialogView.findViewById<View>(R.id.edittextCustomerService_settings) as EditText
                btnClose.setOnClickListener{ v: View? ->
                    dialog?.dismiss()
                }
                btnSend.applyStyle()
                // Sends the message by mail when it is long enough, then closes the dialog.
                btnSend.setOnClickListener(ActionClickListener(EditText, this, dialog, 4))
                if (dialogView.parent != null) {
                    (dialogView.parent as ViewGroup).removeAllViews()
                }
                try {
                    // With a null dialog, the !! throws here, and the empty inner catch lets the
                    // remaining steps run.
                    dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                } catch (ex: Exception) {
                }
                // The no-title feature must be requested before setContentView, because the
                // platform rejects feature requests after content is set.
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.setContentView(dialogView)
                // The width is 90% of the screen, so on a 1080-pixel-wide display the dialog is
                // 972 pixels wide, and its height follows the content.
                dialog?.window?.setLayout(
                    (resources.displayMetrics.widthPixels * 0.90).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The back key still cancels the dialog, but touches outside it do not.
                dialog?.setCancelable(true)
                dialog?.setCanceledOnTouchOutside(false)
                dialog?.show()
            } catch (e: Exception) {
            }
        }
        else if (id == R.id.WelcomeGuideSettingsLL) {
            mActivity?.let { logEvent(it, "btn_welcome_setting") }
            mActivity?.let {

                    // This follows the same pattern as the language row: the counter is reset only
                    // when an ad was shown, and the guide opens in either case.
                    InterstitialManager.showInterstitial(it, object : InterstitialControllerListener {
                        override fun onAdResult(adShown: Boolean) {
                            // an ad was shown, so the action count starts over
                            if (adShown) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(Intent(mActivity, WelcomeGuideActivity::class.java))
                        }
                    })

            }
        }
        else if (id == R.id.RateUsSettingsLL) {

            // The rate, share, privacy and more-apps rows log no analytics event and only record
            // the action before acting.
            prefHelper?.recordAction()

            // The let block runs only when mActivity is non-null, and its receiver is unused
            // because mActivity is read again inside it.
            mActivity?.let { mActivity?.rateApp() }
        } else if (id == R.id.ShareAppSettingsLL) {
            prefHelper?.recordAction()

            mActivity?.let { mActivity?.shareApp() }
        } else if (id == R.id.PrivacyPolicySettingsLL) {
            prefHelper?.recordAction()
            mActivity?.let {
                mActivity?.openPrivacyPolicy() }
        } else if (id == R.id.MoreAppsSettingsLL) {
            prefHelper?.recordAction()

            mActivity?.let {  mActivity?.openMoreApps()}
        }
    }
}
