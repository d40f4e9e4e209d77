/*
 * Wraps a Play Billing client for one activity and reports purchase state and product details
 * through SubsPurchaseListenerNew. Every listener call is posted on the activity's UI thread.
 * Construction builds the client with pending one-time purchases enabled and registers this object
 * for purchase updates. Once setup returns code 0, the query chain starts with subscriptions. A
 * recognised purchase, from a query or an update, is acknowledged if needed and then reported as
 * already subscribed. launchPurchaseFlow starts a purchase for details the listener received, and
 * its result comes back through onPurchasesUpdated and processPurchases.
 */
package com.bluetooth.connect.scanner.auto.pair.purchasework;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class SubsInAppPurchase implements PurchasesUpdatedListener {
   /**
    * Built once in the constructor and read by each QueryResponseListener to chain the next query.
    */
   public final BillingClient billingClient;
   /**
    * Receives every result, but only through PurchaseCallbackTask and ProductCallbackTask posted
    * on the UI thread.
    */
   public final SubsPurchaseListenerNew listener;
   /**
    * Serves as the client's context, the thread for callbacks and the host that launchBillingFlow
    * needs.
    */
   public final AppCompatActivity activity;

   public SubsInAppPurchase(AppCompatActivity activity, SubsPurchaseListenerNew listener) {
      this.activity = activity;
      this.listener = listener;
      BillingClient.Builder builder = BillingClient.newBuilder(activity);
      // Pending one-time purchases can then be delivered. Their state is PENDING, not PURCHASED,
      // so processPurchases neither acknowledges nor reports them.
      PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
      builder.enablePendingPurchases(pendingParams);
      // Registering this object routes purchase results, including those started by
      // launchPurchaseFlow, to onPurchasesUpdated.
      builder.setListener(this);
      this.billingClient = builder.build();
      // Connection starts only when isReady() returns false. Only a setup result whose code is 0 starts the
      // subscription check; other results are dropped with no retry.
      if (!this.billingClient.isReady()) {
         this.billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
               if (billingResult.getResponseCode() == 0) {
                  SubsInAppPurchase subsPurchase = SubsInAppPurchase.this;
                  // Passing true starts with subscriptions, and QueryResponseListener moves on to
                  // one-time products later.
                  subsPurchase.queryPurchases(true);

               }
            }

            // Nothing is done on disconnection, and since billingClient is final, the same client
            // stays in use.
            public void onBillingServiceDisconnected() {
            }
         });
      }
   }

   /**
    * A null token throws IllegalArgumentException before any billing call. Otherwise, only an
    * acknowledgement result of code 0 reports already subscribed, so a failed acknowledgement
    * leaves the listener with no callback.
    */
   public final void acknowledgePurchase(Purchase purchase) {
      String purchaseToken = purchase.getPurchaseToken();

      if (purchaseToken == null) {
         throw new IllegalArgumentException("Purchase token must be set");
      } else {
         AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

         if (this.billingClient == null) return;

         // An acknowledged purchase is reported like an owned one, so the app turns purchased.
         this.billingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() == 0) this.notifyAlreadySubscribed();
         });
      }
   }

   /**
    * Both the acknowledgement path and the already-acknowledged path report through here, always
    * on the UI thread.
    */
   public final void notifyAlreadySubscribed() {
      this.activity.runOnUiThread(new PurchaseCallbackTask(this, 0));
   }

   /**
    * Updates whose result code is not 0 are ignored, and the listener hears nothing.
    */
   public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      // The boolean result is dropped, so an update with no recognised purchase also produces no
      // callback.
      if (billingResult.getResponseCode() == 0) {
         this.processPurchases(purchases);
      }

   }

   /**
    * Starts an async purchase query for one product type, with the response going to a new
    * QueryResponseListener that carries the same flag. For example, true queries subs and, when
    * nothing matches, fetches the three subscription details and then calls this method with
    * false.
    */
   public final void queryPurchases(boolean subscription) {
      if (this.billingClient == null) return;

      String productType = subscription ? "subs" : "inapp";
      QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
      builder.setProductType(productType);
      QueryPurchasesParams params = builder.build();
      QueryResponseListener responseListener = new QueryResponseListener(this, subscription);
      this.billingClient.queryPurchasesAsync(params, responseListener);
   }


   /**
    * Handles only the first purchase whose state is PURCHASED and whose products contain one of the four known
    * IDs, checked in the order below; later purchases are not looked at. Returns false for a null,
    * empty or unmatched list.
    */
   public final boolean processPurchases(List<Purchase> purchases) {
      if (purchases != null && purchases.size() > 0) {
         for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains("133")) {
               boolean acknowledged = purchase.isAcknowledged();

               // True is returned at once, before an acknowledgement finishes, so the caller
               // treats the purchase as handled even if the acknowledgement later fails.
               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains("blt_monthly_subs")) {
               boolean acknowledged = purchase.isAcknowledged();

               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains("blt_subs_detail")) {
               boolean acknowledged = purchase.isAcknowledged();

               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains("blt_lifetime_purchase")) {
               boolean acknowledged = purchase.isAcknowledged();

               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }
         }

      }

      // A false result makes the query listener report no purchases and fetch product details for
      // that type.
      return false;
   }

   /**
    * Builds a one-product billing flow and launches it on the activity. isSubscription must match
    * the product: subscription details need an offer token, while one-time details whose
    * subscription offer list is non-null throw NullPointerException.
    */
   public final void launchPurchaseFlow(ProductDetails productDetails, boolean isSubscription) {
      if (this.billingClient == null) return;

      List<BillingFlowParams.ProductDetailsParams> productParams;

      if (isSubscription) {
         BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
         productParamsBuilder.setProductDetails(productDetails);

         // The first subscription offer gives the token. The offer list must be non-null and non-empty,
         // and an empty token throws IllegalArgumentException.
         String subscriptionOfferToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

         if (TextUtils.isEmpty(subscriptionOfferToken)) {
            throw new IllegalArgumentException("offerToken can not be empty");
         }

         productParamsBuilder.setOfferToken(subscriptionOfferToken);

         ProductDetails productDetails2 = productDetails;

         if (productDetails2 == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
         } else if (productDetails2.getSubscriptionOfferDetails() != null && subscriptionOfferToken == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
         } else {
            productParams = ImmutableList.of(productParamsBuilder.build());
         }
      } else {
         // One-time products need no offer token, so only the details are set.
         BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
         productParamsBuilder.setProductDetails(productDetails);

         ProductDetails productDetails2 = productDetails;

         if (productDetails2 == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
         } else if (productDetails2.getSubscriptionOfferDetails() != null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
         } else {
            productParams = ImmutableList.of(productParamsBuilder.build());
         }
      }

      // Build the BillingFlowParams
      BillingFlowParams.Builder billingFlowBuilder = BillingFlowParams.newBuilder();

      boolean productListEmpty = productParams.isEmpty();
      billingFlowBuilder.setProductDetailsParamsList(productParams);

      if (productListEmpty) {
         throw new IllegalArgumentException("Details of the products must be provided.");
      }

      // Build BillingFlowParams instance
      BillingFlowParams params = billingFlowBuilder.build();

      // Both flags are always false since isEmpty(null) is true, so the exception below cannot
      // fire.
      boolean isOldSkuInfoProvided =
              !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);

      boolean isOldSkuTransactionProvided = !TextUtils.isEmpty(null);

      if (isOldSkuInfoProvided && isOldSkuTransactionProvided) {
         throw new IllegalArgumentException(
                 "Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
      } else {
         // The purchase result is not returned here; it arrives later in onPurchasesUpdated.
         this.billingClient.launchBillingFlow(this.activity, params);
      }
   }


   /**
    * All methods run on the UI thread. A product-detail callback fires once for each details
    * response holding its ID. onNoPurchasesFound fires once per purchase step with no match, so it
    * fires twice in one chain when neither type has a recognised purchase.
    */
   public interface SubsPurchaseListenerNew {
      void onMonthlyProductDetails(ProductDetails product);

      void onPrimaryProductDetails(ProductDetails product);

      void onLifetimeProductDetails(ProductDetails product);

      void onSubsDetailLoaded(ProductDetails product);
      void onAlreadySubscribed();
      void onNoPurchasesFound();
   }
}
