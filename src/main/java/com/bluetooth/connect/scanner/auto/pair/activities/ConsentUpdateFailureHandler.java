package com.bluetooth.connect.scanner.auto.pair.activities;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * A failed consent update changes nothing: the splash goes on, and its timer shows the start button.
 */
public final class ConsentUpdateFailureHandler implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public static final ConsentUpdateFailureHandler INSTANCE = new ConsentUpdateFailureHandler();

    private ConsentUpdateFailureHandler() {
    }

    /**
     * The error is dropped: nothing on this path shows a form or starts fetchRemoteConfig.
     */
    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
    }
}
