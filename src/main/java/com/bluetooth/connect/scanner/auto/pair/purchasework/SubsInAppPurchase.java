package com.bluetooth.connect.scanner.auto.pair.purchasework;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.l;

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
import com.android.billingclient.api.zzce;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one BillingClient for one activity and reports owned products and product details to
 * SubsPurchaseListenerNew through tasks posted with runOnUiThread.
 */
public class SubsInAppPurchase implements PurchasesUpdatedListener {
   public final BillingClient billingClient;
   public final SubsPurchaseListenerNew listener;
   public final AppCompatActivity activity;

   public SubsInAppPurchase(AppCompatActivity activity, SubsPurchaseListenerNew listener) {
      this.activity = activity;
      this.listener = listener;
      BillingClient.Builder builder = new BillingClient.Builder(activity);
      PendingPurchasesParams pendingParams = new PendingPurchasesParams();
      builder.a = pendingParams;
      builder.c = this;
      this.billingClient = builder.a();
      // Connection starts only when b() returns false. Only a setup result whose a is 0 starts the
      // subscription check; other results are dropped with no retry.
      if (!this.billingClient.b()) {
         this.billingClient.f(new BillingClientStateListener() {
            public void a(BillingResult billingResult) {
               if (billingResult.a == 0) {
                  SubsInAppPurchase subsPurchase = SubsInAppPurchase.this;
                  subsPurchase.queryPurchases(true);

               }
            }
         });
      }
   }

   public final void acknowledgePurchase(Purchase purchase) {
      // optString never yields null here: a missing "token" falls back to "purchaseToken", and a
      // missing "purchaseToken" gives an empty string.
      String purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"));

      if (purchaseToken == null) {
         throw new IllegalArgumentException("Purchase token must be set");
      } else {
         AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
         params.a = purchaseToken;

         if (this.billingClient == null) return;

         this.billingClient.a(params, new l(this, 2));
      }
   }

   public final void notifyAlreadySubscribed() {
      this.activity.runOnUiThread(new PurchaseCallbackTask(this, 0));
   }

   /**
    * Updates whose result a is not 0 are ignored, and the listener hears nothing.
    */
   public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      if (billingResult.a == 0) {
         this.processPurchases(purchases);
      }

   }

   /**
    * The flag chooses "subs" or "inapp". The reply goes to a QueryResponseListener carrying the
    * same flag, which decides whether the inapp query follows.
    */
   public final void queryPurchases(boolean subscription) {
      if (this.billingClient == null) return;

      String productType = subscription ? "subs" : "inapp";
      QueryPurchasesParams.Builder builder = new QueryPurchasesParams.Builder();
      builder.a = productType;
      QueryPurchasesParams params = new QueryPurchasesParams(builder);
      QueryResponseListener responseListener = new QueryResponseListener(this, subscription);
      this.billingClient.e(params, responseListener);
   }


   /**
    * Handles only the first purchase whose b() is 1 and whose a() contains one of the four known
    * IDs, checked in the order below; later purchases are not looked at. Returns false for a null,
    * empty or unmatched list.
    */
   public final boolean processPurchases(List<Purchase> purchases) {
      if (purchases != null && purchases.size() > 0) {
         for (Purchase purchase : purchases) {
            if (purchase.b() == 1 && purchase.a().contains("133")) {
               // A missing "acknowledged" field defaults to true, so such a purchase is reported
               // as already subscribed instead of being acknowledged.
               boolean acknowledged = purchase.c.optBoolean("acknowledged", true);

               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }

            if (purchase.b() == 1 && purchase.a().contains("blt_monthly_subs")) {
               boolean acknowledged = purchase.c.optBoolean("acknowledged", true);

               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }

            if (purchase.b() == 1 && purchase.a().contains("blt_subs_detail")) {
               boolean acknowledged = purchase.c.optBoolean("acknowledged", true);

               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }

            if (purchase.b() == 1 && purchase.a().contains("blt_lifetime_purchase")) {
               boolean acknowledged = purchase.c.optBoolean("acknowledged", true);

               if (!acknowledged) {
                  this.acknowledgePurchase(purchase);
               } else {
                  this.notifyAlreadySubscribed();
               }

               return true;
            }
         }

      }

      return false;
   }

   /**
    * productDetails must not be null, since it is read before the builder's own null check. The
    * two branches differ only in how the offer token is chosen.
    */
   public final void launchPurchaseFlow(ProductDetails productDetails, boolean isSubscription) {
      if (this.billingClient == null) return;

      List<BillingFlowParams.ProductDetailsParams> productParams;

      if (isSubscription) {
         BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = new BillingFlowParams.ProductDetailsParams.Builder();
         productParamsBuilder.a = productDetails;

         if (productDetails.a() != null) {
            productDetails.a().getClass();
            String offerToken = productDetails.a().b;

            if (offerToken != null) {
               productParamsBuilder.b = offerToken;
            }
         }

         // The first entry of h replaces any token set above. h must be non-null and non-empty,
         // and an empty token throws IllegalArgumentException.
         String subscriptionOfferToken = ((ProductDetails.SubscriptionOfferDetails) productDetails.h.get(0)).a;

         if (TextUtils.isEmpty(subscriptionOfferToken)) {
            throw new IllegalArgumentException("offerToken can not be empty");
         }

         productParamsBuilder.b = subscriptionOfferToken;

         ProductDetails productDetails2 = productParamsBuilder.a;

         if (productDetails2 == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
         } else if (productDetails2.h != null && subscriptionOfferToken == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
         } else {
            productParams = ImmutableList.t(new BillingFlowParams.ProductDetailsParams(productParamsBuilder));
         }
      } else {
         BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = new BillingFlowParams.ProductDetailsParams.Builder();
         productParamsBuilder.a = productDetails;

         if (productDetails.a() != null) {
            productDetails.a().getClass();
            String offerToken = productDetails.a().b;

            if (offerToken != null) {
               productParamsBuilder.b = offerToken;
            }
         }

         ProductDetails productDetails2 = productParamsBuilder.a;

         if (productDetails2 == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
         } else if (productDetails2.h != null && productParamsBuilder.b == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
         } else {
            productParams = ImmutableList.t(new BillingFlowParams.ProductDetailsParams(productParamsBuilder));
         }
      }

      // Build the BillingFlowParams
      BillingFlowParams.Builder billingFlowBuilder = new BillingFlowParams.Builder();

      BillingFlowParams.SubscriptionUpdateParams.Builder subUpdateBuilder =
              new BillingFlowParams.SubscriptionUpdateParams.Builder();
      // Setting a to true is what lets the second check below pass, because no old purchase token
      // or external transaction ID is ever supplied.
      subUpdateBuilder.a = true;

      boolean productListEmpty = productParams.isEmpty();
      billingFlowBuilder.a = new ArrayList(productParams);

      if (productListEmpty) {
         throw new IllegalArgumentException("Details of the products must be provided.");
      }

      billingFlowBuilder.a.forEach(new zzce());

      // Build BillingFlowParams instance
      BillingFlowParams params = new BillingFlowParams();
      // True only when the first product's JSON carries a non-empty "packageName".
      params.a =
              (!productListEmpty) &&
                      (!((BillingFlowParams.ProductDetailsParams) billingFlowBuilder.a.get(0)).a.b_3.optString("packageName").isEmpty());

      // Both flags are always false since isEmpty(null) is true, so neither exception below can
      // fire while a stays true.
      boolean isOldSkuInfoProvided =
              !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);

      boolean isOldSkuTransactionProvided = !TextUtils.isEmpty(null);

      if (isOldSkuInfoProvided && isOldSkuTransactionProvided) {
         throw new IllegalArgumentException(
                 "Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
      } else if (!subUpdateBuilder.a && !isOldSkuInfoProvided && !isOldSkuTransactionProvided) {
         throw new IllegalArgumentException(
                 "Old SKU purchase information(token/id) or original external transaction id must be provided.");
      } else {
         BillingFlowParams.SubscriptionUpdateParams sub = new BillingFlowParams.SubscriptionUpdateParams();
         params.b = sub;
         params.d = new ArrayList();
         params.c =
                 (billingFlowBuilder.a != null)
                         ? zzco.q(billingFlowBuilder.a)
                         : zzco.s();

         this.billingClient.c(this.activity, params);
      }
   }


   public interface SubsPurchaseListenerNew {
      void onMonthlyProductDetails(ProductDetails product);

      void onPrimaryProductDetails(ProductDetails product);

      void onLifetimeProductDetails(ProductDetails product);

      void onSubsDetailLoaded(ProductDetails product);
      /**
       * Sent when a known product is owned and already acknowledged.
       */
      void onAlreadySubscribed();
      /**
       * Sent when a purchase query fails or finds no known product; along the subs-then-inapp
       * chain it can arrive twice.
       */
      void onNoPurchasesFound();
   }
}
