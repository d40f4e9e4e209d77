/*
 * Runs the app's home screen: it shows whether the Bluetooth adapter is on, lets the user toggle
 * it, and sends taps on feature tiles to other screens, most of them behind an interstitial.
 * onCreate wires every tile to the single onClick. onClick either toggles Bluetooth directly or
 * passes a source key to openFeature, which checks for an adapter, then permission state, then
 * whether Bluetooth is on, before starting the target activity. onResume copies the adapter state
 * into the status views and asks again for in-app update info. The back action opens an exit
 * dialog whose cached view reuses the same onClick, so those branches also dismiss the dialog.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.airbnb.lottie.LottieAnimationView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.ads.MintegralNativeController
import com.bluetooth.connect.scanner.auto.pair.extensions.*
import com.bluetooth.connect.scanner.auto.pair.purchasework.PremiumDialog
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

/**
 * Acts as its own click listener, so every tile on the main layout and in the exit dialog funnels
 * into onClick and is told apart only by view id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var premiumLayout: LinearLayout
    lateinit var bltAnimation: LottieAnimationView
    /**
     * Stays null when the device has no BluetoothManager or no adapter; every Bluetooth path
     * checks it before use, and openFeature shows a toast instead of continuing.
     */
    var bluetoothAdapter: BluetoothAdapter? = null
    lateinit var bltOnOffLayoutBtn: RelativeLayout
    lateinit var proTextBtn: TextView
    lateinit var bltStatusText: TextView
    lateinit var bltDisableImage: ImageView
    @JvmField var prefHelper: PrefHelper? = null
    @JvmField var premiumDialog: PremiumDialog? = null
    /**
     * A new Dialog is stored here on each back press, so it always refers to the most recent exit
     * dialog. It is null until the first back press.
     */
    @JvmField var exitDialog: Dialog? = null
    /**
     * The inflated exit layout, kept across back presses so it is inflated only once and then
     * moved into each new Dialog.
     */
    var exitDialogView: View? = null

    /**
     * The value the user-action counter is reset to each time an interstitial reports that it was
     * closed.
     */
    companion object { const val INITIAL_VALUE = 0 }

    /**
     * The callback is built enabled and this class never disables it, so the system back action
     * always opens the exit dialog instead of finishing the activity.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val context = this@MainActivity
            logEvent(context, "showing_exit_dialog")
            try {
                // A fresh Dialog is made every time, while its content view is reused from the
                // cache below.
                exitDialog = Dialog(context)
                if (exitDialogView == null) {
                    exitDialogView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_bluetooth_exit_dialog, null)
                }
                val view = exitDialogView as View
                // A View can have only one parent. The cached view may still sit inside the
                // previous dialog's content frame, and adding it to the new dialog without
                // detaching it first would throw an IllegalStateException, which the outer catch
                // would swallow, so no dialog would appear.
                val parent = view.parent as ViewGroup?
                parent?.removeAllViews()
                val close = view.findViewById<Button?>(R.id.closeAppButton)
                val rate = view.findViewById<Button?>(R.id.rateUsButton)
                val pro = view.findViewById<ImageView?>(R.id.goProImage)
                view.findViewById<Button?>(R.id.closeAppButton)?.applyStyle()
                view.findViewById<Button?>(R.id.rateUsButton)?.applyStyle()
                view.findViewById<TextView?>(R.id.findMyDevice)?.applyStyle()
                view.findViewById<TextView?>(R.id.manualPairDevice)?.applyStyle()
                view.findViewById<TextView?>(R.id.bleScanLayout)?.applyStyle()
                view.findViewById<TextView?>(R.id.equalizerLayout)?.applyStyle()
                view.findViewById<TextView?>(R.id.addSignalWidget)?.applyStyle()
                view.findViewById<TextView?>(R.id.addGeneralWidget)?.applyStyle()
                view.findViewById<TextView?>(R.id.manageWiFiLayout)?.applyStyle()
                // These ids match tiles on the main layout, so onClick handles taps from either
                // place the same way; those branches also dismiss exitDialog so the dialog does
                // not stay on screen behind the new activity.
                val exitFindBltDevice = view.findViewById<TextView?>(R.id.findMyDevice)
                val exitManual = view.findViewById<TextView?>(R.id.manualPairDevice)
                val exitBle = view.findViewById<TextView?>(R.id.bleScanLayout)
                val exitEqualizer = view.findViewById<TextView?>(R.id.equalizerLayout)
                val exitSignalUpdate = view.findViewById<TextView?>(R.id.addSignalWidget)
                val exitWidget = view.findViewById<TextView?>(R.id.addGeneralWidget)
                val exitWifi = view.findViewById<TextView?>(R.id.manageWiFiLayout)
                exitFindBltDevice?.setOnClickListener(this@MainActivity)
                exitManual?.setOnClickListener(this@MainActivity)
                exitBle?.setOnClickListener(this@MainActivity)
                exitEqualizer?.setOnClickListener(this@MainActivity)
                exitSignalUpdate?.setOnClickListener(this@MainActivity)
                exitWidget?.setOnClickListener(this@MainActivity)
                exitWifi?.setOnClickListener(this@MainActivity)

                val exitNativeContainer = view.findViewById<FrameLayout?>(R.id.mintegralNativeContainer)
                // The ad is loaded only when the layout has this container; otherwise the dialog
                // still shows without it.
                if (exitNativeContainer != null) {
                    MintegralNativeController.showNativeAd(this@MainActivity, exitNativeContainer, getString(R.string.exit_mintegral_native_id), getString(R.string.exit_mintegral_native_unit_id))
                }
                // One listener class serves all three dialog buttons; the integer picks which
                // action it runs, and that action is defined in that class.
                pro?.setOnClickListener(MainActivityPremiumClickListener(context, 0))
                rate?.setOnClickListener(MainActivityPremiumClickListener(context, 1))
                close?.setOnClickListener(MainActivityPremiumClickListener(context, 2))
                // Given its own try so that a missing window only skips the transparent background
                // and does not stop the dialog from showing.
                try {
                    exitDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                } catch (_: Exception) {
                }
                // Android requires window features to be requested before content is set; in the
                // reverse order this call throws, and the outer catch would drop the whole dialog.
                exitDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                exitDialog!!.setContentView(exitDialogView!!)
                exitDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                exitDialog!!.setCancelable(false)
                exitDialog!!.setCanceledOnTouchOutside(true)
                exitDialog!!.show()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Result launchers must be registered before the activity reaches STARTED, which is why they
     * are created as property initializers and not on demand. Both launchers share one callback
     * class, told apart by the integer argument.
     */
    private val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), MainActivityResultCallback(this, 0)
    )

    /**
     * Passed to requestPermissions so the permission result can be matched to this request.
     */
    private val requestCode = 110

    /**
     * Public and not private, so code outside this class can launch intent senders through it.
     */
    val intentSenderLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(), MainActivityResultCallback(this, 1)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.layout_blt_main)
        // The listener hands the insets back unchanged and applies no padding to the scroll view
        // itself.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.bltMainMoreScroll)) { v, insets ->
            insets
        }
        // Guarded so that a failure setting the status bar colour or icon style does not stop the
        // rest of onCreate; light status bars mean dark icons on the blue bar.
        try {
            window.statusBarColor = "#FF00BDFF".toColorInt()
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        } catch (_: Exception) {
        }
        premiumDialog = PremiumDialog(this)
        prefHelper = PrefHelper.getInstance(this)
        // The safe call leaves bluetoothAdapter null when the service is missing, and that null
        // case is handled by each Bluetooth path.
        bluetoothAdapter =
            getSystemService(BluetoothManager::class.java)?.adapter
        // Tied to this activity's lifecycle, so the callback is active only while the activity is
        // started and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(
            this,
            backPressCallback
        )
        premiumLayout = findViewById(R.id.premiumBannerLayout)
        bltAnimation = findViewById(R.id.bluBltAnimation)
        bltOnOffLayoutBtn = findViewById(R.id.bluBltOnOffLayout)
        proTextBtn = findViewById(R.id.proTextButton)
        bltStatusText = findViewById(R.id.bltStatusText)
        bltDisableImage = findViewById(R.id.bltDisableImage)
        findViewById<View>(R.id.bltScanLayout).applyStyle()
        findViewById<View>(R.id.bltPairLayout).applyStyle()
        findViewById<View>(R.id.findMyDevice).applyStyle()
        findViewById<View>(R.id.manualPairDevice).applyStyle()
        findViewById<View>(R.id.bleScanLayout).applyStyle()
        findViewById<View>(R.id.equalizerLayout).applyStyle()
        findViewById<View>(R.id.addSignalWidget).applyStyle()
        findViewById<View>(R.id.addGeneralWidget).applyStyle()
        findViewById<View>(R.id.manageWiFiLayout).applyStyle()
        findViewById<View>(R.id.bltTetheringLayout).applyStyle()
        findViewById<View>(R.id.bltInFoLayout).applyStyle()
        findViewById<View>(R.id.deviceInFoLayout).applyStyle()
        findViewById<View>(R.id.settingsLayout).applyStyle()
        findViewById<View>(R.id.faqLayout).applyStyle()
        bltAnimation.setOnClickListener(this)
        bltOnOffLayoutBtn.setOnClickListener(this)
        proTextBtn.setOnClickListener(this)
        findViewById<TextView>(R.id.bltScanLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.bltPairLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.findMyDevice).setOnClickListener(this)
        findViewById<TextView>(R.id.manualPairDevice).setOnClickListener(this)
        findViewById<TextView>(R.id.bleScanLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.equalizerLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.addSignalWidget).setOnClickListener(this)
        findViewById<TextView>(R.id.addGeneralWidget).setOnClickListener(this)
        findViewById<TextView>(R.id.manageWiFiLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.bltTetheringLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.bltInFoLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.deviceInFoLayout).setOnClickListener(this)
        findViewById<ImageView>(R.id.settingsLayout).setOnClickListener(this)
        findViewById<ImageView>(R.id.faqLayout).setOnClickListener(this)
        // Creates appUpdateManager. If that throws, the lateinit field stays unset, and onResume's
        // access to it fails inside that method's own catch.
        checkForUpdate()
        // The banner is hidden when the purchase flag is true or unknown (prefHelper null), or
        // when the show-button flag is not true. Example: not purchased and show-button true shows
        // the banner; not purchased and show-button false hides it.
        if (prefHelper?.isAppPurchased() != false || prefHelper?.isPremiumBtnShow() != true) {
            premiumLayout.visibility = View.GONE
        } else {
            premiumLayout.visibility = View.VISIBLE
            // The first-install flag is cleared only after this check, so on the very first launch
            // the premium dialog is skipped. From the second launch on, the flag reads false and
            // the dialog opens whenever the banner is visible.
            if (prefHelper?.getIsFirstTimeAppInstall() == false) {
                premiumDialog?.showPremiumDialog(this) { }
            }
        }
        requestBluetoothPermissions()
        prefHelper?.setIsFirstTimeAppInstall(false)
        // The double-bang makes it a hard requirement that layout_blt_main contains this
        // container; without it onCreate throws.
        val mainFrag = findViewById<FrameLayout?>(R.id.homeNativeAdLayout)!!
        // Evaluates to false when prefHelper is null, so the native ad is then treated as
        // disabled.
        val isMainFragNativeShow = prefHelper?.isNativeAdEnabled() == true
        showNativeAd(this, mainFrag, isMainFragNativeShow, true, false)
        val bltMainAdLayout = findViewById<FrameLayout?>(R.id.mintegralNativeContainer)!!
        MintegralNativeController.showNativeAd(this, bltMainAdLayout, getString(R.string.mintegral_native_id), getString(R.string.mintegral_native_unit_id))
    }

    /**
     * Clearing and cancelling before resetting progress to 0 leaves the Bluetooth animation
     * stopped on its first frame rather than wherever it was when Bluetooth turned off.
     */
    fun showBluetoothOff() {
        bltDisableImage.visibility = View.VISIBLE
        bltStatusText.text = getString(R.string.disable)
        bltStatusText.setTextColor(getColor(R.color.textWhite))
        bltAnimation.clearAnimation()
        bltAnimation.cancelAnimation()
        bltAnimation.setProgress(0.0F)
    }

    /**
     * The update listener is set afresh every time Bluetooth is shown as on, including on each
     * onResume while it is enabled.
     */
    fun showBluetoothOn() {
        // Each call first clears the existing update listeners before adding a new one, so
        // repeated onResume calls keep exactly one listener attached instead of piling them up.
        bltDisableImage.visibility = View.GONE
        bltStatusText.text = getString(R.string.enable)
        bltStatusText.setTextColor(getColor(R.color.text_dark))
        bltAnimation.clearAnimation()
        bltAnimation.playAnimation()
        bltAnimation.removeAllUpdateListeners()
        bltAnimation.addAnimatorUpdateListener(BltAnimationUpdateListener(this, 0))
    }

    /**
     * Re-syncs the status views on every return to the screen, which also corrects the display
     * after the user changes Bluetooth in system settings. With a null adapter neither method runs
     * and the views keep their layout defaults.
     */
    override fun onResume() {
        super.onResume()
        val localBltAdapter = bluetoothAdapter
        if (localBltAdapter != null) {
            if (localBltAdapter.isEnabled) {
                showBluetoothOn()
            } else {
                showBluetoothOff()
            }
        }
        try {
            // If checkForUpdate failed, appUpdateManager was never set. Reading it then throws,
            // and that exception is caught here, so onResume still finishes.
            appUpdateManager.appUpdateInfo.addOnSuccessListener(MainAppUpdateCallback(this, 0))
        } catch (_: Exception) {
            Log.d("TAG", "onResume: ")
        }
    }

    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Builds the update manager and registers the first update-info callback; onResume registers a
     * second one with a different mode value on every resume.
     */
    fun checkForUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener(MainAppUpdateCallback(this, 1))
        } catch (_: Exception) {
            Log.d("TAG", "checkForUpdate: ")
        }
    }

    private fun requestBluetoothPermissions() {
        // On Android 12 (S) and later the runtime Bluetooth permissions are requested; on older
        // versions location permissions are requested instead.
        val permissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }

        // True if even one permission is missing, and then the whole array is requested. Example:
        // on S with BLUETOOTH_CONNECT granted but BLUETOOTH_SCAN not, all three are asked for
        // again.
        val notGranted =
            permissions.any {
                checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }

        if (notGranted) {
            ActivityCompat.requestPermissions(
                this,
                permissions,
                requestCode
            )
        }
    }

    /**
     * Checks run in a fixed order: a null adapter stops with a toast, then blocked or denied
     * permissions stop with a dialog or a new request, then a disabled adapter stops with an
     * enable request. Only when all pass is the interstitial shown and the screen for callSource
     * opened. A callSource that matches no branch does nothing.
     */
    private fun openFeature(callSource: String) {
        if (bluetoothAdapter == null) {
            showToast(this, "Try again")
        } else {
            val status = getPermissionState()
            // The strings "block" and "denied" are the only states treated as failures; any other
            // value from getPermissionState is taken as granted.
            if (status == "block") {
                showPermissionDialog()
            } else if (status == "denied") {
                requestBluetoothPermissions()
            } else {
                // The null case returned earlier, and nothing on this path reassigns the field, so
                // the double-bang cannot fail here.
                val localBltAdapter = bluetoothAdapter!!
                if (!localBltAdapter.isEnabled) {
                    try {
                        val enableBltIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        enableBluetoothLauncher.launch(enableBltIntent)
                    } catch (e: Exception) {
                        // Only a SecurityException produces feedback; any other exception from
                        // launching the enable request is dropped silently.
                        if (e is SecurityException) {
                            showToast(
                                this,
                                "Permission denied"
                            )
                        }
                    }
                } else {
                    // For every branch, navigation happens inside onAdResult whether or not an ad
                    // was shown. The user-action counter is reset only when closed is true.
                    when (callSource) {
                        "pair" -> {
                            InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                                override fun onAdResult(closed: Boolean) {
                                    if (closed) {
                                        prefHelper?.setUserActionCounter(INITIAL_VALUE)
                                    }
                                    // The pair, ble, scan and signal sources all open
                                    // ScanAndPairActivity; only the intentHint extra, set to the
                                    // source key itself, tells that screen which mode was asked
                                    // for.
                                    startActivity(Intent(this@MainActivity, ScanAndPairActivity::class.java).putExtra("intentHint", callSource))
                                }
                            })
                        }

                        "find_device" -> {
                            InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                                override fun onAdResult(closed: Boolean) {
                                    if (closed) {
                                        prefHelper?.setUserActionCounter(INITIAL_VALUE)
                                    }
                                    // The find_device, manual and widget sources open their own
                                    // activities and pass no extra.
                                    startActivity(Intent(this@MainActivity, FindBluetoothDeviceActivity::class.java))
                                }
                            })
                        }

                        "manual" -> {
                            InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                                override fun onAdResult(closed: Boolean) {
                                    if (closed) {
                                        prefHelper?.setUserActionCounter(INITIAL_VALUE)
                                    }
                                    startActivity(Intent(this@MainActivity, ManualSearchActivity::class.java))
                                }
                            })
                        }

                        "ble" -> {
                            InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                                override fun onAdResult(closed: Boolean) {
                                    if (closed) {
                                        prefHelper?.setUserActionCounter(INITIAL_VALUE)
                                    }
                                    startActivity(Intent(this@MainActivity, ScanAndPairActivity::class.java).putExtra("intentHint", callSource))
                                }
                            })
                        }

                        "scan" -> {
                            InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                                override fun onAdResult(closed: Boolean) {
                                    if (closed) {
                                        prefHelper?.setUserActionCounter(INITIAL_VALUE)
                                    }
                                    startActivity(Intent(this@MainActivity, ScanAndPairActivity::class.java).putExtra("intentHint", callSource))
                                }
                            })
                        }

                        "widget" -> {
                            InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                                override fun onAdResult(closed: Boolean) {
                                    if (closed) {
                                        prefHelper?.setUserActionCounter(INITIAL_VALUE)
                                    }
                                    startActivity(Intent(this@MainActivity, AddWidgetActivity::class.java))
                                }
                            })
                        }

                        "signal" -> {
                            InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                                override fun onAdResult(closed: Boolean) {
                                    if (closed) {
                                        prefHelper?.setUserActionCounter(INITIAL_VALUE)
                                    }
                                    startActivity(Intent(this@MainActivity, ScanAndPairActivity::class.java).putExtra("intentHint", callSource))
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Null views are ignored. Ids are compared in a fixed else-if chain, so each view id runs at
     * most one branch.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            val viewId = view.id
            if (viewId == R.id.bluBltOnOffLayout || viewId == R.id.bluBltAnimation) {
                try {
                    // A missing or disabled adapter leads to the system enable request. The
                    // launcher's callback handles the result, so the status views are not updated
                    // here.
                    if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled) {
                        try {
                            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            enableBluetoothLauncher.launch(enableIntent)
                        } catch (e: Exception) {
                            if (e is SecurityException) {
                                showToast(
                                    this,
                                    getString(R.string.permission_denied)
                                )
                            }
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // On Android 13 (TIRAMISU) and later the tap opens the system Bluetooth
                        // settings screen instead of disabling the adapter from the app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            prefHelper?.recordAction()
                            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                        } else {
                            prefHelper?.recordAction()
                            // The status views switch to off right away without waiting for the
                            // adapter to report its new state; the next onResume re-reads
                            // isEnabled and corrects them if needed.
                            bluetoothAdapter?.disable()
                            showBluetoothOff()
                        }
                    }
                } catch (_: Exception) {
                }
            } else if (viewId == R.id.bltScanLayout) {
                logEvent(this, "scan_btn_main")
                openFeature("scan")
            } else if (viewId == R.id.bltPairLayout) {
                logEvent(this, "pair_btn_main")
                openFeature("pair")
            } else if (viewId == R.id.findMyDevice) {
                logEvent(this, "find_btn_main")
                // Dismissing covers taps made from the exit dialog. For taps on the main layout it
                // is a no-op, because exitDialog is either null before the first back press or
                // already closed.
                exitDialog?.dismiss()
                openFeature("find_device")
            } else if (viewId == R.id.manualPairDevice) {
                logEvent(this, "manual_btn_main")
                exitDialog?.dismiss()
                openFeature("manual")
            } else if (viewId == R.id.bleScanLayout) {
                logEvent(this, "ble_btn_main")
                exitDialog?.dismiss()
                openFeature("ble")
            } else if (viewId == R.id.equalizerLayout) {
                // The equalizer and Wi-Fi tiles skip openFeature, so they open without any
                // adapter, permission or Bluetooth-on check.
                logEvent(this, "equalizer_btn_main")
                exitDialog?.dismiss()
                InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                    override fun onAdResult(closed: Boolean) {
                        if (closed) {
                            prefHelper?.setUserActionCounter(INITIAL_VALUE)
                        }
                        startActivity(Intent(this@MainActivity, MusicEqualizerActivity::class.java))
                    }
                })
            } else if (viewId == R.id.addSignalWidget) {
                logEvent(this, "signal_btn_main")
                exitDialog?.dismiss()
                openFeature("signal")
            } else if (viewId == R.id.addGeneralWidget) {
                logEvent(this, "widget_btn_main")
                exitDialog?.dismiss()
                openFeature("widget")
            } else if (viewId == R.id.manageWiFiLayout) {
                logEvent(this, "wifi_btn_main")
                exitDialog?.dismiss()
                InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                    override fun onAdResult(closed: Boolean) {
                        if (closed) {
                            prefHelper?.setUserActionCounter(INITIAL_VALUE)
                        }
                        startActivity(Intent(this@MainActivity, WifiWorkActivity::class.java))
                    }
                })
            } else if (viewId == R.id.bltTetheringLayout) {
                // The tethering, Bluetooth info and device info tiles share
                // TetheringAndInfoActivity and are told apart only by the intentHint string. They
                // are not in the exit dialog, so nothing is dismissed here.
                logEvent(this, "tethering_btn_main")
                InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                    override fun onAdResult(closed: Boolean) {
                        if (closed) {
                            prefHelper?.setUserActionCounter(INITIAL_VALUE)
                        }
                        startActivity(
                            Intent(
                                this@MainActivity,
                                TetheringAndInfoActivity::class.java
                            ).putExtra("intentHint", "blt_tethering")
                        )
                    }
                })
            } else if (viewId == R.id.bltInFoLayout) {
                logEvent(this, "blt_info_btn_main")
                InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                    override fun onAdResult(closed: Boolean) {
                        if (closed) {
                            prefHelper?.setUserActionCounter(INITIAL_VALUE)
                        }
                        startActivity(
                            Intent(
                                this@MainActivity,
                                TetheringAndInfoActivity::class.java
                            ).putExtra("intentHint", "blt_info")
                        )
                    }
                })
            } else if (viewId == R.id.deviceInFoLayout) {
                logEvent(this, "d_info_btn_main")
                InterstitialManager.showInterstitial(this, object : InterstitialControllerListener {
                    override fun onAdResult(closed: Boolean) {
                        if (closed) {
                            prefHelper?.setUserActionCounter(INITIAL_VALUE)
                        }
                        startActivity(
                            Intent(
                                this@MainActivity,
                                TetheringAndInfoActivity::class.java
                            ).putExtra("intentHint", "device_info")
                        )
                    }
                })
            } else if (viewId == R.id.settingsLayout) {
                // Settings and FAQ open without an interstitial and only call recordAction on
                // prefHelper, which the interstitial branches do not.
                logEvent(this, "settings_btn_main")
                prefHelper?.recordAction()
                startActivity(Intent(this, SettingsActivity::class.java))
            } else if (viewId == R.id.faqLayout) {
                logEvent(this, "faq_btn_main")
                prefHelper?.recordAction()
                startActivity(Intent(this, HelpCentre::class.java))
            } else if (viewId == R.id.proTextButton) {
                logEvent(this, "pro_btn_main")
                // Opens the same premium dialog as in onCreate, with an empty completion callback,
                // so this screen does nothing after it closes.
                premiumDialog?.showPremiumDialog(this) { }
            }

        }
    }
}
