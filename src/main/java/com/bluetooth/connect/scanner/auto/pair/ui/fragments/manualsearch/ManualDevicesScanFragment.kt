/*
 * Finds nearby Bluetooth devices in two passes and lists those that match the device category
 * passed in the fragment arguments. Classic discovery runs first, and its broadcasts drive the
 * progress UI. When it finishes, a BLE scan starts and runs for nine seconds. Results from both
 * passes go through checkDeviceTypeAndSave on an IO coroutine, which filters them by Bluetooth
 * class and passes matches to addDeviceToList; that method updates the shared scannedDevices list
 * and the adapter on the main thread. A second receiver shows a toast on bond changes, a failed
 * discovery falls back to asking for Bluetooth or location, and resetScan clears everything and
 * runs the sequence again.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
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
import android.os.CountDownTimer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.ScanPairAdapter
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.getDeviceIconRes
import com.bluetooth.connect.scanner.auto.pair.extensions.logMessage
import com.bluetooth.connect.scanner.auto.pair.extensions.showConfirmDialog
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.extensions.showWithFadeIn
import com.bluetooth.connect.scanner.auto.pair.extensions.fadeOutAndSlideUp
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.CancelDialogClickListener
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.DeviceActionCallback
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.LocationSettingsClickListener
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements View.OnClickListener so that one onClick handles every button registered in
 * onViewCreated.
 */
class ManualDevicesScanFragment : BaseFragment(), View.OnClickListener {
    private lateinit var refreshIcon: ImageButton
    private lateinit var gridIcon: ImageButton
    private lateinit var scannedDeviceNumberTxt: TextView
    private lateinit var noDeviceFound: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnScanAnim: LottieAnimationView
    private lateinit var scanAgainLayout: LinearLayout
    private lateinit var premiumIcon: ImageButton
    /**
     * Public so that ConnectBleGattCallback can refresh the list after a GATT connection.
     */
    var scanPairAdapter: ScanPairAdapter? = null

    private var bluetoothAdapter: BluetoothAdapter? = null
    private var isGridMode = false
    /**
     * Set by connectBLE and closed by ConnectBleGattCallback when the device disconnects.
     */
    var bluetoothGatt: BluetoothGatt? = null
    /**
     * Read and cleared in onResume. When it is set, coming back to the fragment rechecks the GPS
     * provider.
     */
    var isLocationSettingsOpened = false
    private var bleScanner: BluetoothLeScanner? = null
    /**
     * Mirrors the adapter's rows and is used for the duplicate check and the count. It is only
     * changed on the main thread.
     */
    private val scannedDevices = ArrayList<BluetoothDeviceModel>()
    /**
     * Makes setScannedBltDevicesNumber show the premium dialog once per scan. resetScan sets it
     * back to true.
     */
    private var isFirstTimeDeviceFound = true
    /**
     * Created in a field initializer because activity result launchers must be registered before
     * the fragment is started. Only RESULT_OK restarts discovery; if the user declines, nothing
     * further happens.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) startDiscovery()
            })
    /**
     * The category chosen by the caller. onViewCreated fills it from the deviceName argument.
     */
    private var deviceType = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_device_search, container, false)
    }

    /**
     * Enabled from creation and tied to the view lifecycle in onViewCreated. The back button view
     * also calls it directly.
     */
    private val backPress = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            mActivity?.let { startActivity ->
                InterstitialManager.showInterstitial(
                    startActivity, object : InterstitialControllerListener {
                        // The activity finishes whether or not the ad returned a reward. A reward
                        // only resets the stored user action counter to 0 first.
                        override fun onAdResult(hasReward: Boolean) {
                            if (hasReward) {
                                prefHelper?.setUserActionCounter(0)
                            }
                            activity?.finish()
                        }
                    })
            }
        }

    }

    /**
     * Drives the classic discovery pass and is registered in onViewCreated. Any exception is
     * logged and swallowed, so one bad broadcast does not stop later ones.
     */
    private val scanningReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                mActivity?.let { checkPermissions(it) }
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        // The empty message is hidden before the device is filtered, so the list
                        // shows even if this device is later rejected.
                        noDeviceFound.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        logMessage("Scanning process: ACTION_FOUND")
                        // Class filtering runs off the main thread. addDeviceToList switches back
                        // to Main before it touches the list.
                        lifecycleScope.launch(Dispatchers.IO) {
                            // From Android 13 (TIRAMISU) the typed getParcelableExtra overload is
                            // used. Older releases only have the untyped one.
                            val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                intent.getParcelableExtra(
                                    BluetoothDevice.EXTRA_DEVICE,
                                    BluetoothDevice::class.java
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                            }
                            checkDeviceTypeAndSave(device)
                        }
                    }

                    BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                        logMessage("Scanning process: ACTION_DISCOVERY_STARTED")
                        scanAgainLayout.visibility = View.GONE
                        scannedDeviceNumberTxt.text = getString(R.string.scanning_dev)
                        showWithFadeIn(btnScanAnim)
                        refreshIcon.visibility = View.INVISIBLE
                        noDeviceFound.visibility = View.GONE
                    }

                    // When classic discovery ends, a BLE scan starts, and a CountDownTimer stops
                    // it 9000 ms later.
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        logMessage("Scanning process: ACTION_DISCOVERY_FINISHED")
                        startBleScan()
                        object : CountDownTimer(9000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {}
                            override fun onFinish() {
                                stopBleScan()
                            }
                        }.start()
                        // Checked just after the BLE scan starts. A BLE result that gets added
                        // later replaces this text with the count.
                        if (scannedDevices.isEmpty()) {
                            scannedDeviceNumberTxt.setText(R.string.no_device_found)
                        }
                    }
                }
            } catch (e: Exception) {
                logMessage("Scanning process: Exception ${e.message}")
            }
        }
    }

    /**
     * Listens for bond state changes of any device and reports two transitions: bonding to bonded
     * as success, and bonded to none as lost.
     */
    private val pairReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED) return
                // Missing extras default to BluetoothDevice.ERROR, which matches neither
                // transition checked below.
                val state = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR
                )
                val prevState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR
                )
                try {
                    if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        mActivity?.let {
                            showToast(it, getString(R.string.device_connected_successfully))
                        }
                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                        mActivity?.let {
                            showToast(it, getString(R.string.device_not_connected))
                        }
                    }
                    // The list is redrawn on every bond change, not only on the two transitions
                    // that show a toast.
                    scanPairAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    logMessage("onReceive: Exception ${e.message}")
                }
            } catch (e: Exception) {
                logMessage("onReceive: Exception ${e.message}")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a deviceName argument the category is "Others". That matches no keyword in
        // checkDeviceTypeAndSave, so every device gets listed.
        deviceType = arguments?.getString("deviceName") ?: "Others"

        val bluetoothManager = mActivity?.getSystemService(BluetoothManager::class.java)
        bluetoothAdapter = bluetoothManager?.adapter

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPress)

        refreshIcon = view.findViewById(R.id.refresh_icon)
        gridIcon = view.findViewById(R.id.grid_icon)
        scannedDeviceNumberTxt = view.findViewById(R.id.scanned_devicenumber_txt)
        noDeviceFound = view.findViewById(R.id.no_devices_found)
        recyclerView = view.findViewById(R.id.discovered_recycler)
        btnScanAnim = view.findViewById(R.id.btn_scan_animation)
        scanAgainLayout = view.findViewById(R.id.scan_again_layout)
        val connectScanBtn = view.findViewById<Button>(R.id.connect_scan_btn)
        premiumIcon = view.findViewById(R.id.premium_btn)
        premiumIcon.setOnClickListener(this)

        refreshIcon.setOnClickListener(this)
        gridIcon.setOnClickListener(this)
        view.findViewById<Button>(R.id.connect_scan_btn).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)

        // Stays null if there is no activity yet. Every later use goes through ?., so those calls
        // are then skipped.
        scanPairAdapter = mActivity?.let {
            ScanPairAdapter(
                it,
                onItemAction = DeviceActionCallback(this, 2),
                false
            )
        }
        recyclerView.adapter = scanPairAdapter

        // The receiver is registered before startDiscovery so that the ACTION_DISCOVERY_STARTED
        // broadcast is caught. If either call throws, the exception is swallowed and discovery
        // does not start here.
        try {
            val intentFilter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            activity?.registerReceiver(scanningReceiver, intentFilter)
            startDiscovery()
        } catch (e: Exception) {
        }

        // Bond changes are watched for the fragment's whole life, separately from scanning.
        // onDestroy unregisters this receiver.
        activity?.let { act ->
            val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            act.registerReceiver(pairReceiver, filter)
        }

        // The premium button shows only when the stored purchase flag is false and the show flag
        // is true. A null prefHelper fails both checks, so the button is hidden.
        if (prefHelper?.isAppPurchased() == false && prefHelper?.isPremiumBtnShow() == true) {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
    }

    /**
     * Filters a found device by its Bluetooth device class against the category in deviceType. The
     * first keyword that the category contains picks the allowed classes, and a category that
     * matches no keyword lists every device. Example: with deviceType "Headphones", a device of
     * class AUDIO_VIDEO_HANDSFREE is added and COMPUTER_LAPTOP is dropped. It suspends because
     * addDeviceToList switches to the main thread.
     */
    private suspend fun checkDeviceTypeAndSave(device: BluetoothDevice?) {
        mActivity?.let { checkPermissions(it) }
        val deviceClass = device!!.bluetoothClass
        try {
            // A device with no Bluetooth class gives null here. Null matches no constant, so such
            // a device is only listed in the fallback category.
            val collectedClass = deviceClass?.deviceClass
            // The check uses contains rather than equality, so a category such as "Car Audio"
            // still takes this branch. The order of the checks decides which branch wins when a
            // category holds more than one keyword.
            if (deviceType.contains("Car")) {
                if ((collectedClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || collectedClass == BluetoothClass.Device.TOY_VEHICLE)) {
                    addDeviceToList(device)
                }
            } else if (deviceType.contains("Headphones")) {
                if ((collectedClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE)) {
                    addDeviceToList(device)
                }
            } else if (deviceType.contains("Watch")) {
                if ((collectedClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH || collectedClass == BluetoothClass.Device.WEARABLE_UNCATEGORIZED || collectedClass == BluetoothClass.Device.WEARABLE_PAGER)) {
                    addDeviceToList(device)
                }
            } else if (deviceType.contains("Laptop")) {
                // The laptop category also accepts the VCR and video monitor classes.
                if ((collectedClass == BluetoothClass.Device.COMPUTER_UNCATEGORIZED || collectedClass == BluetoothClass.Device.COMPUTER_DESKTOP || collectedClass == BluetoothClass.Device.COMPUTER_LAPTOP || collectedClass == BluetoothClass.Device.COMPUTER_SERVER || collectedClass == BluetoothClass.Device.COMPUTER_WEARABLE || collectedClass == BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA || collectedClass == BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_VCR || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR)) {
                    addDeviceToList(device)
                }
            } else if (deviceType.contains("Speaker")) {
                if ((collectedClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED || collectedClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER)) {
                    addDeviceToList(device)
                }
            } else if (deviceType.contains("Mobile")) {
                if ((collectedClass == BluetoothClass.Device.PHONE_SMART || collectedClass == BluetoothClass.Device.PHONE_CELLULAR || collectedClass == BluetoothClass.Device.PHONE_CORDLESS || collectedClass == BluetoothClass.Device.PHONE_ISDN || collectedClass == BluetoothClass.Device.PHONE_UNCATEGORIZED)) {
                    addDeviceToList(device)
                }
            } else {
                addDeviceToList(device)
            }
        } catch (e: Exception) { }
    }

    /**
     * Starts an LE scan with no filters and default settings, but only while Bluetooth is enabled
     * and the adapter has an LE scanner. Results arrive in scanCallback. The scanner is kept in
     * bleScanner so that stopBleScan stops the same one.
     */
    private fun startBleScan() {
        mActivity?.let { checkPermissions(it) }
        logMessage("Scanning process: BLE SEARCH CALL")
        bluetoothAdapter?.run {
            if (isEnabled) {
                bleScanner = bluetoothLeScanner
                bleScanner?.let { _ ->
                    logMessage("Scanning process: BLE SEARCH START")
                    refreshIcon.visibility = View.INVISIBLE
                    noDeviceFound.visibility = View.GONE
                    bleScanner?.startScan(scanCallback)
                }
            }
        }
    }

    private val scanCallback: ScanCallback = object : ScanCallback() {

        // Batched results are fed one at a time through onScanResult, so both paths share the same
        // filtering.
        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
            for (result in results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }

        // Each advertisement starts its own IO coroutine. Repeated reports of one device are
        // removed later by the duplicate check in addDeviceToList.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            val device = result.device
            mActivity?.let { checkPermissions(it) }
            lifecycleScope.launch(Dispatchers.IO) {
                checkDeviceTypeAndSave(device)
            }
            noDeviceFound.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }

        // On failure the refresh button and the empty message are shown so the user can retry.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            refreshIcon.visibility = View.VISIBLE
            noDeviceFound.visibility = View.VISIBLE
            logMessage("Scanning process: Scan failed with error code $errorCode")
        }
    }

    /**
     * Stops the LE scan started by startBleScan and ends the progress animation. If nothing was
     * found, it swaps the list for the empty state and the scan-again layout. It does nothing when
     * Bluetooth is off or no scan has set bleScanner, and any exception is swallowed.
     */
    private fun stopBleScan() {
        try {
            bluetoothAdapter?.run {
                if (isEnabled) {
                    bleScanner?.run {
                        mActivity?.let { checkPermissions(it) }
                        stopScan(scanCallback)
                        logMessage("Scanning process: BLE SEARCH STOPPED")
                        refreshIcon.visibility = View.VISIBLE
                        fadeOutAndSlideUp(btnScanAnim)
                        if (scannedDevices.size == 0) {
                            noDeviceFound.visibility = View.VISIBLE
                            scannedDeviceNumberTxt.text = ""
                            scanAgainLayout.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the row model. A missing name becomes "Unknown", and a missing Bluetooth class falls
     * back to the credit_card drawable as the icon. isPaired is read once, when the device is
     * found.
     */
    private suspend fun addDeviceToList(device: BluetoothDevice) {
        mActivity?.let { checkPermissions(it) }
        val deviceName = device.name ?: "Unknown"
        val bluetoothClass = device.bluetoothClass
        val deviceIcon = bluetoothClass?.let { getDeviceIconRes(it) } ?: R.drawable.credit_card

        val bluetoothDevice = BluetoothDeviceModel(
            device = device,
            name = deviceName,
            address = device.address,
            isPaired = device.bondState == BluetoothDevice.BOND_BONDED,
            type = deviceIcon
        )

        // Duplicates are dropped by model equality. This happens because classic discovery and BLE
        // often report the same device.
        // The list, the adapter and the count text are changed only on the main thread, since this
        // runs on IO, once for each result.
        withContext(Dispatchers.Main) {
            if (!scannedDevices.contains(bluetoothDevice)) {
                scannedDevices.add(bluetoothDevice)
                scanPairAdapter?.addDevice(bluetoothDevice)
                setScannedBltDevicesNumber(scannedDevices.size)
            }
        }
    }

    /**
     * The refresh icon (after a confirm dialog) and the scan button both end in resetScan.
     */
    override fun onClick(view: View?) {
        view?.run {
            when (id) {
                R.id.premium_btn -> {
                    mActivity?.let { activity -> premiumDialog?.showPremiumDialog(activity) { } }
                }

                R.id.refresh_icon -> {
                    mActivity?.let { activity -> showConfirmDialog(activity) { resetScan() } }
                }

                R.id.back_btn -> {
                    backPress.handleOnBackPressed()
                }

                R.id.connect_scan_btn -> {
                    resetScan()
                }

                R.id.grid_icon -> {
                    // Each tap switches between a two-column grid and a single list. The adapter's
                    // compactMode follows the grid flag, and the adapter is redrawn so rows bind
                    // in the new style.
                    isGridMode = !isGridMode
                    recyclerView.layoutManager = if (isGridMode) {
                        GridLayoutManager(requireContext(), 2)
                    } else {
                        LinearLayoutManager(requireContext())
                    }

                    scanPairAdapter?.let {
                        it.compactMode = isGridMode
                        it.notifyDataSetChanged()
                    }

                    if (isGridMode) {
                        gridIcon.setImageResource(R.drawable.grid_one_icon)
                    } else gridIcon.setImageResource(R.drawable.grid_icon)
                }
            }
        }
    }

    /**
     * Acts only when the GPS provider is off. It then shows a dialog that cannot be cancelled,
     * whose buttons are handled by LocationSettingsClickListener and CancelDialogClickListener.
     */
    private fun promptEnableGps() {
        val locationManager = mActivity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialog.Builder(mActivity)
            builder.setMessage(getString(R.string.your_gps_is_disabled_please_enable_it)).setCancelable(false).setPositiveButton(
                getString(R.string.enab), LocationSettingsClickListener(this, 3)
            ).setNegativeButton(getString(R.string.cancel), CancelDialogClickListener(3))
            builder.create().show()
        }
    }

    /**
     * Stops both passes when the fragment leaves the foreground. Before Android 12 (S) there is no
     * BLUETOOTH_CONNECT runtime permission, so the check is skipped there.
     */
    override fun onPause() {
        try {
            bluetoothAdapter?.let {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
                        mActivity!!, Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (it.isDiscovering) {
                        it.cancelDiscovery()
                    }
                    stopBleScan()
                }
            }
        } catch (ignored: Exception) {
        } finally {
            // super.onPause is in finally, so the lifecycle call is still made if stopping the
            // scan throws.
            super.onPause()
        }
    }

    /**
     * Restarts the whole sequence. It clears the adapter rows and scannedDevices together so the
     * duplicate check starts empty, re-arms the first-device premium dialog, stops any BLE scan
     * and starts classic discovery again.
     */
    private fun resetScan() {
        isFirstTimeDeviceFound = true
        scanPairAdapter?.let {
            it.devices.clear()
            it.notifyDataSetChanged()
        }
        scannedDevices.clear()
        // With size 0 this leaves the count text unchanged. ACTION_DISCOVERY_STARTED then replaces
        // it with the scanning text.
        setScannedBltDevicesNumber(scannedDevices.size)
        stopBleScan()
        startDiscovery()
    }

    /**
     * Does nothing for 0. Example: the first device added gives size 1, clears
     * isFirstTimeDeviceFound, schedules the premium dialog for about 900 ms later and shows the
     * scanned text followed by 1. The second device only changes the text to 2.
     */
    private fun setScannedBltDevicesNumber(size: Int) {
        if (size != 0) {
            if (isFirstTimeDeviceFound) {
                isFirstTimeDeviceFound = false
                object : CountDownTimer(900, 1000) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        mActivity?.let { activity -> premiumDialog?.showPremiumDialog(activity) { } }
                    }
                }.start()
            }
            scannedDeviceNumberTxt.text = "${getString(R.string.scanned_dev)} $size"
        }
    }

    /** A pure LE device is "paired" through a GATT connection, which ConnectBleGattCallback reports. */
    @SuppressLint("MissingPermission")
    fun connectBLE(device: BluetoothDevice) {
        // autoConnect is false, so this tries a direct connection now instead of waiting for the
        // device to appear.
        bluetoothGatt = device.connectGatt(mActivity, false, ConnectBleGattCallback(this))
    }

    /**
     * Acts only after the location settings flag was set. If GPS is still off it prompts again;
     * otherwise the scan is reset and runs from the start.
     */
    override fun onResume() {
        super.onResume()
        if (isLocationSettingsOpened) {
            val locationManager = mActivity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            isLocationSettingsOpened = false
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                promptEnableGps()
            } else {
                resetScan()
            }
        }
    }

    /**
     * Calls startDiscovery on IO. A false return means classic discovery could not start: any
     * discovery still running is cancelled, and then one of two things happens. If Bluetooth is
     * off, the enable request is launched, and its RESULT_OK calls back here. If Bluetooth is on,
     * the failure is treated as location being off and the GPS prompt is shown.
     */
    @SuppressLint("MissingPermission")
    private fun startDiscovery() {
        mActivity?.let { checkPermissions(it) }
        lifecycleScope.launch(Dispatchers.IO) {
            bluetoothAdapter?.let { adapter ->
                if (!adapter.startDiscovery()) {
                    if (adapter.isDiscovering) {
                        bluetoothAdapter?.cancelDiscovery()
                    }
                    if (bluetoothAdapter?.isEnabled == false) {
                        withContext(Dispatchers.Main) {
                            try {
                                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                                enableBluetoothLauncher.launch(intent)
                            } catch (e: Exception) {
                                // Only a SecurityException produces a toast. Other launch failures
                                // are ignored.
                                if (e is SecurityException) {
                                    mActivity?.let {
                                        showToast(
                                            it,
                                            getString(R.string.device_scanning_failed)
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) { promptEnableGps() }
                    }
                }
            }
        }
    }

    /**
     * Both receivers are unregistered here rather than when the view is destroyed, so they stay
     * registered until the fragment itself is destroyed.
     */
    override fun onDestroy() {
        activity?.unregisterReceiver(pairReceiver)
        try {
            stopBleScan()
            activity?.unregisterReceiver(scanningReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

}
