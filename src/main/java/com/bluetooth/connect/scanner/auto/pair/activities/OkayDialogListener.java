/*
 * Works on the scanner screen only through its fields. Both the activity's devices list and the
 * adapter's own list are cleared before the adapter redraws, and the shown count is reset to 0.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;


/**
 * "Okay" of the scanner's refresh dialog: closes it, empties the list and its count, and scans
 * again.
 */
public final class OkayDialogListener implements View.OnClickListener {
    public final BluetoothScannerActivity activity;
    public final AlertDialog dialog;

    public OkayDialogListener(BluetoothScannerActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Two separate lists are emptied, so no device from the last scan stays behind in either
        // one.
        activity.devices.clear();
        activity.deviceAdapter.devices.clear();
        activity.deviceAdapter.notifyDataSetChanged();
        activity.updateDeviceCount(0);
        // On Android 12 and later without the connect permission, the method returns here: the
        // list stays empty and no scan starts. Below Android 12 no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A null adapter skips the scan, and the list is left cleared.
        if (activity.bluetoothAdapter != null) {
            activity.bluetoothAdapter.startDiscovery();
        }
    }
}
