/*
 * Reacts to GATT events for a device that the activity's connectBLE connects. On connection it
 * starts service discovery. It then switches to the UI thread to show the paired toast, run the
 * activity's shared rate-or-premium prompt and redraw the device list. On disconnection it closes
 * the GATT handle stored on the activity. A discovery result is only logged, and only when it
 * succeeds.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.logMessage
import com.bluetooth.connect.scanner.auto.pair.extensions.requestBluetoothConnectPermission
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast

internal class BleGattCallback(
    private val activity: ScanAndPairActivity
) : BluetoothGattCallback() {

    @SuppressLint("NotifyDataSetChanged")
    override fun onConnectionStateChange(
        gatt: BluetoothGatt,
        status: Int,
        newState: Int
    ) {
        requestBluetoothConnectPermission(activity)
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                logMessage("Connected to BLE device!")
                gatt.discoverServices()
                // The callback runs on a binder thread; the toast, prompt and list go to the UI thread.
                activity.runOnUiThread {
                    showToast(activity, activity.getString(R.string.device_paired_successfully))
                    ScanAndPairActivity.showRateOrPremiumPrompt(activity)
                    try {
                        // An IllegalArgumentException from the redraw is swallowed, and the list
                        // stays as it was drawn.
                        activity.scanPairAdapter?.notifyDataSetChanged()
                    } catch (_: IllegalArgumentException) {
                    }
                }
            }

            BluetoothProfile.STATE_DISCONNECTED -> {
                logMessage("Disconnected from BLE device")
                // Closes the handle that connectBLE stored; a null field leaves nothing to close.
                activity.bluetoothGatt?.close()
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logMessage("Services discovered!")
        }
    }
}
