/*
 * Reports the result of a GATT connection opened by ManualDevicesScanFragment.connectBLE back to
 * that fragment. On connect it starts service discovery and refreshes the fragment's toast and
 * list. On disconnect it closes the fragment's stored BluetoothGatt, so the fragment must keep the
 * handle that connectGatt returned.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.manualsearch

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile

import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.checkPermissions
import com.bluetooth.connect.scanner.auto.pair.extensions.logMessage
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast

class ConnectBleGattCallback(private val fragment: ManualDevicesScanFragment) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        fragment.mActivity?.let { checkPermissions(it) }
        // Only the two final states are handled. Connecting and disconnecting states, and the
        // status code, are ignored.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                logMessage("Connected to BLE device!")
                gatt.discoverServices()
                // The callback runs on a binder thread; the toast and list go to the UI thread.
                fragment.mActivity?.runOnUiThread {
                    fragment.mActivity?.let { showToast(it, fragment.getString(R.string.device_connected_successfully)) }
                    fragment.scanPairAdapter?.notifyDataSetChanged()
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                logMessage("Disconnected from BLE device")
                fragment.bluetoothGatt?.close()
            }
        }
    }

    /**
     * Completes the discoverServices call made on connect. A failed discovery is not logged.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logMessage("Services discovered!")
        }
    }
}
