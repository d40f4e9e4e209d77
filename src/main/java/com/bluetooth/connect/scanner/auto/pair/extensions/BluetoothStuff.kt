/*
 * Adds BluetoothDevice helpers that start or remove pairing by looking up the device's createBond
 * and removeBond methods by name through reflection. A separate function maps a BluetoothClass to
 * a drawable resource for the device list and details icons.
 */
package com.bluetooth.connect.scanner.auto.pair.extensions

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import com.bluetooth.connect.scanner.auto.pair.R

fun BluetoothDevice.pairDevice() {
    try {
        // getMethod finds a public no-argument method by name at runtime. Any failure to find or
        // invoke it is printed and not rethrown, and the method's return value is dropped, so the
        // caller cannot tell whether bonding started.
        val method = this.javaClass.getMethod("createBond")
        method.invoke(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun BluetoothDevice.unpairDevice() {
    try {
        // This uses the same reflective lookup as pairDevice, so lookup and invocation failures
        // are only printed.
        val m = this.javaClass.getMethod("removeBond")
        m.invoke(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


// Returns a drawable resource id for the device class
fun getDeviceIconRes(bluetoothClass: BluetoothClass): Int {
    // The match is on the full device class, which combines major and minor. Any value not listed,
    // such as an imaging or health device, falls back to ic_bluetooth_other.
    return when (bluetoothClass.deviceClass) {
        // COMPUTER_WEARABLE is grouped with the computers, so it gets the laptop icon rather than
        // the watch icon.
        BluetoothClass.Device.COMPUTER_UNCATEGORIZED, BluetoothClass.Device.COMPUTER_DESKTOP,
        BluetoothClass.Device.COMPUTER_SERVER, BluetoothClass.Device.COMPUTER_LAPTOP,
        BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA, BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA,
        BluetoothClass.Device.COMPUTER_WEARABLE -> R.drawable.ic_device_bluetooth_laptop

        BluetoothClass.Device.PHONE_UNCATEGORIZED, BluetoothClass.Device.PHONE_CELLULAR,
        BluetoothClass.Device.PHONE_CORDLESS, BluetoothClass.Device.PHONE_SMART,
        BluetoothClass.Device.PHONE_ISDN -> R.drawable.ic_device_bluetooth_mobile

        BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED, BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER,
        BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO, BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO,
        BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER -> R.drawable.ic_device_bluetooth_speaker

        BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET,
        BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES -> R.drawable.ic_device_bluetooth_headset

        BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE,
        BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE -> R.drawable.ic_device_bluetooth_handsfree

        // Car audio and TOY_VEHICLE share the car icon.
        BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO,
        BluetoothClass.Device.TOY_VEHICLE -> R.drawable.ic_deivce_bluetooth_car

        BluetoothClass.Device.WEARABLE_UNCATEGORIZED, BluetoothClass.Device.WEARABLE_WRIST_WATCH,
        BluetoothClass.Device.WEARABLE_PAGER -> R.drawable.ic_device_bluetooth_watch

        else -> R.drawable.ic_bluetooth_other
    }
}
