/*
 * Shows a list of languages and saves the chosen one under the "setAppLanguageCode" preference
 * before moving on to the next screen. The "isFromSplash" extra sets fromSplash, and that flag
 * picks between two flows. In the splash flow, back is ignored, done always saves and opens
 * WelcomeGuideActivity, and no interstitial is shown. In the other flow, back closes the screen,
 * and done saves only when the chosen code differs from the stored one. That save runs after an
 * interstitial and then opens MainActivity. The language list comes from LanguagesViewModel and is
 * passed to a LanguageSelectListener built with 0, while the adapter gets one built with 1.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.LanguagesAdapter
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.ads.MintegralNativeController
import com.bluetooth.connect.scanner.auto.pair.extensions.setAppLanguage
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel
import com.bluetooth.connect.scanner.auto.pair.ui.viewmodels.LanguagesViewModel
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class SelectLanguageActivity : AppCompatActivity(), View.OnClickListener {

    private var prefHelper: PrefHelper? = null
    var languagesAdapter: LanguagesAdapter? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Done does nothing while this is null; it is a public var, so code outside this class can set
     * it.
     */
    var selectedLanguage: LanguageModel? = null
    private var fromSplash = false
    /** From the splash the first language is taken until a row is tapped, so done works at once. */
    val shouldSelectFirst get() = fromSplash
    private val viewModel: LanguagesViewModel by viewModels()

    /**
     * The callback is created enabled, so it always takes the system back press; when fromSplash
     * is true it does nothing, which keeps the user on this screen.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!fromSplash) finish()
        }
    }

    companion object {
        private const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_select_language)

        // Pad the root view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        try {
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        } catch (e: Exception) {
        }

        // Set Back Press Callback
        onBackPressedDispatcher.addCallback(this@SelectLanguageActivity, backPressCallback)

        prefHelper = PrefHelper.getInstance(this)
        // Defaults to false when the extra is absent, which makes the settings flow the default.
        fromSplash = intent.getBooleanExtra("isFromSplash", false)

        recyclerView = findViewById(R.id.rv_select_lang)

        findViewById<ImageView>(R.id.iv_sl_back).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ib_done).setOnClickListener(this)

        // The !! makes a missing container in the layout fail right here.
        val nativeContainer = findViewById<FrameLayout>(R.id.lang_native_container)!!
        MintegralNativeController.showNativeAd(
            this,
            nativeContainer,
            getString(R.string.ad_unit_native_language),
            getString(R.string.bf_native_languages)
        )

        // The adapter's listener and the one used for the observed list are the same type, built
        // with 1 and with 0.
        languagesAdapter = LanguagesAdapter(this, LanguageSelectListener(this, 1))
        recyclerView.adapter = languagesAdapter

        viewModel.languages.observe(this) { languages ->
            LanguageSelectListener(this, 0).invoke(languages)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_sl_back -> {
                backPressCallback.handleOnBackPressed()
            }

            R.id.ib_done -> {
                if (selectedLanguage == null) return
                // The stored code is read only outside the splash flow, and an unset value counts
                // as "en", so choosing English when nothing is stored does nothing.
                val currentLangCode: String? = if (!fromSplash) prefHelper?.let {
                    it.prefs.getString("setAppLanguageCode", "en") ?: "en"
                }
                else null

                // Example: stored "en" and chosen "en" outside the splash flow skips everything,
                // while choosing "fr" goes on to the interstitial.
                if (fromSplash || currentLangCode != selectedLanguage?.langCode) {
                    prefHelper?.apply { recordAction() }
                    if (fromSplash) {
                        logEvent(this, "language_to_onboard")
                        saveLanguageAndProceed()
                    } else {
                        InterstitialManager.showInterstitial(this,
                            object : InterstitialControllerListener {
                                override fun onAdResult(adShown: Boolean) {
                                    if (adShown) {
                                        // The action counter is reset only when an ad was actually
                                        // shown; saving runs either way.
                                        prefHelper?.setUserActionCounter(DEFAULT_CODE)
                                    }
                                    saveLanguageAndProceed()
                                }
                            })
                    }
                }
            }
        }
    }

    private fun saveLanguageAndProceed() {
        // Done is turned off first, so a second tap cannot start a second save and navigation.
        findViewById<ImageButton>(R.id.ib_done).isClickable = false

        logEvent(this, "language_changed_${selectedLanguage?.langCode}")

        // The preference is written before setAppLanguage runs; if no language is selected, "en"
        // is stored.
        prefHelper!!.prefs.edit()
            .putString("setAppLanguageCode", selectedLanguage?.langCode ?: "en")
            .apply()
        selectedLanguage?.let { setAppLanguage(this@SelectLanguageActivity, it.langCode) }
        if (fromSplash) {
            startActivity(
                Intent(
                    this@SelectLanguageActivity,
                    WelcomeGuideActivity::class.java
                ).putExtra("isFromSplash", true)
            )
        } else {
            startActivity(Intent(this@SelectLanguageActivity, MainActivity::class.java))
        }
        // Finishes this activity and the ones below it in the task, so back cannot return to the
        // old screens, which may still show the previous language.
        finishAffinity()
    }

}
