package com.bluetooth.connect.scanner.auto.pair.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;


/**
 * "Okay" of the filter screen's refresh dialog: closes it and scans again.
 */
public final class OkayClickListener implements View.OnClickListener {
    public final BluetoothFilterSearchActivity activity;
    public final AlertDialog dialog;

    public OkayClickListener(BluetoothFilterSearchActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first. The list is not touched here; only restartDiscovery is called.
        dialog.dismiss();
        activity.restartDiscovery();
    }
}
