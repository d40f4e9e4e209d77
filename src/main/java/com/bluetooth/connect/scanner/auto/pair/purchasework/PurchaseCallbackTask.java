/*
 * Delivers a purchase-state callback to the listener when run: mode 0 reports already subscribed
 * and any other mode reports no purchases found. Callers post it on the UI thread.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework;

public final class PurchaseCallbackTask implements Runnable {
   public final int mode;
   public final SubsInAppPurchase purchase;

   public PurchaseCallbackTask(SubsInAppPurchase purchase, int mode) {
      this.mode = mode;
      this.purchase = purchase;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.purchase.listener.onAlreadySubscribed();
            return;
         default:
            this.purchase.listener.onNoPurchasesFound();
      }
   }
}
