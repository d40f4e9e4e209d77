package com.bluetooth.connect.scanner.auto.pair.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Closes a Java screen's dialog and does nothing else (the refresh dialogs' cancel and close
 * buttons, the widget screen's permission "no").
 */
public final class DismissDialogListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public DismissDialogListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only dismisses: no list is cleared and no scan is restarted.
        dialog.dismiss();
    }
}
