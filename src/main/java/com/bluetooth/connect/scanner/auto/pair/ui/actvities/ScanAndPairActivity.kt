/*
 * Lists Bluetooth devices in one of four modes chosen by the "intentHint" extra. "scan" and
 * "signal" register a receiver and start classic discovery, and when discovery finishes a
 * nine-second BLE scan follows. "ble" runs only the BLE scan, and "pair" lists bonded devices
 * without scanning. Classic results come through scanningReceiver and BLE results through
 * scanCallback; both compute a distance in signal mode, deduplicate by address under scanMutex and
 * add rows on the main thread. pairReceiver and BleGattCallback report pairing and share one
 * rate-then-premium prompt sequence, and interstitials gate the refresh, manual-search,
 * find-device and start-scan buttons.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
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
import android.provider.Settings
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.ScanPairAdapter
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.ads.MintegralBannerController
import com.bluetooth.connect.scanner.auto.pair.extensions.fadeOutAndSlideUp
import com.bluetooth.connect.scanner.auto.pair.extensions.getDeviceIconRes
import com.bluetooth.connect.scanner.auto.pair.extensions.logMessage
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.requestBluetoothConnectPermission
import com.bluetooth.connect.scanner.auto.pair.extensions.requestNotificationPermission
import com.bluetooth.connect.scanner.auto.pair.extensions.saveGridMode
import com.bluetooth.connect.scanner.auto.pair.extensions.showConfirmDialog
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.extensions.showNativeAd
import com.bluetooth.connect.scanner.auto.pair.extensions.showRatingDialog
import com.bluetooth.connect.scanner.auto.pair.extensions.showWithFadeIn
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.mbridge.msdk.out.MBBannerView
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Implements View.OnClickListener so that the toolbar buttons and the buttons inside the inflated
 * stubs all route through the single onClick.
 */
class ScanAndPairActivity : BaseActivity(), View.OnClickListener {

    /**
     * Toggled in onClick between the list and a two-column grid; it starts false each time the
     * activity is created.
     */
    private var gridMode = false
    private lateinit var gridIcon: ImageButton
    private lateinit var refreshIcon: ImageButton
    private lateinit var scannedDeviceNumberTxt: TextView
    private lateinit var noDeviceFound: TextView
    private lateinit var lottieScanAnimation: com.airbnb.lottie.LottieAnimationView
    private lateinit var recyclerView: RecyclerView
    /**
     * These two are inflated from their ViewStubs on first need and afterwards only shown or
     * hidden, because a ViewStub can be inflated only once.
     */
    private var scanPromptView: View? = null
    private var emptyStateView: View? = null
    private lateinit var toolbarTitle : TextView

    /**
     * Public so that RestartScanListener and the companion prompt can reach it; it is assigned in
     * onCreate, so it is null before then.
     */
    var prefHelper: PrefHelper? = null

    /**
     * Internal so that BleGattCallback can redraw the list after a GATT connection.
     */
    internal var scanPairAdapter: ScanPairAdapter? = null
    /**
     * Mirrors the adapter's rows and is used for duplicate checks, the count text and the
     * empty-state decision; restartScanning clears it together with the adapter's list.
     */
    private val scannedDevices = mutableListOf<BluetoothDeviceModel>()
    /**
     * Assigned in startBleScan. While it is null, stopBleScan returns early, so the empty-state
     * view never appears unless a BLE scan was set up.
     */
    private var bleScanner: BluetoothLeScanner? = null

    /**
     * Holds "scan", "signal", "ble" or "pair"; any other value matches no branch in
     * applyScreenMode, so only the shared setup in onCreate runs.
     */
    private var screenMode: String = ""

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity starts; its result is ignored and no scan is retried from here.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Each flag is cleared by its first use in showRateOrPremiumPrompt, so one activity instance
     * shows the rating prompt at most once and the premium prompt from that path at most once.
     */
    private var ratePromptPending = true
    private var premiumPromptPending = true

    /**
     * Sets the title and starts the work for screenMode. It runs from onCreate, and again after
     * the start-scan button switches the mode to "scan".
     */
    private fun applyScreenMode() {
        when (screenMode) {
            "signal" -> {
                logEvent(this,"signal_str_activity_screen")
                lottieScanAnimation.setAnimation(R.raw.signal)
                lottieScanAnimation.playAnimation()
                toolbarTitle.text = getString(R.string.signal_strength)
                // registerScanReceiver also starts classic discovery; on API 31+ without the
                // connect permission it does neither, and the animation keeps playing.
                registerScanReceiver()

            }

            "scan" -> {
                logEvent(this,"scan_activity_screen")
                toolbarTitle.text = getString(R.string.device_scanner)
                registerScanReceiver()
            }

            "ble" -> {
                logEvent(this,"ble_activity_screen")
                toolbarTitle.text = getString(R.string.ble_scanner)
                // BLE mode skips the receiver and classic discovery, so it depends on the
                // nine-second timer inside startBleScan to stop.
                startBleScan()

            }

            "pair" -> {
                logEvent(this,"pair_activity_screen")
                toolbarTitle.text = getString(R.string.my_pair_device)
                // Bonded devices need no scan, so the refresh button and the scanning animation
                // are hidden.
                refreshIcon.visibility = GONE
                lottieScanAnimation.visibility = GONE

                requestBluetoothConnectPermission(this)

                // With no adapter, nothing is listed and no prompt appears.
                bluetoothAdapter?.let { adapter ->
                    // Get bonded devices
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Reading bonded devices can throw SecurityException, which becomes null
                        // here; the read runs off the main thread, and each UI change switches
                        // back to Main.
                        val pairedDevices = try { bluetoothAdapter?.bondedDevices } catch (_: SecurityException) { null }

                        // A null set (also when the connect permission is missing) and an empty set
                        // both show the prompt to start a classic scan instead.
                        if (pairedDevices == null) {
                            withContext(Dispatchers.Main) {
                                showScanPrompt()
                            }
                            return@launch
                        }

                        if (pairedDevices.isEmpty()) {
                            withContext(Dispatchers.Main) {
                                showScanPrompt()
                            }
                            return@launch
                        }

                        // Devices already in scannedDevices by the model's equality are skipped.
                        // The list itself is changed on this IO coroutine, while only the adapter
                        // and the count text are changed on Main.
                        for (device in pairedDevices) {
                            device?.let {
                                val model = BluetoothDeviceModel(
                                    device = it,
                                    name = it.name ?: "Unknown",
                                    address = it.address,
                                    isPaired = it.bondState == BluetoothDevice.BOND_BONDED,
                                    type = it.bluetoothClass?.let { btClass -> getDeviceIconRes(btClass) }
                                        ?: R.drawable.blu_bluetooth_black,
                                )
                                if (!scannedDevices.contains(model)) {
                                    scannedDevices.add(model)
                                    withContext(Dispatchers.Main) {
                                        scanPairAdapter?.addDevice(model)
                                        updateDeviceCount(scannedDevices.size)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_scan_and_pair)
        // Edge-to-edge drawing extends under the system bars, so the root gets their insets as
        // padding to keep content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_font)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Asks for dark status-bar icons; any failure is ignored and the default icons stay.
        try {
            val controller =
                androidx.core.view.WindowInsetsControllerCompat(window, window.decorView)
            controller.isAppearanceLightStatusBars = true
        } catch (_: Exception) {
        }

        prefHelper = PrefHelper.getInstance(this)

        val bluetoothManager = getSystemService(BluetoothManager::class.java)
        // A null adapter, as on a device without Bluetooth, makes startBleScan, stopBleScan,
        // startClassicDiscovery, onPause and pair mode return or skip early.
        bluetoothAdapter = bluetoothManager?.adapter

        // --------------------- Init views --------------------- //

        screenMode = intent?.getStringExtra("intentHint") ?: "scan"

        refreshIcon = findViewById(R.id.ic_refresh)
        gridIcon = findViewById(R.id.btnGrid)
        scannedDeviceNumberTxt = findViewById(R.id.scanned_devices)
        noDeviceFound = findViewById(R.id.textView)
        recyclerView = findViewById(R.id.recyclerView)
        lottieScanAnimation = findViewById(R.id.lottieSearching)
        toolbarTitle = findViewById(R.id.toolbar_title)
        val prem = findViewById<ImageButton>(R.id.act_premium)
        prem.setOnClickListener(this)
        refreshIcon.setOnClickListener(this)
        gridIcon.setOnClickListener(this)
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)

        // showDistance is on only in signal mode, the one mode that computes distances. The
        // adapter must exist before applyScreenMode, because pair mode and the scan handlers push
        // rows into it.
        scanPairAdapter = ScanPairAdapter(
            this,
            DeviceActionCallback(this, 1),
            showDistance = screenMode == "signal"
        )

        recyclerView.adapter = scanPairAdapter

        // --------------------- Set up UI based on screenMode --------------------- //

        applyScreenMode()

        // Bond changes are watched in every mode, which is why onDestroy unregisters this receiver
        // unconditionally.
        val intent = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        registerReceiver(pairReceiver, intent)

        // ----------------- Banner Ads ----------------- //
        val bannerView = findViewById<MBBannerView>(R.id.mgidBannerView)
        val placementId = getString(R.string.mintegral_banner_placement_id)
        val adUnitId = getString(R.string.mintegral_banner_adunit_id)

        // Loads the banner into the layout's banner view, taking the unit and placement ids from
        // string resources.
        MintegralBannerController.loadBanner(
            activity = this,
            bannerView = bannerView,
            unitId = adUnitId,
            placementId = placementId,
        )

        // ----------------- Native Ads ----------------- //

        val nativeContainerFrame = findViewById<FrameLayout>(R.id.nativeAdView)
        // The stored "IsNativeScanAdShow" flag is passed as the retry argument; it is false when
        // unset or when prefs are unavailable.
        val isRetry = prefHelper?.prefs?.getBoolean("IsNativeScanAdShow", false) ?: false
        showNativeAd(this, nativeContainerFrame, isRetry, false, false)

        // ----------------- Notification ----------------- //

        requestNotificationPermission()
    }

    /**
     * pairReceiver is always registered, so it is unregistered outside the try. scanningReceiver
     * is registered only in scan and signal modes with the permission, and unregistering a
     * receiver that was never registered throws IllegalArgumentException, which the try absorbs.
     */
    override fun onDestroy() {
        unregisterReceiver(pairReceiver)
        try {
            stopBleScan()
            unregisterReceiver(scanningReceiver)
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Handles every bond change. BONDING to BONDED shows a toast and runs the shared prompt,
     * BONDED to NONE shows the unpaired toast, and any change redraws all rows.
     */
    private val pairReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                    // Int.MIN_VALUE matches no bond state, so an intent missing either extra
                    // produces no toast but still causes a redraw.
                    val bondState =
                        intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Int.MIN_VALUE)
                    val previousBondState =
                        intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Int.MIN_VALUE)

                    if (bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {
                        showToast(this@ScanAndPairActivity, getString(R.string.device_paired_successfully))
                        showRateOrPremiumPrompt(this@ScanAndPairActivity)
                    } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                        showToast(this@ScanAndPairActivity, getString(R.string.device_unpaired))
                    }

                    try {
                        scanPairAdapter?.notifyDataSetChanged()
                    } catch (_: IllegalArgumentException) {
                    }
                }
            } catch (ex: Exception) {
                logMessage("onReceive: Exception ${ex.message}")
            }
        }
    }

    // Store GATT connection to close when disconnect/unpair
    internal var bluetoothGatt: BluetoothGatt? = null

    /** Row taps alternate between the device dialog and the premium dialog (DeviceActionCallback). */
    var premiumPending = false

    /** Prefix of the pair and unpair event names: the screen mode. */
    val eventPrefix: String get() = screenMode

    /** A pure LE device is "paired" through a GATT connection, which BleGattCallback reports. */
    @SuppressLint("MissingPermission")
    internal fun connectBLE(device: BluetoothDevice) {
        // autoConnect false requests a direct connection; the handle is kept so that
        // BleGattCallback's disconnect branch can close it.
        bluetoothGatt = device.connectGatt(this, false, BleGattCallback(this))
    }

    /**
     * Asks only when the GPS provider is off. Enable sets locationCheckPending before opening
     * location settings, so onResume checks again on return and either restarts scanning or asks
     * again; Cancel only dismisses.
     */
    private fun promptEnableLocation() {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.enable_location_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.enable)) { _, _ ->
                    locationCheckPending = true
                    val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(locationIntent)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Used in pair mode when there are no bonded devices. It shows the no-device text, replaces
     * the count text with the scan hint and wires btn_start_scan to onClick; later calls show the
     * kept view again instead of inflating.
     */
    private fun showScanPrompt() {
        val stub = findViewById<ViewStub>(R.id.viewStubPrompt)
        noDeviceFound.visibility = VISIBLE
        scannedDeviceNumberTxt.text = getString(R.string.scan_device)
        if (scanPromptView == null) {
            scanPromptView = stub.inflate()
        } else {
            scanPromptView?.visibility = VISIBLE
        }
        val startScanButton = scanPromptView?.findViewById<Button>(R.id.btn_start_scan)
        startScanButton?.setOnClickListener(this)
    }

    /**
     * Serialises the duplicate check and the add for classic and BLE results, each of which runs
     * in its own coroutine. The lock is held through the switch to Main, so a second result for
     * the same address finds the first one already added.
     */
    private val scanMutex = Mutex()

    @SuppressLint("NotifyDataSetChanged")
    private val scanningReceiver = object : BroadcastReceiver() {
        // Drives classic discovery: STARTED shows the scanning UI, FOUND adds devices and FINISHED
        // hands over to a timed BLE scan. On API 31+ every broadcast is ignored without the
        // connect permission.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (ContextCompat.checkSelfPermission(
                        this@ScanAndPairActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    return
                }
                when (intent.action) {
                    // Adapter on/off broadcasts are received but ignored.
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {}
                    BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                        logMessage("Scanning process: ACTION_DISCOVERY_STARTED")
                        emptyStateView?.visibility = GONE
                        scannedDeviceNumberTxt.text = getString(R.string.scanning_device)
                        showWithFadeIn(lottieScanAnimation)
                        refreshIcon.visibility = GONE
                        noDeviceFound.visibility = GONE
                    }

                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        logMessage("Scanning process: ACTION_DISCOVERY_FINISHED")
                        // Outside ble mode, startBleScan starts no timer, so the nine-second stop
                        // timer for this phase is started here.
                        startBleScan()
                        // stop BLE scan after 9 seconds
                        object : CountDownTimer(9000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {}
                            override fun onFinish() {
                                stopBleScan()
                            }
                        }.start()

                        // Only the not-found text is set here; the empty-state view waits for
                        // stopBleScan.
                        if (scannedDevices.isEmpty())
                            scannedDeviceNumberTxt.text = getString(R.string.not_found_device)

                    }

                    BluetoothDevice.ACTION_FOUND -> {
                        noDeviceFound.visibility = GONE
                        recyclerView.visibility = VISIBLE
                        logMessage("Scanning process: ACTION_FOUND")

                        // Each found device is handled in its own IO coroutine, so several
                        // coroutines can wait on scanMutex at once.
                        lifecycleScope.launch(Dispatchers.IO) {
                            val device: BluetoothDevice? =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    intent.getParcelableExtra(
                                        BluetoothDevice.EXTRA_DEVICE,
                                        BluetoothDevice::class.java
                                    )
                                } else {
                                    @Suppress("DEPRECATION")
                                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                                }
                            // A broadcast without the device extra is dropped.
                            if (device == null) return@launch
                            try {
                                scanMutex.withLock {
                                    // Addresses are compared only when both are non-null, so a
                                    // device with a null address is never treated as already added
                                    // by this check.
                                    val isAlreadyAdded = scannedDevices.any {
                                        it.address != null && device.address != null && it.address == device.address
                                    }
                                    if (!isAlreadyAdded) {
                                        var distance: Double? = null
                                        var signalRes: Int? = null
                                        if (screenMode == "signal") {
                                            // A missing RSSI extra gives Short.MIN_VALUE, -32768.
                                            // Then dist is (-69 + 32768) / 20 = 1634.95, 10 to
                                            // that power overflows to Infinity, and BigDecimal of
                                            // Infinity throws NumberFormatException. The catch
                                            // then leaves both distance and icon null.
                                            val rssi = intent.getShortExtra(
                                                BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE
                                            )
                                            // Distance is 10 to the power (-69 - rssi) / 20,
                                            // rounded to two places. For rssi -79 the exponent is
                                            // 10 / 20 = 0.5, and 10^0.5 = 3.162… rounds to 3.16,
                                            // which is below 3.2, so level 2. For rssi -69 the
                                            // exponent is 0, giving 1.0 and level 4.
                                            val dist = ((-69 - rssi) / (10 * 2.0f))
                                            try {
                                                val value = 10.0.pow(dist.toDouble())
                                                val bd = BigDecimal(value).setScale(
                                                    2,
                                                    RoundingMode.HALF_EVEN
                                                )
                                                distance = bd.toDouble()
                                                // Thresholds are checked from the smallest up: below
                                                // 1.2 gives level 4, below 2.3 level 3, below 3.2
                                                // level 2, and anything else level 1.
                                                signalRes = when {
                                                    distance < 1.2 -> R.drawable.blu_signal_level_4
                                                    distance < 2.3 -> R.drawable.blu_signal_level_3
                                                    distance < 3.2 -> R.drawable.blu_signal_level_2
                                                    else -> R.drawable.blu_signal_level_1
                                                }
                                            } catch (ex: Exception) {
                                                distance = null
                                                signalRes = null
                                            }
                                        }
                                        val newDevice = BluetoothDeviceModel(
                                            device = device,
                                            name = device.name ?: "Unknown",
                                            address = device.address,
                                            isPaired = device.bondState == BluetoothDevice.BOND_BONDED,
                                            type = device.bluetoothClass?.let { getDeviceIconRes(it) }
                                                ?: R.drawable.blu_bluetooth_black,
                                            distanceInMeters = distance,
                                            signalIcon = signalRes
                                        )
                                        // The list is changed on the main thread only, as
                                        // each result runs in its own coroutine.
                                        withContext(Dispatchers.Main) {
                                            if (!scannedDevices.contains(newDevice)) {
                                                scannedDevices.add(newDevice)
                                                // The adapter insert is posted to run later on the
                                                // view's queue, and scannedDevices.size is read when
                                                // it runs, so that count may already include later
                                                // devices.
                                                recyclerView.post {
                                                    scanPairAdapter?.addDevice(newDevice)
                                                    updateDeviceCount(scannedDevices.size)
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (_: Exception) { }
                        }
                    }
                }
            } catch (ex: Exception) {
                logMessage("Scanning process: Exception ${ex.message}")
            }
        }
    }

    /**
     * Set only by restartScanning and consumed by the next non-zero count, so the premium timer
     * runs at most once per restart.
     */
    private var countPending = false

    @SuppressLint("NotifyDataSetChanged")
    internal fun restartScanning() {
        countPending = true
        scanPairAdapter?.apply {
            devices.clear()
            notifyDataSetChanged()
        }
        scannedDevices.clear()
        // updateDeviceCount returns early on 0, so the old count text stays until a device arrives
        // or the scan stops.
        updateDeviceCount(scannedDevices.size)
        stopBleScan()
        if (screenMode == "ble") {
            startBleScan()
        } else {
            startClassicDiscovery()
        }
    }

    /**
     * Set when the user goes to location settings; onResume reads it and clears it.
     */
    internal var locationCheckPending = false

    /**
     * Registers for the four scan broadcasts and then starts discovery. Without the connect
     * permission on API 31+ it does neither, and any exception is ignored, leaving the screen
     * without a scan.
     */
    private fun registerScanReceiver() {
        try {
            // Only proceed if permission is granted (API 31+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permission = Manifest.permission.BLUETOOTH_CONNECT
                val granted =
                    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
                if (!granted) {
                    // Do not register receiver or start discovery if permission missing!
                    return
                }
            }

            val filter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            registerReceiver(scanningReceiver, filter)
            startClassicDiscovery()

        } catch (_: Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    private fun updateDeviceCount(count: Int) {
        if (count == 0) return
        if (countPending) {
            countPending = false
            object : CountDownTimer(900, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // Only show premium if user has not purchased premium
                    val helper = prefHelper
                    if (helper != null && !helper.isAppPurchased()) {
                        premiumDialog?.showPremiumDialog(this@ScanAndPairActivity) {}

                    }
                }
            }.start()
        }
        scannedDeviceNumberTxt.text = getString(R.string.scanned_devices) + " " + count
    }

    /**
     * Stops classic discovery if it is running and stops the BLE scan; on API 31+ it does so only
     * with the connect permission. super.onPause is in finally so it runs even if a call throws,
     * and onResume restarts nothing unless a location check is pending.
     */
    override fun onPause() {
        try {
            if (bluetoothAdapter != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (bluetoothAdapter!!.isDiscovering) {
                        bluetoothAdapter!!.cancelDiscovery()
                    }
                    stopBleScan()
                }
            }
        } catch (_: Exception) {
        } finally {
            super.onPause()
        }
    }

    /**
     * Acts only after the location settings detour. It clears the flag first, then restarts
     * scanning if GPS is now on, or asks again.
     */
    override fun onResume() {
        super.onResume()
        if (locationCheckPending) {
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            locationCheckPending = false
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                restartScanning()
            } else {
                promptEnableLocation()
            }
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    private fun startBleScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        logMessage("Scanning process: BLE SEARCH CALL")
        if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled) return
        bleScanner = bluetoothAdapter?.bluetoothLeScanner
        if (bleScanner != null) {
            logMessage("Scanning process: BLE SEARCH START")
            if (screenMode == "ble") {
                refreshIcon.visibility = GONE
                noDeviceFound.visibility = GONE
                emptyStateView?.visibility = GONE
                scannedDeviceNumberTxt.text = getString(R.string.scanning_device)
                showWithFadeIn(lottieScanAnimation)
                object : CountDownTimer(9000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        stopBleScan()
                    }
                }.start()
            }
            // startScan is called from an IO coroutine, and results arrive through scanCallback.
            lifecycleScope.launch(Dispatchers.IO) { bleScanner?.startScan(scanCallback) }
        }
    }

    /**
     * Starts classic discovery off the main thread. If startDiscovery returns false, a running
     * discovery is cancelled first. A disabled adapter then triggers the enable-Bluetooth request,
     * while an enabled one is treated as needing location and shows that prompt. A null adapter
     * does nothing.
     */
    private fun startClassicDiscovery() {
        requestBluetoothConnectPermission(this)
        lifecycleScope.launch(Dispatchers.IO) {
            val adapter = bluetoothAdapter
            if (adapter != null && !adapter.startDiscovery()) {
                if (bluetoothAdapter?.isDiscovering == true) bluetoothAdapter?.cancelDiscovery()
                if (bluetoothAdapter != null && !bluetoothAdapter!!.isEnabled) {
                    withContext(Dispatchers.Main) {
                        try {
                            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            enableBluetoothLauncher.launch(enableBtIntent)
                        } catch (e: Exception) {
                            // Only a SecurityException produces a toast; any other launch failure
                            // is ignored.
                            if (e is SecurityException) {
                                showToast(
                                    this@ScanAndPairActivity,
                                    getString(R.string.bluetooth_permission_denied)
                                )
                            }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) { promptEnableLocation() }
                }
            }
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    private fun stopBleScan() {
        try {
            if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled || bleScanner == null) {
                return
            }

            bleScanner?.let {
                requestBluetoothConnectPermission(this)
                it.stopScan(scanCallback)
                logMessage("Scanning process: BLE SEARCH STOPPED")
            }

            refreshIcon.visibility = VISIBLE
            fadeOutAndSlideUp(lottieScanAnimation)

            if (scannedDevices.isEmpty()) {
                noDeviceFound.visibility = VISIBLE
                scannedDeviceNumberTxt.text = getString(R.string.no_device_found)
                // The empty-state stub inflates only once; later stops reuse the kept view.
                val stub = findViewById<ViewStub>(R.id.viewStubEmptyState)
                if (emptyStateView == null) {
                    emptyStateView = stub.inflate()
                } else {
                    emptyStateView?.visibility = VISIBLE
                }

                emptyStateView?.findViewById<Button>(R.id.btn_manual)?.setOnClickListener(this)
                emptyStateView?.findViewById<Button>(R.id.btn_bluetooth)?.setOnClickListener(this)
                recyclerView.visibility = GONE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Handles BLE results the same way as ACTION_FOUND, but takes rssi from the ScanResult; the
     * shared scanMutex keeps classic and BLE results from adding the same address twice.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            val device: BluetoothDevice? = result.device
            requestBluetoothConnectPermission(this@ScanAndPairActivity)
            lifecycleScope.launch(Dispatchers.IO) {
                if (device == null) return@launch
                try {
                    scanMutex.withLock {
                        val isAlreadyAdded = scannedDevices.any {
                            it.address != null && device.address != null && it.address == device.address
                        }
                        if (!isAlreadyAdded) {
                            var distance: Double? = null
                            var signalRes: Int? = null
                            if (screenMode == "signal") {
                                val rssi =
                                    result.rssi
                                val dist = ((-69 - rssi) / (10 * 2.0f))
                                try {
                                    val value = 10.0.pow(dist.toDouble())
                                    val bd = BigDecimal(value).setScale(2, RoundingMode.HALF_EVEN)
                                    distance = bd.toDouble()
                                    signalRes = when {
                                        distance < 1.2 -> R.drawable.blu_signal_level_4
                                        distance < 2.3 -> R.drawable.blu_signal_level_3
                                        distance < 3.2 -> R.drawable.blu_signal_level_2
                                        else -> R.drawable.blu_signal_level_1
                                    }
                                } catch (ex: Exception) {
                                    distance = null
                                    signalRes = null
                                }
                            }
                            val newDevice = BluetoothDeviceModel(
                                device = device,
                                name = device.name ?: "Unknown",
                                address = device.address,
                                isPaired = device.bondState == BluetoothDevice.BOND_BONDED,
                                type = device.bluetoothClass?.let { getDeviceIconRes(it) }
                                    ?: R.drawable.blu_bluetooth_black,
                                distanceInMeters = distance,
                                signalIcon = signalRes
                            )
                            // The list is changed on the main thread only, as each result runs
                            // in its own coroutine.
                            withContext(Dispatchers.Main) {
                                if (!scannedDevices.contains(newDevice)) {
                                    scannedDevices.add(newDevice)
                                    scanPairAdapter?.addDevice(newDevice)
                                    updateDeviceCount(scannedDevices.size)
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
            // Set at once, before the coroutine adds the row.
            noDeviceFound.visibility = GONE
            recyclerView.visibility = VISIBLE
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)
            // Batched results go through the single-result path one at a time.
            results.forEach { onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Shows the refresh button so the user can retry, shows the no-device text, and logs
            // the error code.
            refreshIcon.visibility = VISIBLE
            noDeviceFound.visibility = VISIBLE
            logMessage("Scanning process: Scan failed with error code $errorCode")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(v: View?) {
        if (v == null) return
        val viewId = v.id

        if (viewId == R.id.back_btn) {
            // Delegates to the shared back handler so that this button behaves like system back.
            backPressCallback.handleOnBackPressed()
            return
        }

        if (viewId == R.id.act_premium) {
            premiumDialog?.showPremiumDialog(this) {}
            return
        }

        if (viewId == R.id.btn_manual) {
            InterstitialManager.showInterstitial(
                this,
                object : InterstitialControllerListener {
                    override fun onAdResult(adShown: Boolean) {
                        if (adShown) {
                            prefHelper?.setUserActionCounter(0)
                        }
                        val intent = Intent(
                            this@ScanAndPairActivity,
                            ManualSearchActivity::class.java
                        )
                        startActivity(intent)
                        // This screen finishes, so it does not stay beneath the manual search
                        // screen.
                        finish()
                    }

                }
            )
            return
        }
        if (viewId == R.id.btn_start_scan) {
            // The mode changes before the ad, so the applyScreenMode call afterwards takes the
            // scan branch, which registers the receiver and starts discovery.
            screenMode = "scan" // switch to classic Bluetooth scan
            InterstitialManager.showInterstitial(
                this,
                object : InterstitialControllerListener {
                    override fun onAdResult(adShown: Boolean) {
                        if (adShown) {
                            prefHelper?.setUserActionCounter(0)
                        }
                        scanPromptView?.visibility = View.GONE
                        refreshIcon.visibility = View.VISIBLE

                        // Set the UI for scan mode
                        applyScreenMode()
                    }
                }
            )
            return
        }
        if (viewId == R.id.btn_bluetooth) {
            InterstitialManager.showInterstitial(
                this,
                object : InterstitialControllerListener {
                    override fun onAdResult(adShown: Boolean) {
                        if (adShown) {
                            prefHelper?.setUserActionCounter(0)
                        }
                        val intent = Intent(
                            this@ScanAndPairActivity,
                            FindBluetoothDeviceActivity::class.java
                        )
                        startActivity(intent)
                        finish()
                    }
                }
            )
            return
        }
        if (viewId == R.id.ic_refresh) {
            // A restart needs confirmation and then an interstitial; RestartScanListener restarts
            // the scan whether or not the ad showed.
            showConfirmDialog(this) {
                InterstitialManager.showInterstitial(
                    this,
                    RestartScanListener(this)
                )
            }
            return
        }
        if (viewId == R.id.btnGrid) {
            // The grid uses two columns. compactMode follows gridMode, and the full redraw rebinds
            // every row with it; the icon shows the layout the next tap switches to.
            gridMode = !gridMode
            recyclerView.layoutManager =
                if (gridMode) GridLayoutManager(this, 2) else LinearLayoutManager(this)
            prefHelper?.saveGridMode()
            scanPairAdapter?.apply {
                compactMode = gridMode
                notifyDataSetChanged()
            }
            gridIcon.setImageResource(
                if (gridMode) R.drawable.blu_list_left_align else R.drawable.blu_dashboard
            )
            return
        }
    }

    companion object {
        const val INITIAL_VALUE = 0

        // Show rate dialog first (if not rated), then premium, one at a time
        fun showRateOrPremiumPrompt(activity: ScanAndPairActivity) {
            // The first call clears ratePromptPending and shows the rating dialog unless
            // "isAppRated" is stored as true. The second call clears premiumPromptPending and
            // shows the premium dialog, and later calls do nothing. So two pairings in one visit
            // give the rating prompt first, then premium.
            if (activity.ratePromptPending) {
                activity.ratePromptPending = false

                // Only show if not already rated
                val helper = activity.prefHelper
                if (helper != null && !helper.prefs.getBoolean("isAppRated", false)) {
                    showRatingDialog(activity)
                }
            } else if (activity.premiumPromptPending) {
                activity.premiumPromptPending = false

                activity.premiumDialog?.showPremiumDialog(activity) {}
            }
        }
    }
}
