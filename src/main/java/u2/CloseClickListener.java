package u2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bluetooth.connect.scanner.auto.pair.activities.BluetoothFilterSearchActivity;

/**
 * Closes the filter screen's refresh dialog without a new scan.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final BluetoothFilterSearchActivity activity;
    public final AlertDialog dialog;

    public CloseClickListener(BluetoothFilterSearchActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
