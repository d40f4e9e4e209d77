/*
 * Shows a panel of tool buttons and routes each tap to a feature screen. onViewCreated wires every
 * button to this fragment's single onClick and styles it. It also shows or hides the premium
 * banner from the purchase and preference flags and loads a native ad into ad_frame. Each tap
 * first logs an analytics event. Most taps then call InterstitialManager.showInterstitial, whose
 * callback resets the user action counter when an ad was loaded and then starts the target
 * activity. The signal and widget buttons go through launchFeature instead, which requires a
 * Bluetooth adapter, granted permissions and Bluetooth switched on. launchFeature reads the
 * adapter that onViewCreated stores, so it depends on onViewCreated having run first.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.applyStyle
import com.bluetooth.connect.scanner.auto.pair.extensions.getPermissionState
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.requestBluetoothPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.extensions.showPermissionDialog
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.AddWidgetActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HelpCentre
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MusicEqualizerActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.ScanAndPairActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.TetheringAndInfoActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.WifiWorkActivity
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment

/**
 * One OnClickListener instance serves every button, and onClick tells them apart by view id.
 */
class MoreToolsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var premiumLayout: LinearLayout
    /**
     * Stays null when the fragment has no activity, when the system returns no BluetoothManager,
     * or when the manager has no adapter; launchFeature then shows "Try again".
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Registered during field initialization because registerForActivityResult has to be called
     * before the fragment is created. The result callback is empty, so after the user enables
     * Bluetooth the requested feature does not open until they tap again.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more_tools, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each safe call leaves the adapter null rather than throwing when any step returns null.
        bluetoothAdapter =
            getActivity()?.getSystemService(BluetoothManager::class.java)?.getAdapter()
        premiumLayout = view.findViewById<LinearLayout>(R.id.premiumLayout)
        val proTextBtn = view.findViewById<TextView>(R.id.proTextBtn)
        proTextBtn.setOnClickListener(this)

        // Every id wired here needs a matching branch in onClick; an id without one is clicked
        // silently.
        view.findViewById<TextView>(R.id.tv_btn_music_equalizer_main).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_signal).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_widget).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_wifi_bluetooth).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_stethering).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_blt_info).setOnClickListener(this)
        view.findViewById<TextView>(R.id.device_information).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.img_faq).setOnClickListener(this)

        // The same eight views that get the click listener also get applyStyle.
        view.findViewById<View>(R.id.tv_btn_music_equalizer_main).applyStyle()
        view.findViewById<View>(R.id.tv_signal).applyStyle()
        view.findViewById<View>(R.id.tv_widget).applyStyle()
        view.findViewById<View>(R.id.tv_wifi_bluetooth).applyStyle()
        view.findViewById<View>(R.id.tv_stethering).applyStyle()
        view.findViewById<View>(R.id.tv_blt_info).applyStyle()
        view.findViewById<View>(R.id.device_information).applyStyle()
        view.findViewById<View>(R.id.img_faq).applyStyle()

        // The banner shows only when prefHelper exists, the app is not purchased and the premium
        // button flag is on. A null prefHelper hides it.
        if (prefHelper != null && !prefHelper!!.isAppPurchased() && prefHelper!!.isPremiumBtnShow()) {
            premiumLayout.visibility = View.VISIBLE
        } else {
            premiumLayout.visibility = View.GONE
        }

        // The native ad loads only while mActivity is non-null. The third argument is false
        // whenever prefHelper is null.
        val nativeLayout = view.findViewById<FrameLayout>(R.id.ad_frame)

        mActivity?.let {
            showNativeAd(it, nativeLayout, prefHelper?.isNativeRestAllAdShow() ?: false, true, false)
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (view?.id) {
            R.id.proTextBtn -> {
                activity?.let { logEvent(it, "pro_btn_main") }

                mActivity?.let {
                    // A null premiumDialog skips the dialog while the event above is still logged.
                    premiumDialog?.showPremiumDialog(
                        it,
                        { }
                    )
                }
            }

            R.id.tv_btn_music_equalizer_main -> {
                activity?.let { logEvent(it, "equalizer_btn_main") }

                activity?.let {
                    // The counter is reset to 0 only when an ad was loaded. The equalizer screen
                    // opens in both cases, so the ad never blocks the feature.
                    InterstitialManager.showInterstitial(it, object : InterstitialControllerListener {
                        override fun onAdResult(adWasLoaded: Boolean) {
                            if (adWasLoaded) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(
                                Intent(
                                    activity,
                                    MusicEqualizerActivity::class.java
                                )
                            )
                        }
                    })
                }
            }
            // The FAQ screen skips the interstitial and calls recordAction before opening
            // HelpCentre.
            R.id.img_faq -> {
                activity?.let { logEvent(it, "faq_btn_main") }

                prefHelper?.recordAction()
                startActivity(Intent(activity, HelpCentre::class.java))

            }

            R.id.tv_signal -> {
                activity?.let { logEvent(it, "signal_btn_main") }
                // Signal and widget are routed through launchFeature because both need the
                // Bluetooth checks before anything opens.
                launchFeature("signal")
            }


            R.id.tv_widget -> {
                activity?.let { logEvent(it, "widget_btn_main") }
                launchFeature("widget")
            }

            R.id.tv_wifi_bluetooth -> {
                activity?.let { logEvent(it, "wifi_btn_main") }

                activity?.let {
                    InterstitialManager.showInterstitial(it, object :
                        InterstitialControllerListener {
                        override fun onAdResult(adWasLoaded: Boolean) {
                            if (adWasLoaded) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(Intent(activity, WifiWorkActivity::class.java))
                        }
                    })
                }
            }

            // The three TetheringAndInfoActivity branches differ only in the intentHint extra:
            // "blt_tethering", "blt_info" and "device_info".
            R.id.tv_stethering -> {
                activity?.let {
                    logEvent(
                        it,
                        "tethering_btn_main"
                    )
                }

                activity?.let {
                    InterstitialManager.showInterstitial(it, object :
                        InterstitialControllerListener {
                        override fun onAdResult(adWasLoaded: Boolean) {
                            if (adWasLoaded) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(
                                Intent(
                                    activity,
                                    TetheringAndInfoActivity::class.java
                                )
                                    .putExtra("intentHint", "blt_tethering")
                            )
                        }
                    })
                }
            }

            R.id.tv_blt_info -> {
                activity?.let {
                    logEvent(
                        it,
                        "blt_info_btn_main"
                    )
                }

                activity?.let {
                    InterstitialManager.showInterstitial(it, object :
                        InterstitialControllerListener {
                        override fun onAdResult(adWasLoaded: Boolean) {
                            if (adWasLoaded) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(
                                Intent(
                                    activity,
                                    TetheringAndInfoActivity::class.java
                                )
                                    .putExtra("intentHint", "blt_info")
                            )
                        }
                    })
                }
            }

            R.id.device_information -> {
                activity?.let {
                    logEvent(
                        it,
                        "d_info_btn_main"
                    )
                }

                activity?.let {
                    InterstitialManager.showInterstitial(it, object :
                        InterstitialControllerListener {
                        override fun onAdResult(adWasLoaded: Boolean) {
                            if (adWasLoaded) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            startActivity(
                                Intent(
                                    activity,
                                    TetheringAndInfoActivity::class.java
                                )
                                    .putExtra("intentHint", "device_info")
                            )
                        }
                    })
                }
            }
        }
    }

    /**
     * Applies three checks in order: an adapter exists, the permission state allows access, and
     * Bluetooth is enabled. Any check that fails handles the problem and returns without opening a
     * screen. For example, if the state is "denied", only the permission request runs, and the
     * user has to tap the button again after granting.
     */
    private fun launchFeature(feature: String) {
        // Check if the Bluetooth adapter is null
        if (bluetoothAdapter == null) {
            activity?.let { showToast(it, "Try again") }
            return
        }

        // Only "block" and "denied" are handled specially. Any other value goes on to the enabled
        // check, including null when the fragment has no activity.
        when (activity?.getPermissionState()) {
            "block" -> activity?.showPermissionDialog()
            "denied" -> activity?.requestBluetoothPermissions()

            else -> {
                // Check if Bluetooth is enabled
                if (!bluetoothAdapter!!.isEnabled) {
                    // Starts the system prompt to turn Bluetooth on. A SecurityException shows
                    // "Permission denied", and any other exception is swallowed without feedback.
                    try {
                        enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    } catch (_: SecurityException) {
                        activity?.let { showToast(it, "Permission denied") }
                    } catch (_: Exception) {
                        // Other failures are ignored
                    }
                    // Returns whether or not the prompt launched, so a disabled adapter never
                    // leads directly to the feature.
                    return
                }
                // The feature string is matched literally. Any value other than "signal" or
                // "widget" passes every check and then does nothing.
                if (feature == "signal") {
                    activity?.let {
                        InterstitialManager.showInterstitial(
                            it,
                            object : InterstitialControllerListener {
                                override fun onAdResult(adWasLoaded: Boolean) {
                                    if (adWasLoaded) {
                                        prefHelper?.setUserActionCounter(0)
                                    }
                                    // ScanAndPairActivity receives the feature name as intentHint,
                                    // so this path always sends "signal".
                                    startActivity(
                                        Intent(
                                            activity,
                                            ScanAndPairActivity::class.java
                                        )
                                            .putExtra("intentHint", feature)
                                    )

                                }
                            })
                    }

                } else if (feature == "widget") {
                    // Unlike the signal path, the widget screen opens with no extras.
                    activity?.let {
                        InterstitialManager.showInterstitial(
                            it,
                            object : InterstitialControllerListener {
                                override fun onAdResult(adWasLoaded: Boolean) {
                                    if (adWasLoaded) {
                                        prefHelper?.setUserActionCounter(0)
                                    }
                                    startActivity(
                                        Intent(
                                            activity,
                                            AddWidgetActivity::class.java
                                        )
                                    )
                                }
                            })
                    }

                }
            }
        }
    }
}
