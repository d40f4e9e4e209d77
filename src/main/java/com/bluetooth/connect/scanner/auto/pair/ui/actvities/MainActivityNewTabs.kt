/*
 * Builds a three-tab ViewPager2 laid out edge to edge, and sends every back press to a full-screen
 * exit dialog. It also asks Play for app update info on create and again on each resume. Update
 * work goes through appUpdateManager, which checkForUpdate creates, and results of update flows
 * come back through intentSenderLauncher.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager2.widget.ViewPager2
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.MainABViewPagerAdapter
import com.bluetooth.connect.scanner.auto.pair.ads.MintegralNativeController
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.requestBluetoothPermissions
import com.bluetooth.connect.scanner.auto.pair.purchasework.PremiumDialog
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

/**
 * The main screen of the new UI: the Home, More tools and Settings tabs of MainABViewPagerAdapter,
 * with the exit dialog on back and the in-app update check of MainActivity.
 */
class MainActivityNewTabs : AppCompatActivity() {
    @JvmField var prefHelper: PrefHelper? = null
    @JvmField var premiumDialog: PremiumDialog? = null
    /**
     * Holds only the most recent exit dialog; each back press builds a new one.
     */
    @JvmField var exitDialog: Dialog? = null
    lateinit var viewPager: ViewPager2
    /**
     * Assigned in checkForUpdate. If AppUpdateManagerFactory.create throws, it stays unset, and
     * reading it in onResume throws into onResume's catch.
     */
    lateinit var appUpdateManager: AppUpdateManager

    companion object {
        /**
         * Index of the Home page, the first of the three tabs.
         */
        const val HOME_TAB = 0
    }

    /**
     * The feature rows of the exit dialog open what the same rows of the tabs open, by tapping the
     * tab's view; all three tabs are kept alive so each of those views exists.
     */
    private val exitShortcuts = mapOf(
        R.id.findMyDevice to R.id.findBtn,
        R.id.manualPairDevice to R.id.manualBtn,
        R.id.bleScanLayout to R.id.bleBtn,
        R.id.equalizerLayout to R.id.tv_btn_music_equalizer_main,
        R.id.addSignalWidget to R.id.tv_signal,
        R.id.addGeneralWidget to R.id.tv_widget,
        R.id.manageWiFiLayout to R.id.tv_wifi_bluetooth
    )

    /**
     * Enabled from the start and never disabled here, so back never closes the activity directly.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            showExitDialog()
        }
    }

    /**
     * Registered as a property initializer, during construction, which meets the Activity Result
     * rule that launchers be registered before the activity starts.
     */
    val intentSenderLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(), NewTabsResultCallback(this, 1)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main_new_tabs)
        // Pads the root by the system bar insets, so content drawn edge to edge is not hidden
        // under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        try {
            // Asks for dark status bar icons; a failure here is ignored, so the screen still
            // opens.
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        } catch (_: Exception) {
        }
        prefHelper = PrefHelper.getInstance(this)
        premiumDialog = PremiumDialog(this)
        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        viewPager = findViewById(R.id.mainViewPager)
        viewPager.adapter = MainABViewPagerAdapter(this)
        // With three pages, a limit of 2 keeps every page attached whichever tab is shown.
        viewPager.offscreenPageLimit = 2
        // Indexed by pager position: 0 Home, 1 More tools, 2 Settings.
        val tabTitles = intArrayOf(R.string.tab_home, R.string.tab_more_tools, R.string.tab_settings)
        TabLayoutMediator(findViewById<TabLayout>(R.id.mainTabLayout), viewPager) { tab, position ->
            tab.text = getString(tabTitles[position])
        }.attach()
        // Passing false switches to the page without the scroll animation.
        viewPager.setCurrentItem(HOME_TAB, false)

        // onCreate always runs before onResume, so appUpdateManager is created here before
        // onResume reads it.
        checkForUpdate()
        requestBluetoothPermissions()
    }

    override fun onResume() {
        super.onResume()
        // Resumes an immediate update the user left while it was running.
        try {
            appUpdateManager.appUpdateInfo.addOnSuccessListener { NewTabsAppUpdateCallback(this, 0).invoke(it) }
        } catch (_: Exception) {
            Log.d("TAG", "onResume: ")
        }
    }

    fun checkForUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
            appUpdateManager.appUpdateInfo.addOnSuccessListener { NewTabsAppUpdateCallback(this, 1).invoke(it) }
        } catch (_: Exception) {
            Log.d("TAG", "checkForUpdate: ")
        }
    }

    fun showExitDialog() {
        logEvent(this, "showing_exit_dialog")
        try {
            val dialog = Dialog(this)
            val view = LayoutInflater.from(this).inflate(R.layout.layout_bluetooth_exit_dialog, null)
            // Each row dismisses the dialog, then clicks the matching view in the activity's
            // pages. If that view is not found, the tap only closes the dialog.
            for ((row, tabView) in exitShortcuts) {
                view.findViewById<View?>(row)?.applyStyle()
                view.findViewById<View?>(row)?.setOnClickListener {
                    dialog.dismiss()
                    findViewById<View?>(tabView)?.performClick()
                }
            }
            view.findViewById<View?>(R.id.closeAppButton)?.applyStyle()
            view.findViewById<View?>(R.id.rateUsButton)?.applyStyle()
            // NewTabsPremiumClickListener gets mode 0 for the go-pro image, 1 for rate us and 2
            // for the close button.
            view.findViewById<View?>(R.id.goProImage)?.setOnClickListener(NewTabsPremiumClickListener(this, 0))
            view.findViewById<View?>(R.id.rateUsButton)?.setOnClickListener(NewTabsPremiumClickListener(this, 1))
            view.findViewById<View?>(R.id.closeAppButton)?.setOnClickListener(NewTabsPremiumClickListener(this, 2))
            // The native ad is requested only if the layout contains the container.
            view.findViewById<FrameLayout?>(R.id.mintegralNativeContainer)?.let {
                MintegralNativeController.showNativeAd(this, it, getString(R.string.exit_mintegral_native_id), getString(R.string.exit_mintegral_native_unit_id))
            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Has to come before setContentView, since the framework rejects window feature
            // requests once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(view)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            // Calling this after setCancelable(false) turns cancelable back on, so a touch outside
            // or the back key cancels the dialog.
            dialog.setCanceledOnTouchOutside(true)
            exitDialog = dialog
            dialog.show()
        } catch (_: Exception) {
        }
    }
}
