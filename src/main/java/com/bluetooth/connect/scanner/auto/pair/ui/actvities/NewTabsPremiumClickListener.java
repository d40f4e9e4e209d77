/*
 * Handles button clicks for MainActivityNewTabs by reading the activity's prefHelper,
 * premiumDialog and exitDialog fields. The mode set at construction chooses one of three actions:
 * offer the premium dialog only to users who have not purchased, offer it to everyone, or finish
 * the activity. Every path then dismisses exitDialog when it is set, so the dialog closes
 * whichever button was pressed.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities;

import android.app.Dialog;
import android.view.View;

import com.bluetooth.connect.scanner.auto.pair.purchasework.PremiumDialog;
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;

public final class NewTabsPremiumClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivityNewTabs activity;

    public NewTabsPremiumClickListener(MainActivityNewTabs mainActivityNewTabs, int i) {
        this.mode = i;
        this.activity = mainActivityNewTabs;
    }

    @Override
    public final void onClick(View view) {
        MainActivityNewTabs mainActivityNewTabs = this.activity;
        switch (this.mode) {
            case 0:
                PrefHelper prefHelper = mainActivityNewTabs.prefHelper;
                // The offer is made only when purchase state is available and reports no purchase.
                // A null prefHelper skips the offer, but the dismiss below still runs.
                if (prefHelper != null && !prefHelper.isAppPurchased()) {
                    PremiumDialog premiumDialog = mainActivityNewTabs.premiumDialog;
                    if (premiumDialog != null) {
                        // The callback ignores its argument and returns Unit, so the premium
                        // dialog's result is not acted on here.
                        premiumDialog.showPremiumDialog(mainActivityNewTabs, b -> kotlin.Unit.INSTANCE);
                    }
                }
                Dialog dialog = mainActivityNewTabs.exitDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 1:
                // Unlike mode 0, no purchase check is made, so the premium dialog is offered even
                // to users who have already purchased.
                PremiumDialog premiumDialog2 = mainActivityNewTabs.premiumDialog;
                if (premiumDialog2 != null) {
                    premiumDialog2.showPremiumDialog(mainActivityNewTabs, b -> kotlin.Unit.INSTANCE);
                }
                Dialog dialog2 = mainActivityNewTabs.exitDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                    return;
                }
                return;
            default:
                // finish is requested first, but this method keeps running, so the exit dialog is
                // still dismissed afterwards.
                mainActivityNewTabs.finish();
                Dialog dialog3 = mainActivityNewTabs.exitDialog;
                if (dialog3 != null) {
                    dialog3.dismiss();
                    return;
                }
                return;
        }
    }
}
