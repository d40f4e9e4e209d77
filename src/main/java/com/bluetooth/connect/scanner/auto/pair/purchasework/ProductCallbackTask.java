/*
 * Carries one product's details to the purchase's listener when run; QueryResponseListener posts
 * it on the activity's UI thread, so the callback happens there. Mode picks the callback: 0 is
 * primary, 1 is monthly, 2 is subscription detail, and any other value is lifetime.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework;

import com.android.billingclient.api.ProductDetails;

public final class ProductCallbackTask implements Runnable {
   public final int mode;
   public final SubsInAppPurchase purchase;
   public final ProductDetails details;

   public ProductCallbackTask(SubsInAppPurchase purchase, ProductDetails details, int mode) {
      this.mode = mode;
      this.purchase = purchase;
      this.details = details;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.purchase.listener.onPrimaryProductDetails(this.details);
            return;
         case 1:
            this.purchase.listener.onMonthlyProductDetails(this.details);
            return;
         case 2:
            this.purchase.listener.onSubsDetailLoaded(this.details);
            return;
         default:
            this.purchase.listener.onLifetimeProductDetails(this.details);
      }
   }
}
