package com.bluetooth.connect.scanner.auto.pair.widgetprovider

/**
 * Holds the widget's second callback type; like BluetoothA2DPRequester.Callback it declares no
 * members.
 */
class BluetoothBroadcastReceiver {
    /**
     * Declares no members, so implementing it requires nothing.
     */
    interface Callback
}
