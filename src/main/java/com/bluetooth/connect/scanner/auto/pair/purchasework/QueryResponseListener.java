package com.bluetooth.connect.scanner.auto.pair.purchasework;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ObjectArrays;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Callback for both purchase and product-details queries of one product type. With the flag set
 * the chain runs: subs purchases, subs details, then inapp purchases and inapp details.
 */
public final class QueryResponseListener implements PurchasesResponseListener, ProductDetailsResponseListener {
   public final SubsInAppPurchase purchase;
   public final boolean isSubscription;

   public QueryResponseListener(SubsInAppPurchase purchase, boolean isSubscription) {
      this.purchase  = purchase;
      this.isSubscription  = isSubscription;
   }

   /**
    * Product-details reply. Each of the four known IDs goes to its own callback on the UI thread;
    * null entries and other IDs are skipped.
    */
   public void a(BillingResult billingResult, ArrayList list) {
      SubsInAppPurchase purchase  = this.purchase;

      if (list.size() > 0 && billingResult.a == 0) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            ProductDetails productDetails =  (ProductDetails) item;
            Activity activity = purchase.activity;

            if (productDetails != null && ((ProductDetails) productDetails).c.equals("133")) {
               activity.runOnUiThread( new ProductCallbackTask(purchase, productDetails, 0));
            } else if (productDetails != null && ((ProductDetails) productDetails).c.equals("blt_monthly_subs")) {
               activity.runOnUiThread( new ProductCallbackTask(purchase, productDetails, 1));
            } else if (productDetails != null && ((ProductDetails) productDetails).c.equals("blt_subs_detail")) {
               activity.runOnUiThread( new ProductCallbackTask(purchase, productDetails, 2));
            } else if (productDetails != null && ((ProductDetails) productDetails).c.equals("blt_lifetime_purchase")) {
               activity.runOnUiThread(new ProductCallbackTask(purchase, productDetails, 3));
            }
         }

      }
      // Runs even when the reply failed or was empty, so a subs reply always moves on to the inapp
      // purchase query.
      if (this.isSubscription) {
         this.purchase.queryPurchases(false);
      }

   }

   /**
    * Purchase reply. On failure or no matching purchase, onNoPurchasesFound is posted before
    * details are fetched for this type. A match ends the chain, so an owned subscription skips the
    * inapp check.
    */
   public void b(BillingResult billingResult, List purchases) {
      SubsInAppPurchase purchase = this.purchase;
      if (billingResult.a != 0 || !purchase.processPurchases(purchases)) {

         purchase.activity.runOnUiThread(new PurchaseCallbackTask(purchase, 1));

         if (purchase.billingClient == null) return;

         List<QueryProductDetailsParams.Product> productList;

         if (this.isSubscription) {
            // All three IDs are "subs", so the same-type check below passes.
            Object[] products = new Object[3];
            QueryProductDetailsParams.Product.Builder primaryBuilder = new QueryProductDetailsParams.Product.Builder();
            primaryBuilder.a = "133";
            primaryBuilder.b = "subs";
            products[0] = primaryBuilder.a();
            QueryProductDetailsParams.Product.Builder monthlyBuilder = new QueryProductDetailsParams.Product.Builder();
            monthlyBuilder.a = "blt_monthly_subs";
            monthlyBuilder.b = "subs";
            products[1] = monthlyBuilder.a();
            QueryProductDetailsParams.Product.Builder subsDetailBuilder = new QueryProductDetailsParams.Product.Builder();
            subsDetailBuilder.a = "blt_subs_detail";
            subsDetailBuilder.b = "subs";
            products[2] = subsDetailBuilder.a();
            UnmodifiableListIterator emptyIterator = ImmutableList.b;
            ObjectArrays.a(3, products);
            productList = ImmutableList.i(3, products);
         } else {
            QueryProductDetailsParams.Product.Builder lifetimeBuilder = new QueryProductDetailsParams.Product.Builder();
            lifetimeBuilder.a = "blt_lifetime_purchase";
            lifetimeBuilder.b = "inapp";
            productList = ImmutableList.t(lifetimeBuilder.a());
         }

         QueryProductDetailsParams.Builder builder = new QueryProductDetailsParams.Builder();
         QueryProductDetailsParams params;

         if (productList != null && !productList.isEmpty()) {
            HashSet<String> productTypeSet = new HashSet<>();

            for (QueryProductDetailsParams.Product product : productList) {
               // "play_pass_subs" products are left out of the single-type rule.
               if (!"play_pass_subs".equals(product.b)) {
                  productTypeSet.add(product.b);
               }
            }

            if (productTypeSet.size() > 1) {
               throw new IllegalArgumentException("All products should be of the same product type.");
            } else if ((builder.a = zzco.q(productList)) == null) {
               throw new IllegalArgumentException("Product list must be set to a non empty list.");
            } else {
               params = new QueryProductDetailsParams((QueryProductDetailsParams.Builder) builder);
               // A fresh listener with the same flag takes the details reply, which leads to the
               // next step.
               QueryResponseListener responseListener = new QueryResponseListener(purchase, this.isSubscription);
               purchase.billingClient.d(params, responseListener);
            }

         } else {
            throw new IllegalArgumentException("Product list cannot be empty.");
         }
      }
   }

}
