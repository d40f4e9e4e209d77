/*
 * Tracks one Bluetooth device, picked by the address passed in the arguments, and shows a distance
 * estimated from its signal strength as text and on a speedometer. onViewCreated binds the views,
 * registers the broadcast receivers and starts classic discovery. scanReceiver matches each found
 * device against bluetoothAddress, updates the display and restarts discovery. If a pass ends with
 * no match, BLE scanning takes over, and scanCallback repeats the same match, display and restart
 * cycle. The shared flags deviceFound and scanPaused decide whether that BLE fallback runs,
 * onPause and onResume stop and resume the search, and the buttons show an interstitial before
 * navigating.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.logMessage
import com.bluetooth.connect.scanner.auto.pair.extensions.showRatingDialog
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.CancelDialogClickListener
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.FindBluetoothDeviceActivity
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.LocationSettingsClickListener
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment
import com.github.anastr.speedviewlib.ImageSpeedometer
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Needs a numeric bluetoothAddress match against each sighted device. The lateinit views are set
 * in onViewCreated, so every receiver and callback that touches them must run after it.
 */
@Suppress("DEPRECATION")
class FindSingleDeviceFragment : BaseFragment(), View.OnClickListener {

    lateinit var congratulationsAnim: LottieAnimationView
    lateinit var meterDistanceTxt: TextView
    lateinit var distanceTxt: TextView
    lateinit var distanceStatus: TextView
    lateinit var distanceDetailTxt: TextView
    lateinit var bltDeviceName: TextView
    lateinit var bltDeviceAddress: TextView
    lateinit var imageSpeedometer: ImageSpeedometer
    lateinit var premiumIcon: ImageButton
    lateinit var congratulationsLayout: RelativeLayout
    lateinit var progressBar: ProgressBar

    /**
     * Filled from the arguments in onViewCreated, with fallbacks when a key is missing.
     * bluetoothAddress is compared as an exact string with BluetoothDevice.address, so case and
     * separators must match.
     */
    var deviceName: String = ""
    var deviceDistance: String = ""
    var bluetoothAddress: String = ""
    /**
     * Set on the first classic-discovery sighting of the target and never reset, so after that a
     * finished discovery pass no longer falls back to BLE.
     */
    var deviceFound: Boolean = false
    /**
     * Toggled by each btnRate press. False means the next press shows the premium dialog, and true
     * means it shows the congratulations layout.
     */
    var congratulationsShown: Boolean = false

    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Only read and cleared in onResume. While true, the next resume re-checks GPS before
     * searching again.
     */
    var locationCheckPending = false
    /**
     * Set in onPause and cleared in onResume. It tells a DISCOVERY_FINISHED caused by onPause's
     * cancel apart from a pass that really found nothing.
     */
    var scanPaused = false
    /**
     * Kept after stopBleScan, so a later stopBleScan call stops the same scanner with the same
     * callback again.
     */
    var bleScanner: BluetoothLeScanner? = null

    class BleStopCounter protected constructor() : CountDownTimer(0, 0) {
        override fun onFinish() {
            throw NullPointerException()
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    /**
     * When the enable-Bluetooth request returns, location is checked first, because GPS being off
     * blocks the search. Once Bluetooth is on, the search starts.
     */
    val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val locationManager =
                mActivity?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            // The checks run in this order, so GPS being off wins even when Bluetooth was enabled.
            // If discovery is already running, it is only cancelled and not restarted. A declined
            // request with GPS on does nothing.
            if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) != true) {
                showGpsDisabledDialog()
            } else if (this.bluetoothAdapter?.isDiscovering == true) {
                bluetoothAdapter?.cancelDiscovery()
            } else if (result.resultCode == Activity.RESULT_OK) {
                startDiscovery()
            }
        }

    @Suppress("DEPRECATION")
    val backPressCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back is intercepted while the callback stays enabled. The activity is finished
                // only from the ad result, so navigation waits until the interstitial reports
                // back.
                this@FindSingleDeviceFragment.mActivity?.let { activity ->
                    InterstitialManager.showInterstitial(
                        activity,
                        object : InterstitialControllerListener {
                            override fun onAdResult(shouldReset: Boolean) {
                                // Resetting the user action counter happens only when the ad
                                // manager asks for it; finishing happens in both cases.
                                if (shouldReset) {
                                    this@FindSingleDeviceFragment.prefHelper?.setUserActionCounter(
                                        0
                                    )
                                }
                                this@FindSingleDeviceFragment.activity?.finish()
                            }
                        })
                }

            }
        }

    /**
     * This receiver only reports bond transitions. BONDING→BONDED shows the success toast and
     * BONDING→NONE shows the failure toast. All other transitions are ignored.
     */
    val pairReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED != action) {
                    return
                }
                // A missing extra yields BluetoothDevice.ERROR, which matches neither branch
                // below, so no toast appears.
                val bondState: Int =
                    intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val prevState: Int =
                    intent.getIntExtra(
                        BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR
                    )
                if (bondState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    this@FindSingleDeviceFragment.mActivity?.let {
                        showToast(
                            it,
                            this@FindSingleDeviceFragment.getString(R.string.pairing_succeeded)
                        )
                    }
                } else if (bondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    this@FindSingleDeviceFragment.mActivity?.let {
                        showToast(
                            it,
                            this@FindSingleDeviceFragment.getString(R.string.pairing_failed)
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from a lookup or a toast is logged and dropped, so one bad
                // broadcast does not crash the fragment.
                logMessage("onReceive: Exception " + e.message)
            }

        }
    }

    /**
     * Handles classic discovery broadcasts for the filter registered in onViewCreated.
     * ACTION_FOUND carries the target's RSSI, and ACTION_DISCOVERY_FINISHED may hand the search
     * over to BLE.
     */
    val scanReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            try {
                this@FindSingleDeviceFragment.mActivity?.let { checkPermissions(it) }

                when (intent.action) {
                    BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                        logMessage("Scanning process: ACTION_DISCOVERY_STARTED")
                        // Shown here and by startBleScan, and hidden only by a successful
                        // stopBleScan.
                        progressBar.visibility = View.VISIBLE
                    }

                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        logMessage("Scanning process: ACTION_DISCOVERY_FINISHED")
                        // Classic discovery is tried first. BLE scanning only starts when a full
                        // discovery pass ended without matching bluetoothAddress, and not for the
                        // pass that onPause cancelled.
                        if (!deviceFound && !scanPaused) {
                            startBleScan()
                            return
                        }
                    }

                    BluetoothDevice.ACTION_FOUND -> {
                        logMessage("Scanning process: ACTION_FOUND")

                        // The match and the distance math run on IO. The UI update and the restart
                        // are switched back to Main. The intent object is captured by the
                        // coroutine after onReceive returns.
                        lifecycleScope.launch(Dispatchers.IO) {

                            // From Android 13 the typed getParcelableExtra overload is used. Older
                            // releases need the untyped, deprecated one.
                            val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)}
                            else{
                                intent.getParcelableExtra(
                                    BluetoothDevice.EXTRA_DEVICE
                                )
                            }

                            if(device!=null) {
                                val isTargetDevice = bluetoothAddress == device.address

                                if (isTargetDevice) {
                                    deviceFound = true
                                    // The RSSI extra is a short. When it is missing,
                                    // Short.MIN_VALUE (-32768) is used.
                                    val rssi: Int = intent.getShortExtra(
                                        BluetoothDevice.EXTRA_RSSI,
                                        Short.MIN_VALUE
                                    ).toInt()
                                    var distance = 0.0

                                    // Distance estimate from RSSI: -69 dBm at one meter, path-loss factor 2
                                    val exponent: Double = ((-69 - rssi) / 20.0f).toDouble()
                                    // Example: an RSSI of -73 gives an exponent of 0.2, and 10^0.2
                                    // = 1.58489… is rounded HALF_EVEN to 1.585 m. An infinite
                                    // power, as a missing RSSI produces, makes BigDecimal throw,
                                    // and distance stays at 0.0.
                                    try {
                                        distance =
                                            BigDecimal(10.0.pow(exponent)).setScale(
                                                3,
                                                RoundingMode.HALF_EVEN
                                            )
                                                .toDouble()
                                    } catch (ex: Exception) {
                                    }

                                    // Discovery is cancelled before it is restarted on Main, so
                                    // each sighting starts a fresh inquiry and keeps producing new
                                    // RSSI readings.
                                    bluetoothAdapter?.let {
                                        if (it.isDiscovering) {
                                            it.cancelDiscovery()
                                        }
                                    }

                                    // Both calls touch views or the activity-result launcher, so
                                    // they must run on Main.
                                    withContext(Dispatchers.Main) {
                                        updateDistanceDisplay(distance)
                                        startDiscovery()
                                    }

                                }
                            }
                        }
                        return
                    }

                    // Registered in the filter but given no handling here.
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {}
                }

            } catch (e: Exception) {
                logMessage(
                    "Scanning process: Exception " + e.message
                )
            }

        }
    }

    /**
     * Receives BLE results for the scan started in startBleScan. That scan has no filter, so every
     * advertiser arrives here and only bluetoothAddress is acted on.
     */
    @Suppress("DEPRECATION")
    val scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)

            for (result in results) {
                // Batched results are replayed one by one through onScanResult, so both delivery
                // modes share one matching path.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // A failed start is only logged, and nothing retries the scan here.
            logMessage("Scanning process: Scan failed with error code $errorCode")
        }

        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            val device = result.device

            this@FindSingleDeviceFragment.mActivity?.let { checkPermissions(it) }

            // Same formula as the classic path. For example, an RSSI of -89 gives exponent 1.0 and
            // 10.000 m, and -49 gives exponent -1.0 and 0.1 m.
            lifecycleScope.launch(Dispatchers.IO) {
                if(device!=null) {
                    val isTargetDevice = bluetoothAddress == device.address
                    var distance: Double

                    if (isTargetDevice) {
                        val rssi: Int = result.rssi
                        distance = 0.0

                        val exponent: Double = ((-69 - rssi) / 20.0f).toDouble()
                        try {
                            distance =
                                BigDecimal(10.0.pow(exponent)).setScale(
                                    3,
                                    RoundingMode.HALF_EVEN
                                ).toDouble()
                        } catch (e: Exception) {
                        }

                        // Stopping and starting again after each target sighting keeps the scan
                        // cycling so that fresh readings keep arriving. Other devices do not
                        // restart it.
                        withContext(Dispatchers.Main) {
                            updateDistanceDisplay(distance)
                            stopBleScan()
                            startBleScan()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called only after a classic discovery pass finishes without a match and the fragment is not
     * paused. Nothing happens when the adapter is missing or off, or the LE scanner is
     * unavailable.
     */
    @SuppressLint("MissingPermission")
    private fun startBleScan() {
        mActivity?.let { checkPermissions(it) }
        logMessage("Scanning process: BLE SEARCH CALL")
        if (bluetoothAdapter?.isEnabled == true) {
            // Fetched again on every call and stored, so that stopBleScan stops the scanner this
            // call started.
            bleScanner = bluetoothAdapter?.bluetoothLeScanner
            if (bleScanner != null) {
                logMessage("Scanning process: BLE SEARCH START")
                progressBar.visibility = View.VISIBLE
                bleScanner?.startScan(scanCallback)
            }
        }
    }

    /**
     * The first threshold the distance falls below picks the needle position and the two strings.
     * For example, 1.0 m is not below 0.5 but is below 1.2, so the needle goes to 94. 10 m lands
     * in the under-15 band at 40. Anything from 31 m up uses the last band at 10.
     */
    private fun updateDistanceDisplay(distance: Double) {
        // The value is printed as the Double's own string form, for example "1.585 meters".
        meterDistanceTxt.text = "$distance meters"
        distanceTxt.text = "$distance m"
        if (distance < 0.5) {
            imageSpeedometer.speedTo(99.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_0_5m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_0_5m)
        } else if (distance < 1.2) {
            imageSpeedometer.speedTo(94.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_1_2m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_1_2m)
        } else if (distance < 1.5) {
            imageSpeedometer.speedTo(92.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_1_5m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_1_5m)
        } else if (distance < 2.5) {
            imageSpeedometer.speedTo(87.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_2_5m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_2_5m)
        } else if (distance < 3.5) {
            imageSpeedometer.speedTo(80.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_3_5m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_3_5m)
        } else if (distance < 4.0) {
            imageSpeedometer.speedTo(75.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_4m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_4m)
        } else if (distance < 6.0) {
            imageSpeedometer.speedTo(65.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_6m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_6m)
        } else if (distance < 9.0) {
            imageSpeedometer.speedTo(55.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_9m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_9m)
        } else if (distance < 15.0) {
            imageSpeedometer.speedTo(40.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_15m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_15m)
        } else if (distance < 25.0) {
            imageSpeedometer.speedTo(25.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_25m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_25m)
        } else if (distance < 31.0) {
            imageSpeedometer.speedTo(15.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_under_31m)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_under_31m)
        } else {
            imageSpeedometer.speedTo(10.0f)
            distanceStatus.text = activity?.getString(R.string.distance_status_31m_and_more)
            distanceDetailTxt.text = activity?.getString(R.string.distance_hint_31m_and_more)
        }
    }

    /**
     * Every branch except ivMenu acts through an interstitial or the back callback, so the
     * resulting navigation runs only after the ad flow calls back.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.btnRate -> {
                    prefHelper?.let { pref -> pref.recordAction() }
                    // The congratulations screen appears on every second press
                    val wasShown = congratulationsShown
                    congratulationsShown = wasShown.not()

                    if (wasShown) {
                        // Only an explicit false shows the rating dialog. A missing key reads as
                        // false, but a null prefHelper or prefs compares as null and skips it.
                        if (prefHelper?.prefs?.getBoolean("isAppRated", false) == false) {
                            mActivity?.let { activity -> showRatingDialog(activity) }
                        }
                        congratulationsAnim.playAnimation()
                        congratulationsLayout.visibility = View.VISIBLE

                    } else {
                        mActivity?.let { activity ->
                            premiumDialog?.showPremiumDialog(
                                activity,
                                {
                                    // Runs when the premium dialog reports back, and hides the
                                    // premium icon once a purchase is recorded.
                                    if (prefHelper?.isAppPurchased() == true) {
                                        premiumIcon.visibility = View.GONE
                                    }
                                }
                            )
                        }
                    }
                }
                R.id.ivMenu -> {
                    mActivity?.let { activity ->
                        premiumDialog?.showPremiumDialog(
                            activity,
                            { }
                        )
                    }
                }

                R.id.btnReFind -> {
                    mActivity?.let {
                        InterstitialManager.showInterstitial(
                            it,
                            object : InterstitialControllerListener {
                                override fun onAdResult(shouldReset: Boolean) {
                                    if (shouldReset) {
                                        this@FindSingleDeviceFragment.prefHelper?.setUserActionCounter(
                                            0
                                        )
                                    }
                                    // Opens the device search screen again and finishes this one,
                                    // so the user starts a new search instead of returning here.
                                    startActivity(
                                        Intent(
                                            mActivity,
                                            FindBluetoothDeviceActivity::class.java
                                        )
                                    )
                                    activity?.finish()
                                }
                            })
                    }
                }
                // Both ids run the same path as the system back press: the interstitial, then
                // finish.
                R.id.btnShare,
                R.id.btnGoBack -> {
                    backPressCallback.handleOnBackPressed()
                }
                R.id.btnDismiss -> {

                    mActivity?.let {
                        InterstitialManager.showInterstitial(
                            it,
                            object : InterstitialControllerListener {
                                override fun onAdResult(shouldReset: Boolean) {
                                    if (shouldReset) {
                                        this@FindSingleDeviceFragment.prefHelper?.setUserActionCounter(
                                            0
                                        )
                                    }
                                    // The dismiss happens only after the ad result, and it hides
                                    // the layout that the second btnRate press showed.
                                    congratulationsAnim.clearAnimation()
                                    congratulationsLayout.visibility = View.GONE
                                }
                            })
                    }

                }
            }
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_device, container, false)
    }

    /**
     * Unregistering a receiver that was never registered throws. Each unregister sits in its own
     * try, so a failure in the first does not skip the BLE stop or the second unregister.
     */
    override fun onDestroy() {
        try {
            this.activity?.unregisterReceiver(pairReceiver)
        } catch (e: Exception) {
        }
        try {
            stopBleScan()
            this.activity?.unregisterReceiver(scanReceiver)
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override fun onPause() {
        // super.onPause sits in finally because a fragment must always call it. mActivity!! or a
        // permission check that throws would otherwise skip it.
        try {
            val adapter = this.bluetoothAdapter
            if (adapter != null) {
                // BLUETOOTH_CONNECT is a runtime permission only from API 31. Below that,
                // cancelling is allowed without it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
                        this.mActivity!!,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Discovery is cancelled asynchronously, but stopBleScan runs synchronously,
                    // before super.onPause. onResume starts the search again.
                    scanPaused = true
                    // The cancel happens off Main. Its DISCOVERY_FINISHED broadcast then finds
                    // scanPaused already set, so no BLE scan starts behind a paused screen.
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (bluetoothAdapter?.isDiscovering == true) {
                            bluetoothAdapter?.cancelDiscovery()
                        }
                    }
                    stopBleScan()
                }
            }

        } catch (e: Exception) {
        } finally {
            // On API 31+ without BLUETOOTH_CONNECT nothing is stopped, and scanPaused stays false,
            // so onResume does not restart the search either.
            super.onPause()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        // Both flags are cleared before the GPS check. If GPS is still off, the dialog shows, and
        // a later resume does not search again unless a flag is set once more.
        if (this.locationCheckPending) {
            val locationManager = mActivity?.getSystemService(Context.LOCATION_SERVICE)
                    as LocationManager
            this.locationCheckPending = false
            scanPaused = false
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog()
                return
            }
            startDiscovery()
        } else if (scanPaused) {
            // A search that onPause stopped goes on.
            scanPaused = false
            startDiscovery()
        }
    }


    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays null when the activity is gone or the device has no Bluetooth. Every scan path
        // then does nothing.
        this.bluetoothAdapter = this.mActivity?.getSystemService(
            BluetoothManager::class.java
        )?.adapter

        deviceName = arguments?.getString("deviceName") ?: "Unknown"
        deviceDistance = arguments?.getString("deviceDistanceInMeter") ?: "0.0"
        bluetoothAddress = arguments?.getString("bluetoothAddress") ?: "0.0.0.0"

        // Tied to viewLifecycleOwner, so the back callback is removed when the view is destroyed.
        this.activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressCallback)

        premiumIcon = view.findViewById(R.id.ivMenu)
        meterDistanceTxt = view.findViewById(R.id.tvDistanceMeter)
        distanceDetailTxt = view.findViewById(R.id.tvDistanceDetail)
        distanceTxt = view.findViewById(R.id.tvDistance)
        distanceStatus = view.findViewById(R.id.tvFoundStatus)
        bltDeviceName = view.findViewById(R.id.tvDeviceName)
        bltDeviceAddress = view.findViewById(R.id.tvDeviceId)
        congratulationsLayout = view.findViewById(R.id.congratulationsLayout)
        congratulationsAnim = view.findViewById(R.id.congratulationsAnim)
        imageSpeedometer = view.findViewById(R.id.imageSpeedometer)
        // Every view is bound before the receivers are registered below. The receivers write
        // progressBar, and a lateinit read before this point would throw.
        progressBar = view.findViewById(R.id.progressBar)


        congratulationsAnim.clearAnimation()
        premiumIcon.setOnClickListener(this)
        view.findViewById<Button>(R.id.btnRate).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnReFind).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnShare).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.btnGoBack).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btnDismiss).setOnClickListener(this)

        // These texts show the arguments from the calling screen until the first live reading
        // replaces them through updateDistanceDisplay.
        meterDistanceTxt.text = "$deviceDistance meters"
        distanceTxt.text = "$deviceDistance m"
        bltDeviceAddress.text = "${bluetoothAddress}"
        bltDeviceName.text = "${deviceName}"

        try {
            val filter = IntentFilter().apply {
                this.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                this.addAction(BluetoothDevice.ACTION_FOUND)
                this.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                this.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            activity?.registerReceiver(
                scanReceiver, filter
            )
            // Inside the same try as the registration, so a failed register also skips the first
            // discovery.
            startDiscovery()
        } catch (e: Exception) {
        }

        activity?.registerReceiver(
            pairReceiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        )

        // Shown only when prefHelper exists, no purchase is recorded and the premium button is
        // enabled in preferences.
        val showPremiumIcon =
            prefHelper != null && prefHelper!!.isAppPurchased().not() && prefHelper!!.isPremiumBtnShow()
        premiumIcon.visibility = if (showPremiumIcon) View.VISIBLE else View.GONE
    }


    fun showGpsDisabledDialog() {
        val locationManager: LocationManager = mActivity?.getSystemService(Context.LOCATION_SERVICE)
                as LocationManager

        // Checked again here, so callers may call this freely. When GPS is on, nothing is shown.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialog.Builder(mActivity)
            // Not cancelable, so the user must choose a button. Both listeners get the same
            // number, 2.
            builder.setMessage(getString(R.string.gps_network_not_enabled))
                .setCancelable(false).setPositiveButton(
                    getString(R.string.open_location_settings),
                    LocationSettingsClickListener(this, 2)
                )
                .setNegativeButton(getString(R.string.cancel), CancelDialogClickListener(2))
            builder.create().show()
        }
    }

    @SuppressLint("MissingPermission")
    fun startDiscovery() {
        mActivity?.let { checkPermissions(it) }
        // startDiscovery returns false when it cannot start. A null adapter yields null, which is
        // not false, so nothing happens at all.
        lifecycleScope.launch(Dispatchers.IO) {
            if (bluetoothAdapter?.startDiscovery() == false) {
                if (bluetoothAdapter?.isDiscovering == true) {
                    bluetoothAdapter?.cancelDiscovery()
                }

                // Bluetooth being off is the only failure handled by asking to enable it. The
                // launcher runs on Main, and its result comes back to enableBluetoothLauncher.
                if (bluetoothAdapter?.isEnabled == false) {
                    withContext(Dispatchers.Main) {
                        try {
                            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            this@FindSingleDeviceFragment.enableBluetoothLauncher.launch(
                                intent
                            )
                        } catch (e2: Exception) {
                            // A SecurityException from launching the request becomes a toast
                            // asking the user to enable Bluetooth. Other exceptions are swallowed.
                            if ((e2 is SecurityException) && mActivity != null) {
                                showToast(mActivity!!, getString(R.string.enable_bluetooth))
                            }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Any other start failure is treated as GPS trouble. If GPS is actually
                        // on, the dialog stays hidden and nothing visible happens.
                        showGpsDisabledDialog()
                    }
                }

            }
        }
    }

    @SuppressLint("MissingPermission")
    fun stopBleScan() {
        var adapter: BluetoothAdapter?

        try {
            adapter = this.bluetoothAdapter
            val scanner = bleScanner

            // Returns early without touching progressBar, so the spinner stays visible when the
            // adapter was turned off mid-scan.
            if (adapter == null || adapter.isEnabled.not() || scanner == null) {
                return
            }

            mActivity?.let { checkPermissions(it) }

            scanner.stopScan(scanCallback)
            logMessage("Scanning process: BLE SEARCH STOPPED")

            // Runs only after stopScan returns normally. A thrown exception leaves the spinner as
            // it was.
            progressBar.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

}
