/*
 * Lists nearby Bluetooth devices by feeding two scan sources into one list adapter. onViewCreated
 * registers scanReceiver and calls startDiscovery. Classic ACTION_FOUND broadcasts and later BLE
 * scanCallback results both pass through addDevice, which drops repeated addresses and works out a
 * distance. If discovery will not start, the user is sent to turn on Bluetooth or to location
 * settings, and onResume retries once locationCheckPending is set. onPause stops both scans, and
 * onDestroyView unregisters the receiver.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.finddevice

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.adapters.FindDeviceAdapter
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.getDeviceIconRes
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.CancelDialogClickListener
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.LocationSettingsClickListener
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow

/**
 * The device list of find my device, the start of FindBluetoothDeviceActivity's graph. Classic
 * discovery runs first, then a 9-second BLE scan; each device is listed once with the distance its
 * first RSSI gives. A row tap goes through DeviceClickHandler to FindSingleDeviceFragment.
 */
@SuppressLint("MissingPermission")
class FindLostDevicesFragment : BaseFragment() {

    /** Set by LocationSettingsClickListener mode 1; onResume then checks GPS once. */
    var locationCheckPending = false

    /**
     * Null when the activity or its BluetoothManager is missing. Every use is guarded, so the
     * screen then never scans.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bleScanner: BluetoothLeScanner? = null
    /**
     * Null if mActivity was null when the view was created; addDevice then drops every result.
     */
    private var findDeviceAdapter: FindDeviceAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var scanStatusTxt: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Whatever the user answers to the enable request, discovery is tried again. If Bluetooth is
     * still off, the request is shown again.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { startDiscovery() }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mActivity?.let { checkPermissions(it) }
            when (intent.action) {
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    progressBar.visibility = View.VISIBLE
                    scanStatusTxt.text = getString(R.string.scanning_device)
                }

                BluetoothDevice.ACTION_FOUND -> {
                    // From Android 13 the typed getParcelableExtra is used, because the untyped
                    // form is deprecated there.
                    val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    }
                    // A missing RSSI extra becomes Short.MIN_VALUE, -32768. addDevice's power of
                    // ten then overflows to infinity, BigDecimal rejects it, and the distance
                    // stays 0.0.
                    val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE).toInt()
                    device?.let { addDevice(it, rssi) }
                }

                // Classic discovery first, then BLE for 9 seconds, so both kinds end up in the list.
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    startBleScan()
                    // The timer runs 9000 ms with 1000 ms ticks; the ticks do nothing and only
                    // onFinish matters. Each finished broadcast starts its own BLE scan and timer.
                    object : CountDownTimer(9000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() {
                            stopBleScan()
                        }
                    }.start()
                }
            }
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // BLE results take the same addDevice path, so a device already found by classic
            // discovery is not listed twice.
            result.device?.let { addDevice(it, result.rssi) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_lost_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bluetoothAdapter = mActivity?.getSystemService(BluetoothManager::class.java)?.adapter
        recyclerView = view.findViewById(R.id.recyclerView)
        scanStatusTxt = view.findViewById(R.id.tvScanStatus)
        progressBar = view.findViewById(R.id.progressBar)

        findDeviceAdapter = mActivity?.let { FindDeviceAdapter(it, DeviceClickHandler(this, it)) }
        recyclerView.adapter = findDeviceAdapter

        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        // Registered before discovery starts, so its first broadcasts are not missed.
        activity?.registerReceiver(scanReceiver, filter)
        startDiscovery()
    }

    /**
     * Lists a device the first time its address is seen. Distance in metres from RSSI: -69 dBm at
     * 1 m, path-loss factor 2, rounded to 3 places; a missing RSSI leaves 0.0.
     */
    private fun addDevice(device: BluetoothDevice, rssi: Int) {
        val adapter = findDeviceAdapter ?: return
        // Only the first sighting is kept. Later reports for the same address, even with a
        // stronger RSSI, never update the row's distance.
        if (adapter.devices.any { it.address == device.address }) return
        var distance = 0.0
        try {
            // Example: rssi -89 gives (-69 + 89) / 20 = 1, so 10^1 = 10.000 m. Rssi -59 gives
            // 10^-0.5, about 0.316 m. Rssi -69 gives exactly 1.000 m.
            distance = BigDecimal(10.0.pow((-69 - rssi) / 20.0)).setScale(3, RoundingMode.HALF_EVEN).toDouble()
        } catch (_: Exception) {
        }
        adapter.devices.add(
            BluetoothDeviceModel(
                device = device,
                name = device.name ?: "Unknown",
                address = device.address,
                isPaired = device.bondState == BluetoothDevice.BOND_BONDED,
                type = device.bluetoothClass?.let { getDeviceIconRes(it) } ?: R.drawable.blu_bluetooth_black,
                distanceInMeters = distance
            )
        )
        // The new row was appended, so its index is size - 1. Notifying only that insert leaves
        // the other rows unbound.
        adapter.notifyItemInserted(adapter.devices.size - 1)
        scanStatusTxt.text = getString(R.string.scanned_devices) + " " + adapter.devices.size
    }

    private fun startDiscovery() {
        mActivity?.let { checkPermissions(it) }
        val adapter = bluetoothAdapter ?: return
        // A true return means discovery is under way and the receiver's broadcasts drive the rest.
        // Only a refused start falls through.
        if (adapter.startDiscovery()) return
        if (adapter.isDiscovering) adapter.cancelDiscovery()
        // A refused start means Bluetooth is off, or else location is off.
        if (!adapter.isEnabled) {
            try {
                // A SecurityException from this launch, as when the connect permission is missing,
                // is swallowed and nothing further happens.
                enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            } catch (_: SecurityException) {
            }
        } else {
            // Bluetooth is on at this point, so the refusal is put down to location. The dialog
            // appears only if the GPS provider is off.
            showGpsDisabledDialog()
        }
    }

    private fun startBleScan() {
        if (bluetoothAdapter?.isEnabled != true) return
        bleScanner = bluetoothAdapter?.bluetoothLeScanner
        bleScanner?.startScan(scanCallback)
    }

    private fun stopBleScan() {
        try {
            // stopScan is called only while the adapter is on. Any exception from it is ignored so
            // the UI cleanup below still runs.
            if (bluetoothAdapter?.isEnabled == true) bleScanner?.stopScan(scanCallback)
        } catch (_: Exception) {
        }
        // The 9-second timer can fire after the view is destroyed; in that case the views are left
        // alone.
        if (view == null) return
        progressBar.visibility = View.GONE
        // isNullOrEmpty also covers a null adapter, so the no-device text shows in that case too.
        if (findDeviceAdapter?.devices.isNullOrEmpty()) {
            scanStatusTxt.text = getString(R.string.no_device_found)
        }
    }

    private fun showGpsDisabledDialog() {
        val locationManager = mActivity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With GPS on, nothing is shown. A refused start with both Bluetooth and GPS on therefore
        // leaves the screen idle.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder(mActivity)
                .setMessage(getString(R.string.gps_network_not_enabled))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.open_location_settings), LocationSettingsClickListener(this, 1))
                .setNegativeButton(getString(R.string.cancel), CancelDialogClickListener(1))
                .create().show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so each return from the settings leads to exactly one check.
        if (locationCheckPending) {
            locationCheckPending = false
            val locationManager = mActivity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // If GPS is now on, discovery is retried. If it is still off, the same dialog is
            // shown, and it can set the flag again.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startDiscovery()
            else showGpsDisabledDialog()
        }
    }

    override fun onPause() {
        try {
            // Cancels classic discovery while the screen is hidden. An exception here is ignored
            // so the BLE scan is still stopped.
            if (bluetoothAdapter?.isDiscovering == true) bluetoothAdapter?.cancelDiscovery()
        } catch (_: Exception) {
        }
        stopBleScan()
        super.onPause()
    }

    // The list stops listening once its view goes, e.g. while FindSingleDeviceFragment scans.
    override fun onDestroyView() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when the activity was null at register time. That case is
            // ignored.
            activity?.unregisterReceiver(scanReceiver)
        } catch (_: Exception) {
        }
        super.onDestroyView()
    }
}
