/*
 * Runs a four-page onboarding pager whose page-change callback keeps the progress bar, title, skip
 * button and main button label in step with the current page. The main button advances while it
 * reads Next and ends the guide once it reads Start now; skip ends it at once. On a first install,
 * finishTutorials shows the premium dialog and hands its result to FinishTutorialsListener;
 * otherwise it just closes the activity. Back is ignored when the guide was opened from the splash
 * screen.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.OnboardingsAdapter
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.purchasework.PremiumDialog
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class WelcomeGuideActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        const val defaultCode = 0
    }

    lateinit var skipText: TextView
    lateinit var titleOnboard: TextView
    /**
     * Icons and titles are matched by page index: the adapter is built from pageIcons, while
     * onPageSelected indexes pageTitles by position, so both lists need the same length and order.
     */
    val pageIcons: ArrayList<Int> = arrayListOf(
        R.drawable.image_onboarding1,
        R.drawable.image_onboarding2,
        R.drawable.image_onboarding3,
        R.drawable.image_onboarding4
    )
    val pageTitles: List<Int> = listOf(
        R.string.title_onboarding1,
        R.string.title_onboarding2,
        R.string.title_onboarding3,
        R.string.title_onboarding4
    )
    lateinit var viewPager2: ViewPager2
    lateinit var adapter: OnboardingsAdapter
    lateinit var progressBar: ProgressBar
    lateinit var nextTextBtn: TextView
    private var fromSplash = false
    /**
     * Not private because FinishTutorialsListener reads it through the activity.
     */
    var prefHelper: PrefHelper? = null
    private var premiumDialog: PremiumDialog? = null

    override fun onClick(btn: View?) {
        when (btn?.id) {
            R.id.skip_btn -> {
                finishTutorials()
            }

            R.id.nextbtn_onboarding -> {
                val currentPosition = viewPager2.currentItem

                // The decision rests on the label set in onPageSelected, compared with the
                // localized Next string, not on the page index.
                if (nextTextBtn.text.toString() == getString(R.string.next)) {
                    viewPager2.currentItem = currentPosition + 1
                } else {
                    finishTutorials()

                }
            }
        }
    }

    fun finishTutorials() {
        // A missing key counts as a first install, since the default is true; with a null
        // prefHelper the check fails and the activity only finishes.
        if (prefHelper?.prefs?.getBoolean("getIsFirstTimeAppInstall", true) == true) {
            prefHelper?.let {
                it.setUserActionCounter(4)
            }
            premiumDialog?.let {
                // The dialog's shown flag becomes shouldClearBackStack, so the counter set to 4
                // above is reset to 1 only when the dialog reports true.
                it.showPremiumDialog(this) { shown -> FinishTutorialsListener(this).onAdResult(shown) }
            }

        } else {
            finish()
        }
    }


    private val callback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When opened from the splash, back does nothing, so the user can leave only
                // through skip or the main button.
                if (!fromSplash) {
                    finish()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        val parentLayout = findViewById<View>(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(parentLayout) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        premiumDialog = PremiumDialog(this)
        prefHelper = PrefHelper.getInstance(this)

        val bundle: Bundle? = intent?.extras
        fromSplash = bundle?.getBoolean("isFromSplash") ?: false
        onBackPressedDispatcher.addCallback(this, callback)
        viewPager2 = findViewById(R.id.viewPager_onboarding)
        nextTextBtn = findViewById(R.id.nextbtn_onboarding)
        titleOnboard = findViewById(R.id.title_onboarding)

        progressBar = findViewById(R.id.progressBar)
        skipText = findViewById(R.id.skip_btn)

        nextTextBtn.applyStyle()

        nextTextBtn.setOnClickListener(this)
        skipText.setOnClickListener(this)
        adapter = OnboardingsAdapter(this, pageIcons, R.layout.bluetooth_onboarding_page)
        viewPager2.adapter = adapter
        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL


        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Index 3 is the fourth and last page; the skip button appears there, and nothing
                // in this class hides it again.
                if (position == 3) {
                    skipText.visibility = View.VISIBLE
                }
                // Progress counts pages from one: position 0 shows 1, and the last page shows 4.
                progressBar.progress = position + 1

                titleOnboard.text = getString(pageTitles[position])
                // With four images, positions 0 to 2 read Next and position 3 reads Start now,
                // which onClick treats as the finish signal.
                nextTextBtn.text = if (position < adapter.imageList.size - 1) {
                    getString(R.string.next)
                } else {
                    getString(R.string.start_now)
                }
            }
        })

        val frmlay = findViewById<FrameLayout>(R.id.frame_ad)
        val isSettingAndOnboardNativeOn = prefHelper?.prefs?.getBoolean("getIsSettingAndOnboardNativeOn",false) == true
        // The flag defaults to false when unset; the two trailing arguments set needMediaView and
        // isImageAd to true.
        showNativeAd(
            this,
            frmlay,
            isSettingAndOnboardNativeOn,
            true,
            true
        )
    }
}
