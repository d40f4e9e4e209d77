package com.bluetooth.connect.scanner.auto.pair.models;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by the distance scan, with the signal strength of its first sighting.
 */
public final class ScannedDevice {
    public final BluetoothDevice device;
    /**
     * Signal strength in dBm, held as a short like the platform's RSSI extra.
     */
    public final short rssi;

    public ScannedDevice(BluetoothDevice device, short rssi) {
        this.device = device;
        this.rssi = rssi;
    }
}
