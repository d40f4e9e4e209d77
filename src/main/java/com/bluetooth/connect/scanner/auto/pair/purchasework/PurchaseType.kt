package com.bluetooth.connect.scanner.auto.pair.purchasework

/**
 * The plan chosen in the premium dialog: the first card (1) or the second (2), as
 * ActionClickListener and PremiumToggleClickListener compare selectedPlan.
 */
object PurchaseType {
    /**
     * The values are compared as ints, so changing them breaks the plan checks.
     */
    const val MONTHLY = 1
    const val YEARLY = 2
}
