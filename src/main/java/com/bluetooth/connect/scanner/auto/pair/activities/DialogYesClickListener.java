package com.bluetooth.connect.scanner.auto.pair.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;


/**
 * "Yes" of the permission dialog on the widget screen: closes the dialog and opens this app's
 * settings page, where a blocked permission can still be granted.
 */
public final class DialogYesClickListener implements View.OnClickListener {
    public final AddBltWidgetActivity activity;
    public final Dialog dialog;

    public DialogYesClickListener(AddBltWidgetActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is not still open when the user returns from settings.
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
