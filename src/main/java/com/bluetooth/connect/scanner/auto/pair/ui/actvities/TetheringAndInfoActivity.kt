/*
 * Shows one of three info screens, picked by the "intentHint" extra: a shortcut to the system
 * tethering settings, details of the Bluetooth adapter, or device and display details. onCreate
 * sets up edge-to-edge insets and a light status bar. It then inflates only the ViewStub matching
 * the hint into the shared layout and fills that stub's text views in place. The back arrow, the
 * bottom banner and the permission check run for every screen once the stub is chosen. Taps from
 * both buttons are routed through onClick by view id.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.MintegralBannerController
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.mbridge.msdk.out.MBBannerView

class TetheringAndInfoActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val defaultCode = 0
    }

    /**
     * Selects which stub is inflated; it stays at the tethering screen when the launching intent
     * carries no hint.
     */
    private var hint = ""
    private var prefHelper: PrefHelper? = null
    /**
     * Root of the inflated stub; every child lookup goes through it, so those views stay null if
     * no branch of the hint matched.
     */
    private var inflatedView: View? = null
    private lateinit var toolbarText: TextView

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {

                // Reuses backPressCallback, so the arrow follows whatever the back handler decides
                // instead of calling finish directly.
                R.id.ivBack -> {
                    backPressCallback.handleOnBackPressed()
                }

                R.id.btnOpenTethering -> {
                    try {
                        val intent = Intent()
                        // Targets the Settings app's tethering screen by explicit component; if a
                        // device has no such activity, startActivity throws and the empty catch
                        // leaves the tap without effect.
                        intent.setClassName(
                            "com.android.settings",
                            "com.android.settings.TetherSettings"
                        )
                        startActivity(intent)
                    } catch (e: Exception) { }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n", "MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content is drawn behind the system bars, which is why the insets listener below pads the
        // root by the bar sizes, keeping views out from under the status and navigation bars.
        enableEdgeToEdge()
        setContentView(R.layout.activity_infoandtethering)

        val rootView = findViewById<View>(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        try {
            // Asks for dark status bar icons over the light layout; any failure is ignored so
            // setup continues.
            WindowInsetsControllerCompat(window, window.decorView).apply {
                isAppearanceLightStatusBars = true
            }
        } catch (e: Exception) {}

        prefHelper = PrefHelper.getInstance(this)


        hint = intent?.getStringExtra("intentHint") ?: "blt_tethering"

        toolbarText = findViewById(R.id.toolbar_text8)
        val ivBack6: ImageView = findViewById(R.id.ivBack)
        //Click Listeners
        ivBack6.setOnClickListener(this)

        // A hint outside these three values inflates nothing, leaving the title from the layout
        // and only the banner below.
        when (hint) {
            "blt_tethering" -> {
                // The tethering screen keeps the toolbar title from the layout, unlike the two
                // info cases, which overwrite it.
                inflatedView = findViewById<ViewStub>(R.id.tethering_stub).inflate()

                val btnOpenTethering: ConstraintLayout? =
                    inflatedView?.findViewById(R.id.btnOpenTethering)

                val frameLayout: FrameLayout? = inflatedView?.findViewById(R.id.frame_ad)
                frameLayout?.let {
                    // The native ad is shown only when the preference flag is true; a null
                    // prefHelper compares as false, so no ad is shown.
                    showNativeAd(
                        activity = this,
                        view = it,
                        isAd = prefHelper?.isNativeRestAllAdShow() == true,
                        needMediaView = true,
                        isImageAd = false
                    )

                }

                btnOpenTethering?.applyStyle()
                btnOpenTethering?.setOnClickListener(this)
            }

            "blt_info" -> {
                toolbarText.text = getString(R.string.app_info)
                inflatedView = findViewById<ViewStub>(R.id.blt_info_stub).inflate()

                val appStatus: TextView? = inflatedView?.findViewById(R.id.blutooth_status_text)

                val appname: TextView? = inflatedView?.findViewById(R.id.bluetooth_name_text)
                val appAddress: TextView? = inflatedView?.findViewById(R.id.bluetooth_addess_text)
                val sdkVersion_text: TextView? =
                    inflatedView?.findViewById(R.id.bluetooth_available_text)
                val osVersion: TextView? = inflatedView?.findViewById(R.id.device_os_version)
                val buildNumber: TextView? = inflatedView?.findViewById(R.id.buildnumber_text)
                val systemFeatures: TextView? = inflatedView?.findViewById(R.id.features_text)
                val isRooted_text: TextView? = inflatedView?.findViewById(R.id.nfc_ava_text)

                // The manager or its adapter may be null on hardware without Bluetooth, which
                // sends the code to the else branch that fills the same fields with build values.
                val bluetoothManager = getSystemService(BluetoothManager::class.java)
                val bluetoothAdapter: BluetoothAdapter? = bluetoothManager?.adapter
                try {
                    if (bluetoothAdapter != null) {
                        // Maps the adapter state to a label: STATE_ON and the two transitional
                        // states have their own strings, and every other value, such as STATE_OFF,
                        // falls to home_btn_1.
                        appStatus?.text = getString(
                            when (bluetoothAdapter.state) {
                                BluetoothAdapter.STATE_ON -> R.string.home_btn_2
                                BluetoothAdapter.STATE_TURNING_ON -> R.string.bluetooth_turning_on
                                BluetoothAdapter.STATE_TURNING_OFF -> R.string.bluetooth_turning_off
                                else -> R.string.home_btn_1
                            }
                        )
                        // A null name or address shows the Unknown string; if any read in this
                        // block throws, the catch below stops it and the fields after that point
                        // keep their layout text.
                        appname?.text = bluetoothAdapter.name ?: getString(R.string.Unknown)
                        appAddress?.text = bluetoothAdapter.address?: getString(R.string.Unknown)
                        sdkVersion_text?.text = getString(R.string.available)
                        isRooted_text?.text = getString(R.string.nirf)
                    } else {
                        // Without an adapter, the status, name, address and availability fields
                        // show the model, manufacturer, brand and release instead.
                        appStatus?.text = "${Build.MODEL}"
                        appname?.text = "${Build.MANUFACTURER}"
                        appAddress?.text = "${Build.BRAND}"
                        sdkVersion_text?.text = "${Build.VERSION.RELEASE}"
                        isRooted_text?.text = getString(R.string.not_availabe)
                    }
                    // These three fields are filled in both branches; the feature check renders
                    // the Boolean as "true" or "false".
                    osVersion?.text = "${Build.VERSION.SDK_INT}"
                    buildNumber?.text = "${Build.ID}"
                    systemFeatures?.text =
                        "${packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)}"

                } catch (e: Exception) {
                }
            }

            "device_info" -> {
                toolbarText.text = getString(R.string.device_info)
                inflatedView = findViewById<ViewStub>(R.id.device_info_stub).inflate()

                val deviceModel: TextView? = inflatedView?.findViewById(R.id.model_text)
                val deviceManufacturer: TextView? =
                    inflatedView?.findViewById(R.id.manufacturer_text)
                val deviceBrand: TextView? = inflatedView?.findViewById(R.id.brand_text)
                val sdkVersion_text: TextView? =
                    inflatedView?.findViewById(R.id.android_version_text)
                val osVersion: TextView? = inflatedView?.findViewById(R.id.device_os_version)
                val buildNumber: TextView? = inflatedView?.findViewById(R.id.buildnumber_text)
                val screenSize: TextView? = inflatedView?.findViewById(R.id.screen_size_text)
                val deviceWidthText: TextView? = inflatedView?.findViewById(R.id.screen_width_text)
                val deviceHeightText: TextView? = inflatedView?.findViewById(R.id.screen_height_text)
                val deviceWidthHeightText: TextView? = inflatedView?.findViewById(R.id.screen_width_height_text)
                val deviceFeatures: TextView? = inflatedView?.findViewById(R.id.features_text)
                val nfcText: TextView? = inflatedView?.findViewById(R.id.nfc_ava_text)

                // Filled from the default display in pixels; a 1080 by 2340 screen shows "1080",
                // "2340" and "1080 x 2340".
                val displayMetrics: DisplayMetrics = DisplayMetrics()

                val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getMetrics(displayMetrics)

                try {
                    deviceModel?.text = "${Build.MODEL}"
                    deviceManufacturer?.text = "${Build.MANUFACTURER}"
                    deviceBrand?.text = "${Build.BRAND}"
                    sdkVersion_text?.text = "${Build.VERSION.RELEASE}"
                    osVersion?.text = "${Build.VERSION.SDK_INT}"
                    buildNumber?.text = "${Build.ID}"

                    // Masking keeps only the size bits of screenLayout, so the when can match one
                    // size constant; an undefined size shows a single space.
                    val screenLayoutSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

                    screenSize?.text = when (screenLayoutSize) {
                        Configuration.SCREENLAYOUT_SIZE_SMALL -> "Small"
                        Configuration.SCREENLAYOUT_SIZE_NORMAL -> "Normal"
                        Configuration.SCREENLAYOUT_SIZE_LARGE -> "Large"
                        Configuration.SCREENLAYOUT_SIZE_XLARGE -> "XLarge"
                        else -> " "
                    }
                    deviceWidthText?.text = displayMetrics.widthPixels.toString()
                    deviceHeightText?.text = displayMetrics.heightPixels.toString()
                    deviceWidthHeightText?.text = "${displayMetrics.widthPixels} x ${displayMetrics.heightPixels}"
                    deviceFeatures?.text =
                        "${packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)}"
                    // NFC support is shown through the yes and no strings, while the Bluetooth
                    // feature above is shown as raw true or false.
                    nfcText?.text = getString(
                        if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) R.string.yes else R.string.no
                    )
                } catch (ee: Exception) {
                }
            }
        }

        // The bottom banner loads for every hint, including one that matched no case, using the
        // placement name and id from string resources.
        MintegralBannerController.loadBanner(
            this,
            findViewById<MBBannerView>(R.id.mintegral_bannerAd),
            getString(R.string.bottom_banner),
            getString(R.string.bottom_banner_id)
        )

        // Runs after the screen is fully built, whichever hint was used.
        checkPermissions(this)
    }
}
