/*
 * Holds one Bluetooth device with its name, address, pairing flag and type. It also carries an
 * optional distance that defaults to 0.0 and a signal icon resource that defaults to the
 * full-signal drawable.
 */
package com.bluetooth.connect.scanner.auto.pair.models

import android.bluetooth.BluetoothDevice
import com.bluetooth.connect.scanner.auto.pair.R

data class BluetoothDeviceModel(
    val device: BluetoothDevice,
    val name: String?,
    val address: String?,
    val isPaired: Boolean,
    val type: Int,
    val distanceInMeters: Double? = 0.0,
    val signalIcon: Int? = R.drawable.ic_bt_full
)
