// Test control for the Google Play Billing stand-in (not part of the real library). It is the
// whole "store": the products a test adds, whether a purchase gets paid, and the purchases that
// are owned and not yet consumed. BillingClient reads and changes it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class PlayStoreStandIn {

    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid = false;
    private static int counter = 0;

    public static synchronized void addProduct(String productId, String productType, long priceAmountMicros, String currencyCode) {
        products.add(new ProductDetails(productId, productType, priceAmountMicros, currencyCode));
    }

    /** false (the default): a billing flow ends with USER_CANCELED. */
    public static synchronized void setPurchasesPaid(boolean purchasesPaid) {
        paid = purchasesPaid;
    }

    /** A PURCHASED purchase that is already owned and not consumed; ids may be null. */
    public static synchronized Purchase addOwnedPurchase(String productId, String obfuscatedProfileId, String orderId) {
        counter++;
        Purchase purchase = new Purchase(productId, Purchase.PurchaseState.PURCHASED, null,
                obfuscatedProfileId, "stand-in-token-" + counter, orderId);
        owned.add(purchase);
        return purchase;
    }

    /** A copy of the purchases still owned (not consumed). */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        paid = false;
    }

    static synchronized List<ProductDetails> findProducts(List<QueryProductDetailsParams.Product> query) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : query) {
            for (ProductDetails details : products) {
                if (details.getProductId().equals(wanted.getProductId())
                        && details.getProductType().equals(wanted.getProductType())) {
                    found.add(details);
                }
            }
        }
        return found;
    }

    /** The new owned purchase when purchases are paid, else null. */
    static synchronized Purchase buy(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        if (!paid) {
            return null;
        }
        counter++;
        Purchase purchase = new Purchase(productId, Purchase.PurchaseState.PURCHASED, obfuscatedAccountId,
                obfuscatedProfileId, "stand-in-token-" + counter, "GPA." + counter);
        owned.add(purchase);
        return purchase;
    }

    /** Removes the owned purchase with this token; false when there is none. */
    static synchronized boolean consume(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                owned.remove(i);
                return true;
            }
        }
        return false;
    }
}
