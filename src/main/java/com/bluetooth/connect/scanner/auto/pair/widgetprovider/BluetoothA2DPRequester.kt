/*
 * Serves as a one-shot listener for an A2DP profile proxy. When the proxy connects, it finds the
 * bonded device whose name the widget provider holds. It then calls the profile's connect method
 * through reflection and closes the proxy.
 */
package com.bluetooth.connect.scanner.auto.pair.widgetprovider

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class BluetoothA2DPRequester : BluetoothProfile.ServiceListener {
    var widgetProvider: MyWidgetProvider? = null

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        Log.d("PairWord", "onServiceConnected ")

        // With no provider there is no name to look up, so the callback returns before any lookup.
        if (widgetProvider == null) return
        // The cast holds because the widget registers this listener only for
        // BluetoothProfile.A2DP.
        val a2dp = proxy as BluetoothA2dp
        // Use reflection on BluetoothA2dp to get the hidden connect(BluetoothDevice)
        // method.
        var connect: Method? = null
        try {
            connect = BluetoothA2dp::class.java.getDeclaredMethod(
                "connect", BluetoothDevice::class.java
            )
        } catch (e: NoSuchMethodException) {
            Log.e("TAG", "Unable to find connect(BluetoothDevice) method in BluetoothA2dp proxy.")
        }

        // Find the BluetoothDevice for the bluetooth device with the given name.
        val device: BluetoothDevice? = this.widgetProvider?.findBondedDeviceByName(this.widgetProvider!!.widgetName)
        // If the method is missing or no bonded device has the name, the connect is skipped, but
        // the proxy is still closed below.
        if (connect != null && device != null) {
            try {
                // Access must be enabled before a non-public member can be invoked through
                // reflection.
                connect.setAccessible(true)
                connect.invoke(a2dp, device)
            } catch (e: InvocationTargetException) {
                Log.e("TAG", "Bluetooth connect failed: $e")
            } catch (e: IllegalAccessException) {
                Log.e("TAG", "Bluetooth connect failed: $e")
            }
        }
        // The proxy is needed for this one connect only.
        BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(profile, proxy)
    }

    override fun onServiceDisconnected(profile: Int) {
        Log.d("PairWord", "onServiceDisconnected ")

    }
    interface Callback{

    }
}
