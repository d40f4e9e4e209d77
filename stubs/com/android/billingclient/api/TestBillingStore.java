// Part of the Play Billing stand-in: the store's catalogue and the user's owned products. It starts empty (unpaid)
// and only a test's own call fills it; the app never calls this class.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TestBillingStore {
    static final List<ProductDetails> PRODUCTS = new CopyOnWriteArrayList<>();
    static final List<Purchase> PURCHASES = new CopyOnWriteArrayList<>();

    private TestBillingStore() {
    }

    /** Puts a subscription on sale with one offer whose pricing phases have these prices, e.g. "Free", "$4.99". */
    public static void addSubscription(String productId, String... formattedPrices) {
        ProductDetails.SubscriptionOfferDetails offer =
                new ProductDetails.SubscriptionOfferDetails("offer-" + productId, Arrays.asList(formattedPrices));
        PRODUCTS.add(new ProductDetails(productId, "subs", Collections.singletonList(offer), null));
    }

    /** Puts a one-time product on sale at this price. */
    public static void addInAppProduct(String productId, String formattedPrice) {
        PRODUCTS.add(new ProductDetails(productId, "inapp", null,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice)));
    }

    /** Makes the user own a product of this type ("subs" or "inapp"), acknowledged or not. */
    public static void addPurchase(String productId, String productType, boolean acknowledged) {
        PURCHASES.add(new Purchase(productId, productType, "token-" + productId, acknowledged));
    }

    /** Empties the store again. */
    public static void clear() {
        PRODUCTS.clear();
        PURCHASES.clear();
    }
}
