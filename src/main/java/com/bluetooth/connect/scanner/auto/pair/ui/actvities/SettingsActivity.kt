/*
 * Runs the settings screen, where each row either opens a screen, opens a dialog or calls an app
 * action. In onCreate it styles the rows, routes their clicks to onClick and shows the premium
 * layout only under two preference conditions. It also loads the skip-splash switch, requests
 * notification permission and shows a native ad. The language and tutorial rows go through
 * InterstitialManager first and open their screen in the ad result callback, resetting the action
 * counter only if an ad appeared. The other rows call recordAction on PrefHelper before acting.
 * premiumDialog and backPressCallback are not declared in this class, so they come from
 * BaseActivity.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.listeners.ActionClickListener
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.openMoreApps
import com.bluetooth.connect.scanner.auto.pair.extensions.openPrivacyPolicy
import com.bluetooth.connect.scanner.auto.pair.extensions.rateApp
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.requestNotificationPermission
import com.bluetooth.connect.scanner.auto.pair.extensions.shareApp
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class SettingsActivity : BaseActivity(), View.OnClickListener {

    /**
     * It is nullable and is always reached through ?., so if it is null, preference reads fall
     * back to their defaults and writes are skipped.
     */
    var prefHelper: PrefHelper? = null
    private lateinit var premiumLayout: ConstraintLayout
    lateinit var skipSplashSwitch: SwitchCompat

    companion object {
        private const val DEFAULT_CODE = 0
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_settings)

        // Pad the root view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        try {
            // Any failure while setting the status bar color or icon contrast is swallowed, and
            // the screen carries on.
            window.statusBarColor = "#FF00BDFF".toColorInt()
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.isAppearanceLightStatusBars = true
        } catch (e: Exception) {}

        // Initialize preferences helper
        prefHelper = PrefHelper.getInstance(this)

        // Initialize views
        premiumLayout = findViewById(R.id.clPremiumLay)
        skipSplashSwitch = findViewById(R.id.switch_skip)

        // Eight of the nine styled rows are TextViews and btnPurchaseLay is a Button; all nine
        // also get click listeners below, but the back icon gets a listener and no style.
        findViewById<View>(R.id.btnPurchaseLay).applyStyle()
        findViewById<View>(R.id.tvLanguage).applyStyle()
        findViewById<View>(R.id.tvHelpCentre).applyStyle()
        findViewById<View>(R.id.tvContact).applyStyle()
        findViewById<View>(R.id.tvTutorial).applyStyle()
        findViewById<View>(R.id.tvPolicy).applyStyle()
        findViewById<View>(R.id.tvRate).applyStyle()
        findViewById<View>(R.id.tvShare).applyStyle()
        findViewById<View>(R.id.tvOtherApps).applyStyle()

        // Set click listeners
        findViewById<Button>(R.id.btnPurchaseLay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLanguage).setOnClickListener(this)
        findViewById<TextView>(R.id.tvHelpCentre).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContact).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTutorial).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPolicy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        findViewById<TextView>(R.id.tvOtherApps).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sl_back).setOnClickListener(this)

        // The premium layout is shown only to users who have not purchased, while the offer is on
        if (prefHelper?.isAppPurchased() == false && prefHelper?.isPremiumBtnShow() == true) {
            premiumLayout.visibility = View.VISIBLE
        } else {
            premiumLayout.visibility = View.GONE
        }

        // Load saved preferences
        skipSplashSwitch.isChecked =
            prefHelper?.prefs?.getBoolean("isSkipSplash", false) ?: false

        // Set listeners
        // Only a purchaser can switch the splash off; others get the premium dialog.
        skipSplashSwitch.setOnCheckedChangeListener(CompoundCheckedListener(this, 1))

        // This runs on every onCreate, including each time the activity is recreated.
        requestNotificationPermission()

        val nativeContainer = findViewById<FrameLayout>(R.id.settings_native_container)!!
        // The first flag comes from isNativeRestAllAdShow and counts as false when prefHelper is
        // null.
        showNativeAd(
            this,
            nativeContainer,
            prefHelper?.isNativeRestAllAdShow() == true,
            true,
            false
        )

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPurchaseLay -> {
                logEvent(this, "btn_upgrade_pro_setting")
                // premiumDialog is nullable, so the dialog is skipped when it is null; the
                // completion lambda is empty.
                premiumDialog?.showPremiumDialog(this@SettingsActivity) { }
            }

            R.id.tvTutorial -> {
                logEvent(this, "btn_welcome_setting")
                // The guide is opened whether or not the ad showed, and without the isFromSplash
                // extra that SelectLanguageActivity passes.
                InterstitialManager.showInterstitial(
                    this@SettingsActivity,
                    object : InterstitialControllerListener {
                        override fun onAdResult(adShown: Boolean) {
                            if (adShown) prefHelper?.setUserActionCounter(DEFAULT_CODE)
                            startActivity(
                                Intent(
                                    this@SettingsActivity,
                                    WelcomeGuideActivity::class.java
                                )
                            )
                        }
                    })
            }

            R.id.tvHelpCentre -> {
                logEvent(this, "btn_help_setting")
                // The action is recorded before the help screen starts, as with the share, rate,
                // contact, other-apps and policy rows.
                prefHelper?.apply { recordAction() }
                startActivity(Intent(this, HelpCentre::class.java))
            }

            R.id.tvShare -> {
                prefHelper?.apply { recordAction() }
                shareApp()
            }

            R.id.tvRate -> {
                prefHelper?.apply { recordAction() }
                rateApp()
            }

            R.id.tvContact -> {
                logEvent(this, "btn_customer_setting")
                prefHelper?.apply { recordAction() }
                // Any failure while building or showing the contact dialog is swallowed, so the
                // tap then has no visible effect.
                try {
                    val dialog = Dialog(this)
                    val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_contact, null)
                    val close = view.findViewById<ImageView>(R.id.dialog_close)
                    val reportNowBtn = view.findViewById<Button>(R.id.report_now)
                    val editTextBugReport = view.findViewById<EditText>(R.id.et_bug_report)
                    close.setOnClickListener { dialog.dismiss() }
                    reportNowBtn?.applyStyle()
                    // Sends the report by mail when it is long enough, then closes the dialog.
                    reportNowBtn.setOnClickListener(ActionClickListener(editTextBugReport, this, dialog, 3))
                    // The view was inflated with a null root, so this only matters if it somehow
                    // got a parent; clearing that parent's children lets setContentView attach it.
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeAllViews()
                    }
                    try {
                        dialog.window!!
                            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    } catch (e: Exception) {
                    }
                    // This must come before setContentView, because Android rejects feature
                    // requests once content has been added.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // The dialog is 90% of the screen width; for example, 1080 px gives 972 px.
                    val hi = (resources.displayMetrics.widthPixels * 0.9).toInt()
                    dialog.setContentView(view)
                    // The size is set after setContentView, and the height follows the content.
                    dialog.window?.setLayout(hi, WindowManager.LayoutParams.WRAP_CONTENT)
                    dialog.setCancelable(true)
                    // The back key closes the dialog, but a touch outside it does not.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } catch (e: Exception) {
                }
            }

            R.id.tvOtherApps -> {
                prefHelper?.apply { recordAction() }
                openMoreApps()
            }

            R.id.tvPolicy -> {
                prefHelper?.apply { recordAction() }
                openPrivacyPolicy()
            }

            // The back icon uses the same callback as the system back press, so both behave the
            // same.
            R.id.iv_sl_back -> backPressCallback.handleOnBackPressed()

            R.id.tvLanguage -> {
                logEvent(this, "btn_lang_setting")
                // The language screen is opened without isFromSplash, so there back closes it and
                // done saves only a changed language.
                InterstitialManager.showInterstitial(
                    this@SettingsActivity,
                    object : InterstitialControllerListener {
                        override fun onAdResult(adShown: Boolean) {
                            if (adShown) prefHelper?.setUserActionCounter(DEFAULT_CODE)
                            startActivity(
                                Intent(
                                    this@SettingsActivity,
                                    SelectLanguageActivity::class.java
                                )
                            )
                        }
                    })
            }
        }
    }
}
