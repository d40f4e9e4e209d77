/*
 * Receives the billing client's connection callbacks. It branches only on whether setup finished
 * with an OK response code. A disconnect from the billing service is ignored.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingSetupListener() : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            throw NullPointerException()
        }
    }

    override fun onBillingServiceDisconnected() {
    }


}
