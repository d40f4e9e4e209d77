/*
 * Home screen fragment that shows whether Bluetooth is on through a Lottie animation, status text
 * and an icon, and routes taps on its feature buttons to other activities. Every feature tap goes
 * through openFeature, which checks the adapter, then the permission state, then that Bluetooth is
 * on, and only then shows an interstitial whose callback starts the target activity. The nullable
 * bluetoothAdapter is read by all of these paths; it is fetched in onViewCreated and fetched again
 * after each enable request. onResume redraws the on or off state, and the toggle button either
 * asks the system to enable Bluetooth or turns it off.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.getPermissionState
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.showPermissionDialog
import com.bluetooth.connect.scanner.auto.pair.extensions.requestBluetoothPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BltAnimationUpdateListener
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.FindBluetoothDeviceActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HelpCentre
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ManualSearchActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ScanAndPairActivity
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment

/**
 * Implements View.OnClickListener so that the single onClick below handles every view registered
 * in onViewCreated, branching on the view id.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * These lateinit views are assigned in onViewCreated, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bltAnimation: LottieAnimationView
    private lateinit var bltOnOffLayoutBtn: RelativeLayout
    private lateinit var proTextBtn: TextView
    private lateinit var bltStatusText: TextView
    private lateinit var bltDisableImage: ImageView
    private lateinit var premiumLayout: LinearLayout

    /**
     * Registered in a property initializer so that registration happens while the fragment is
     * being constructed, before it is started, as registerForActivityResult requires.
     */
    private val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        bluetoothAdapter = activity?.getSystemService(BluetoothManager::class.java)?.adapter
        // The adapter is looked up again before the result is read, so a lookup that returned null
        // in onViewCreated gets another chance. RESULT_OK from the system enable request shows the
        // on state; a cancel or any other code shows the off state.
        if (result.resultCode == Activity.RESULT_OK) {
            showBluetoothOnState()
        } else {
            showBluetoothOffState()
        }
    }
    /**
     * Stays null when the activity is detached or the system returns no BluetoothManager or
     * adapter; openFeature then only shows a "Try again" toast.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Needs mActivity to be non-null, because the !! on the colour lookup throws otherwise.
     * Setting progress to 0 after cancelling leaves the animation on its first frame, not on
     * wherever it stopped.
     */
    private fun showBluetoothOffState() {
        bltDisableImage.visibility = View.VISIBLE
        bltStatusText.text = getString(R.string.home_btn_1)
        bltStatusText.setTextColor(mActivity?.getColor(R.color.main_sub_three_color)!!)
        bltAnimation.clearAnimation()
        bltAnimation.cancelAnimation()
        bltAnimation.progress = 0f
    }

    /**
     * Runs on every onResume while Bluetooth is on, as well as after a successful enable request,
     * so it must be safe to call repeatedly.
     */
    private fun showBluetoothOnState() {
        bltDisableImage.visibility = View.GONE
        bltStatusText.text = getString(R.string.home_btn_2)
        bltStatusText.setTextColor(mActivity?.getColor(R.color.bt_on_color)!!)

        bltAnimation.clearAnimation()
        bltAnimation.playAnimation()

        val updateListener = BltAnimationUpdateListener(this, 1)
        // Clearing the old listeners first keeps exactly one update listener attached; otherwise
        // each resume would add one more.
        bltAnimation.removeAllUpdateListeners()
        bltAnimation.addAnimatorUpdateListener(updateListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize Bluetooth Adapter
        bluetoothAdapter = activity?.getSystemService(BluetoothManager::class.java)?.adapter

        premiumLayout = view.findViewById(R.id.premiumLayout)
        bltAnimation = view.findViewById(R.id.bltAnimation)
        bltOnOffLayoutBtn = view.findViewById(R.id.bltOnOffLayoutBtn)
        proTextBtn = view.findViewById(R.id.proTextBtn)
        bltStatusText = view.findViewById(R.id.bltStatusText)
        bltDisableImage = view.findViewById(R.id.bltDisableImage)

        view.findViewById<View>(R.id.scanBtn).applyStyle()
        view.findViewById<View>(R.id.pairBtn).applyStyle()
        view.findViewById<View>(R.id.findBtn).applyStyle()
        view.findViewById<View>(R.id.manualBtn).applyStyle()
        view.findViewById<View>(R.id.bleBtn).applyStyle()

        // All tappable views share this fragment as their listener, so a new button also needs a
        // branch in onClick.
        bltAnimation.setOnClickListener(this)
        bltOnOffLayoutBtn.setOnClickListener(this)
        proTextBtn.setOnClickListener(this)
        view.findViewById<TextView>(R.id.scanBtn).setOnClickListener(this)
        view.findViewById<TextView>(R.id.pairBtn).setOnClickListener(this)
        view.findViewById<TextView>(R.id.findBtn).setOnClickListener(this)
        view.findViewById<TextView>(R.id.manualBtn).setOnClickListener(this)
        view.findViewById<TextView>(R.id.bleBtn).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.faqBtn).setOnClickListener(this)

        // The premium strip appears only when prefHelper exists, the app is not purchased and the
        // premium button flag is set. The dialog opens on its own only when the first-install flag
        // is already false.
        if (prefHelper != null && !prefHelper!!.isAppPurchased() && prefHelper!!.isPremiumBtnShow()) {
            premiumLayout.visibility = View.VISIBLE
            if (prefHelper != null && !prefHelper!!.getIsFirstTimeAppInstall()) {
                mActivity?.let { act ->
                    premiumDialog?.showPremiumDialog(act) {}
                }
            }
        } else {
            premiumLayout.visibility = View.GONE
        }

        // Clearing the flag after the check means the first view creation skips the dialog. For
        // example, on the first launch getIsFirstTimeAppInstall returns true, so no dialog opens
        // and the flag becomes false. The next time the view is created, the dialog does open.
        prefHelper?.setIsFirstTimeAppInstall(false)

        val nativeAdLayout = view.findViewById<FrameLayout>(R.id.nativeAdLayout)
        mActivity?.let {
            // The enable argument is false whenever prefHelper is null, because null == true
            // evaluates to false.
            showNativeAd(it, nativeAdLayout, prefHelper?.isNativeAdEnabled() == true, true, false)
        }
    }

    /**
     * Redrawing here makes changes made outside the app, such as in system settings, appear when
     * the user returns. With a null adapter the views keep their layout defaults.
     */
    override fun onResume() {
        super.onResume()
        bluetoothAdapter?.let {
            if (it.isEnabled) {
                showBluetoothOnState()
            } else {
                showBluetoothOffState()
            }
        }
    }

    private fun openFeature(intentHint: String) {
        // A null adapter stops every feature here, before any permission prompt appears.
        if (bluetoothAdapter == null) {
            mActivity?.let { showToast(it, "Try again") }
            return
        }

// ---- Permission check ----
        val permissionState = mActivity?.getPermissionState()
        // "block" leads to the permission dialog and "denied" leads to a permission request, and
        // both abandon the tap. Any other value, including null, falls through to the Bluetooth
        // check.
        when (permissionState) {
            "block" -> {
                mActivity?.showPermissionDialog()
                return
            }
            "denied" -> {
                mActivity?.requestBluetoothPermissions()
                return
            }
        }

// ---- Check if Bluetooth is ON ----
        if (!bluetoothAdapter!!.isEnabled) {
            // When Bluetooth is off, the enable request is shown and the feature is not opened,
            // even if the user accepts; the launcher callback only redraws the state, so the user
            // has to tap again.
            try {
                val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                enableBluetoothLauncher.launch(enableIntent)
            } catch (e: Exception) {
                // Only a SecurityException produces a toast; any other exception from the launch
                // is swallowed without feedback.
                if (e is SecurityException) mActivity?.let { showToast(it, "Permission denied") }
            }
            return
        }


// ---- Feature navigation ----
        when (intentHint) {
            "manual" -> {
                // The callback navigates whether or not the ad showed; only a successful ad resets
                // the user action counter to 0.
                mActivity?.let {
                    InterstitialManager.showInterstitial(it, object : InterstitialControllerListener {
                        override fun onAdResult(isSuccess: Boolean) {
                            if (isSuccess) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(Intent(mActivity, ManualSearchActivity::class.java))
                        }

                    })
                }
            }

            "ble", "pair", "scan" -> {
                // These three hints open the same activity, and the hint is passed as the
                // "intentHint" extra. An unmatched hint falls out of the when and does nothing.
                mActivity?.let {
                    InterstitialManager.showInterstitial(it, object : InterstitialControllerListener {
                        override fun onAdResult(isSuccess: Boolean) {
                            if (isSuccess) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(
                                Intent(mActivity, ScanAndPairActivity::class.java).putExtra("intentHint", intentHint)
                            )
                        }

                    })
                }
            }

            "find_device" -> {
                // Follows the same ad-then-navigate pattern, opening the device finder.
                mActivity?.let {
                    InterstitialManager.showInterstitial(it, object : InterstitialControllerListener {
                        override fun onAdResult(isSuccess: Boolean) {
                            if (isSuccess) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(Intent(mActivity, FindBluetoothDeviceActivity::class.java))
                        }

                    })
                }
            }
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.bltAnimation, R.id.bltOnOffLayoutBtn -> {
                try {
                    // A null adapter is also sent to the enable request, and the launcher callback
                    // then looks the adapter up again.
                    if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled) {
                        // Request to turn on Bluetooth
                        try {
                            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            enableBluetoothLauncher.launch(enableBtIntent)
                        } catch (e: Exception) {
                            if (e is SecurityException) mActivity?.let { showToast(it, getString(R.string.pairing_permission_denied)) }
                        }
                    } else {
                        // On Android 12 and above, without BLUETOOTH_CONNECT the tap returns
                        // silently, and no prompt is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ContextCompat.checkSelfPermission(mActivity!!, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                return
                            }
                        }
                        // On Android 13 and above, the user is sent to the system Bluetooth
                        // settings screen to turn Bluetooth off. On older versions the adapter is
                        // disabled directly and the off state is drawn at once, without waiting
                        // for the adapter to report the change. recordAction runs before either
                        // path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            prefHelper?.recordAction()
                            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                        } else {
                            prefHelper?.recordAction()
                            bluetoothAdapter?.disable()
                            showBluetoothOffState()
                        }
                    }

                } catch (e: Exception) {
                }
            }
            // Each feature button logs its own event name and then passes its hint to openFeature,
            // which must match one of the when branches there.
            R.id.scanBtn -> {
                mActivity?.let { logEvent(it, "scan_btn_main") }
                openFeature("scan")
            }
            R.id.pairBtn -> {
                mActivity?.let { logEvent(it, "pair_btn_main") }
                openFeature("pair")
            }
            R.id.findBtn -> {
                mActivity?.let { logEvent(it, "find_btn_main") }
                openFeature("find_device")
            }
            R.id.manualBtn -> {
                mActivity?.let { logEvent(it, "manual_btn_main") }
                openFeature("manual")
            }
            R.id.bleBtn -> {
                mActivity?.let { logEvent(it, "ble_btn_main") }
                openFeature("ble")
            }
            // Help opens directly, with no permission check, Bluetooth check or interstitial, but
            // it still records an action.
            R.id.faqBtn -> {
                mActivity?.let { logEvent(it, "faq_btn_main") }
                prefHelper?.recordAction()
                startActivity(Intent(mActivity, HelpCentre::class.java))
            }
            // Opens the premium dialog on demand, with an empty callback, whatever the purchase
            // state is.
            R.id.proTextBtn -> {
                mActivity?.let { logEvent(it, "pro_btn_main") }
                mActivity?.let { act ->
                    premiumDialog?.showPremiumDialog(act) {}
                }
            }
        }
    }

}
