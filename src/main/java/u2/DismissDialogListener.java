package u2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bluetooth.connect.scanner.auto.pair.activities.BluetoothScannerActivity;

/**
 * Closes the scanner's refresh dialog without a new scan.
 */
public final class DismissDialogListener implements View.OnClickListener {
    public final BluetoothScannerActivity activity;
    public final AlertDialog dialog;

    public DismissDialogListener(BluetoothScannerActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
