/*
 * Stand-in for Google Play Billing, which no registry here serves: only the members that
 * se.cyreno.common.iap.IAPShop calls, working in memory. See BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    private final int purchaseState;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged = false;

    public Purchase(String productId, int purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * The store signs nothing: no licence key exists here.
     */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(productId);
        return products;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(getProducts());
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
