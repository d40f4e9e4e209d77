/*
 * Implements the billing library's purchase-update callback with an empty body, so purchase
 * results delivered here have no effect. It also declares an empty companion object and an empty
 * listener interface.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class SubsPurchaseNew() : PurchasesUpdatedListener {


    companion object

    interface SubsPurchaseListenerNew

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }


}
