/*
 * Cancels the dialog whose button was clicked. Every mode value, including ones not listed,
 * reaches the same cancel call, so the stored mode never changes the outcome.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public CancelDialogClickListener(int i) {
        this.mode = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is ignored. cancel is used rather than dismiss, so any cancel
        // listener set on the dialog also runs.
        switch (this.mode) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
                dialogInterface.cancel();
                return;
            case 2:
                dialogInterface.cancel();
                return;
            default:
                dialogInterface.cancel();
                return;
        }
    }
}
