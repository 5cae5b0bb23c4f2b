/*
 * Stand-in for Google Play Billing's client, which no registry here serves: only the members that
 * se.cyreno.common.iap.IAPShop calls, working in memory.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A store kept in memory that answers unpaid. No purchase exists and a billing flow buys nothing unless a test's
 * own call records one in {@link #purchases} or {@link #paidProducts}. Results arrive on the main
 * thread, as the real client delivers them.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** The user's purchases; only a test adds to them. */
    public static final List<Purchase> purchases = new ArrayList<>();
    /** Products that the next billing flow buys; only a test adds to them. */
    public static final Set<String> paidProducts = new HashSet<>();
    /** The answer to startConnection; a test may make the setup fail. */
    public static int setupResponseCode = BillingResponseCode.OK;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready = false;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = setupResponseCode == BillingResponseCode.OK;
        BillingResult result = new BillingResult(setupResponseCode, "setup");
        main.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult result(boolean ok) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        return new BillingResult(ok ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        BillingResult result = result(true);
        main.post(() -> responseListener.onProductDetailsResponse(result, details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(purchases);
        BillingResult result = result(true);
        main.post(() -> responseListener.onQueryPurchasesResponse(result, owned));
    }

    private Purchase find(String productId, String token) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId) || purchase.getPurchaseToken().equals(token)) return purchase;
        }
        return null;
    }

    /**
     * Buys a product that a test has paid for; any other flow ends cancelled, as the user pays
     * nothing. An owned product is not bought again.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!ready) return result(true);
        if (find(productId, null) != null) return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "owned");
        if (paidProducts.remove(productId)) {
            Purchase bought = new Purchase(productId, Purchase.PurchaseState.PURCHASED);
            purchases.add(bought);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), List.of(bought)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null));
        }
        return result(true);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(null, params.purchaseToken);
        purchases.remove(purchase);
        BillingResult result = result(purchase != null);
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(null, params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        BillingResult result = result(purchase != null);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }
}
