package u2;

import android.app.Dialog;
import android.view.View;

import com.bluetooth.connect.scanner.auto.pair.activities.AddBltWidgetActivity;

/**
 * "No" of the permission dialog on the widget screen: closes the dialog.
 */
public final class DialogNoClickListener implements View.OnClickListener {
    public final AddBltWidgetActivity activity;
    public final Dialog dialog;

    public DialogNoClickListener(AddBltWidgetActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
