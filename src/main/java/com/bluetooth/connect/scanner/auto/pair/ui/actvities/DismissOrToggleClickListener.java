/*
 * Closes an owner object when a view is clicked. In mode 0 the owner must be an AlertDialog, and a
 * click dismisses it.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class DismissOrToggleClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Typed as View.OnCreateContextMenuListener so one field can hold either an AlertDialog or a
     * MaterialDatePicker. Each branch casts it to the type it expects, and a mismatched owner
     * throws ClassCastException on click.
     */
    public final View.OnCreateContextMenuListener owner;

    public DismissOrToggleClickListener(View.OnCreateContextMenuListener onCreateContextMenuListener, int i) {
        this.mode = i;
        this.owner = onCreateContextMenuListener;
    }

    @Override
    public final void onClick(View view) {
        View.OnCreateContextMenuListener onCreateContextMenuListener = this.owner;
        switch (this.mode) {
            case 0:
                ((AlertDialog) onCreateContextMenuListener).dismiss();
                return;
            default:
                MaterialDatePicker materialDatePicker = (MaterialDatePicker) onCreateContextMenuListener;
                return;
        }
    }
}
