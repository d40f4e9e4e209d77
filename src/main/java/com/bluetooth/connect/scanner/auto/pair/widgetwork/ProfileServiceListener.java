package com.bluetooth.connect.scanner.auto.pair.widgetwork;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Connects the Java widget's device over A2DP once the profile proxy is ready: the bonded device
 * with the widget's name, through the hidden BluetoothA2dp.connect.
 */
public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {

    public final MyWidgetProvider provider;

    public ProfileServiceListener(MyWidgetProvider provider) {
        this.provider = provider;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.d("PairWord", "onServiceConnected ");
        // The device is matched by the widget's stored name, not by address.
        BluetoothDevice device = MyWidgetProvider.findDeviceByName(provider.bluetoothAdapter, provider.widgetName);
        // With no matching device it returns here, before the proxy close below.
        if (device == null) return;
        try {
            // connect is hidden from the SDK, so it is reached by reflection. A missing method or
            // a failed invoke is caught and logged, and the proxy is still closed.
            Method connect = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(proxy, device);
        } catch (Exception e) {
            Log.e("PairWord", "Bluetooth connect failed: " + e);
        }
        // The proxy is needed for this one connect only.
        provider.bluetoothAdapter.closeProfileProxy(profile, proxy);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        Log.d("PairWord", "onServiceDisconnected ");
    }
}
