/*
 * Dismisses a dialog held since construction when a view is clicked. Mode picks a branch, but each
 * branch dismisses that same dialog.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            default:
                // Only the default branch checks for a null dialog. Modes 0, 1 and 2 call dismiss
                // directly, so they need a non-null dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
