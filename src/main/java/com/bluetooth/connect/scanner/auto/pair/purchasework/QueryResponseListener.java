/*
 * Drives the billing query chain for SubsInAppPurchase, with isSubscription telling which product
 * type the current step covers. A purchases response that fails or holds no recognised purchase
 * reports no purchases on the UI thread, then requests product details of the same type through a
 * new listener with the same flag. A details response posts each recognised product to the UI
 * thread, and after a subscription step it starts the one-time purchase query. The order is subs
 * purchases, subs details, inapp purchases, inapp details, and the chain ends there.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class QueryResponseListener implements PurchasesResponseListener, ProductDetailsResponseListener {
   public final SubsInAppPurchase purchase;
   public final boolean isSubscription;

   public QueryResponseListener(SubsInAppPurchase purchase, boolean isSubscription) {
      this.purchase  = purchase;
      this.isSubscription  = isSubscription;
   }

   /**
    * Details are handled only when the list is non-empty and the code is 0 (OK), but the follow-on
    * one-time query below still runs in every case.
    */
   public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
      SubsInAppPurchase purchase  = this.purchase;

      if (list.size() > 0 && billingResult.getResponseCode() == 0) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            ProductDetails productDetails =  (ProductDetails) item;
            Activity activity = purchase.activity;

            // Each ID maps to one ProductCallbackTask mode: 133 to 0, blt_monthly_subs to 1,
            // blt_subs_detail to 2 and blt_lifetime_purchase to 3. Null entries and other IDs are
            // skipped.
            if (productDetails != null && ((ProductDetails) productDetails).getProductId().equals("133")) {
               activity.runOnUiThread( new ProductCallbackTask(purchase, productDetails, 0));
            } else if (productDetails != null && ((ProductDetails) productDetails).getProductId().equals("blt_monthly_subs")) {
               activity.runOnUiThread( new ProductCallbackTask(purchase, productDetails, 1));
            } else if (productDetails != null && ((ProductDetails) productDetails).getProductId().equals("blt_subs_detail")) {
               activity.runOnUiThread( new ProductCallbackTask(purchase, productDetails, 2));
            } else if (productDetails != null && ((ProductDetails) productDetails).getProductId().equals("blt_lifetime_purchase")) {
               activity.runOnUiThread(new ProductCallbackTask(purchase, productDetails, 3));
            }
         }

      }
      // Only a subscription step moves on. The one-time step carries false, so nothing more is
      // queried after the inapp details arrive.
      if (this.isSubscription) {
         this.purchase.queryPurchases(false);
      }

   }

   public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
      SubsInAppPurchase purchase = this.purchase;
      // Short-circuit evaluation runs processPurchases only when the code is 0. On a match, it
      // acknowledges or reports the purchase itself and returns true, which ends the chain at this
      // step.
      if (billingResult.getResponseCode() != 0 || !purchase.processPurchases(purchases)) {

         // This is posted before the details query. For a subscription step, the listener may hear
         // no purchases found and later already subscribed from the one-time check.
         purchase.activity.runOnUiThread(new PurchaseCallbackTask(purchase, 1));

         if (purchase.billingClient == null) return;

         List<QueryProductDetailsParams.Product> productList;

         if (this.isSubscription) {
            // All three IDs are "subs", one product type per query.
            Object[] products = new Object[3];
            QueryProductDetailsParams.Product.Builder primaryBuilder = QueryProductDetailsParams.Product.newBuilder();
            primaryBuilder.setProductId("133");
            primaryBuilder.setProductType("subs");
            products[0] = primaryBuilder.build();
            QueryProductDetailsParams.Product.Builder monthlyBuilder = QueryProductDetailsParams.Product.newBuilder();
            monthlyBuilder.setProductId("blt_monthly_subs");
            monthlyBuilder.setProductType("subs");
            products[1] = monthlyBuilder.build();
            QueryProductDetailsParams.Product.Builder subsDetailBuilder = QueryProductDetailsParams.Product.newBuilder();
            subsDetailBuilder.setProductId("blt_subs_detail");
            subsDetailBuilder.setProductType("subs");
            products[2] = subsDetailBuilder.build();
            productList = ImmutableList.of((QueryProductDetailsParams.Product) products[0],
                    (QueryProductDetailsParams.Product) products[1], (QueryProductDetailsParams.Product) products[2]);
         } else {
            // The one-time step asks only for the lifetime product, with type inapp, matching the
            // product type its purchase query used.
            QueryProductDetailsParams.Product.Builder lifetimeBuilder = QueryProductDetailsParams.Product.newBuilder();
            lifetimeBuilder.setProductId("blt_lifetime_purchase");
            lifetimeBuilder.setProductType("inapp");
            productList = ImmutableList.of(lifetimeBuilder.build());
         }

         QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
         QueryProductDetailsParams params;

         // The list above always has one or three entries, so this empty-list branch does not
         // throw for the lists built here.
         if (productList != null && !productList.isEmpty()) {
               params = builder.setProductList(productList).build();
               // A fresh listener with the same flag takes the details. After a subscription step,
               // it is this listener that starts the one-time purchase query.
               QueryResponseListener responseListener = new QueryResponseListener(purchase, this.isSubscription);
               purchase.billingClient.queryProductDetailsAsync(params, responseListener);

         } else {
            throw new IllegalArgumentException("Product list cannot be empty.");
         }
      }
   }

}
