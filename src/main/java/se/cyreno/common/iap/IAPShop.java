/*
 * Connects a native engine to Google Play Billing for one-time products whose IDs are fixed at
 * construction. The BillingClient is built, and the shop registered as a lifecycle observer, on
 * the UI thread. On every resume it refreshes product details and re-queries purchases, connecting
 * first if needed. Product details are cached in shopItems for buy. Purchase outcomes (success,
 * pending, failed, expired) reach the engine through static native callbacks, mostly run on the GL
 * thread and skipped once destroy sets native_instance to 0. consume and acknowledge take the
 * purchase token given to onPurchaseSuccess.
 */
package se.cyreno.common.iap;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.cyreno.common.MainActivity;

// In-App purchases entry point
public class IAPShop implements PurchasesUpdatedListener, LifecycleObserver {

  private final String TAG = "IAPShop2Java";

  // The products the shop handles
  List<ProductDetails> shopItems;
  /**
   * Fixed-size list backed by the constructor's array; it sets the order of product queries.
   */
  List<String> producIds;
  private BillingClient client;
  private MainActivity activity;
  /**
   * Set after a successful setup or purchase query, cleared on disconnect and destroy; onResume
   * uses it to choose between refreshing and reconnecting.
   */
  private boolean connected = false;
  /**
   * Zero means the engine has detached; callbacks check it before calling native code.
   */
  private long native_instance = 0;
  /**
   * Product of the billing flow in progress; failures reported by onPurchasesUpdated name it, then
   * reset it to "".
   */
  private String ongoing;


  /**
   * client is created later on the UI thread, so it stays null until that Runnable has run.
   */
  IAPShop(long instance, MainActivity activity, String[] ids) {
    producIds = Arrays.asList(ids);
    native_instance = instance;
    this.activity = activity;

    activity.runOnUiThread(() -> {
      // Enabling pending purchases lets the store report PENDING states, which both purchase paths
      // forward as onPurchasePending.
      client = BillingClient.newBuilder(activity)
                            .enablePendingPurchases()
                            .setListener(this)
                            .build();

      // Observing the lifecycle makes onResume run on each resume, which starts the first
      // connection.
      activity.getLifecycle().addObserver(this);
    });
  }


  void connect() {
    // The success callback refreshes products first, then re-reads owned purchases.
    startServiceConnection(() -> {
      refresh();
      retrievePurchases();
    });
  }


  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  void onResume() {
    if (connected) {
      refresh();
      retrievePurchases();
    } else {
      connect();
    }
  }

  public void destroy() {
    Log.d(TAG, "Destroying the manager.");
    // BillingClient can only be used once; after endConnection() a new BillingClient must be
    // created, so the reference is dropped here.
    if (client != null && client.isReady()) {
      // BillingClient can only be used once.
      // After calling endConnection(), we must create a new BillingClient.
      client.endConnection();
      client = null;
    }
    connected = false;
    // Removed on the UI thread, as the constructor added it.
    final MainActivity owner = activity;
    // owner is captured because activity is nulled on the next line, before the Runnable runs.
    owner.runOnUiThread(() -> owner.getLifecycle().removeObserver(this));
    activity = null;
    native_instance = 0;
  }


  public void startServiceConnection(Runnable executeOnSuccess) {

    client.startConnection(new BillingClientStateListener() {

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        int response = billingResult.getResponseCode();
        Log.d(TAG, "Setup finished. Response code: " + response);
        // Setup can finish after destroy; returning here avoids touching the detached engine.
        if (activity == null) {
          return;
        }
        if (response == BillingClient.BillingResponseCode.OK) {
          connected = true;
          if (executeOnSuccess != null) {
            executeOnSuccess.run();
          }
        } else {
          // On setup failure, each non-consumable product is reported expired. Example: IDs [gold,
          // noads] with only noads non-consumable gives one onPurchaseExpired(noads).
          for (String id : producIds) {
            if (!isConsumable(native_instance, id)) {
              onPurchaseExpired(native_instance, id);
            }
          }
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // Only the flag is cleared; the next onResume reconnects.
        connected = false;
      }
    });
  }

  public void retrievePurchases() {
    if (activity == null || client == null) {
      return;
    }

    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                                      .setProductType(BillingClient.SkuType.INAPP)
                                                      .build();
    client.queryPurchasesAsync(params, (result, list) -> {
      if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        activity.runOnGLThread(() -> {
          if (native_instance == 0) return;
          // Starts from every product ID and removes each one found purchased or pending. Example:
          // IDs [a, b, c] with a PURCHASED and b PENDING leave c, which is reported expired if
          // non-consumable.
          Set<String> alreadyPurchased = new HashSet<>(producIds);
          for (Purchase purchase : list) {
            int state = purchase.getPurchaseState();
            if (state == Purchase.PurchaseState.PURCHASED) {
              // The receipt string is the signature and the original JSON joined by "#".
              String receipt = purchase.getSignature() + "#" + purchase.getOriginalJson();
              for (String id : purchase.getProducts()) {
                alreadyPurchased.remove(id);
                // Non-consumables are flagged permanent here, whereas onPurchasesUpdated always
                // passes false.
                boolean isPermanent = !isConsumable(native_instance, id);
                onPurchaseSuccess(native_instance,
                                  id,
                                  receipt,
                                  purchase.getPurchaseToken(),
                                  isPermanent);
              }
            } else if (state == Purchase.PurchaseState.PENDING) {
              for (String id : purchase.getProducts()) {
                alreadyPurchased.remove(id);
                onPurchasePending(native_instance, id);
              }
            }
          }
          for (String id : alreadyPurchased) {
            if (!isConsumable(native_instance, id)) {
              onPurchaseExpired(native_instance, id);
            }
          }
          connected = true;
        });
      }
    });
  }


  public void refresh() {
    if (client == null || activity == null) return;

    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
    for (String id : producIds) {
      products.add(
          QueryProductDetailsParams.Product.newBuilder()
                                           .setProductId(id)
                                           .setProductType(BillingClient.ProductType.INAPP)
                                           .build());
    }
    QueryProductDetailsParams queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
                                 .setProductList(products)
                                 .build();

    client.queryProductDetailsAsync(queryProductDetailsParams,
                                    (result, items) -> {
          // Process the result
          int code = result.getResponseCode();
          if (code == BillingClient.BillingResponseCode.OK) {
            // Stored even when the engine has detached, so getProductDetails still sees the latest
            // list.
            shopItems = items;
            if (native_instance == 0) return;
            onItemsRefreshed(native_instance, items.toArray());
          } else if (code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // A disconnected service triggers a reconnect, whose success callback runs refresh
            // again.
            connect();
          }
        });
  }


  /**
   * Linear search over the cached details; returns null when no product ID matches.
   */
  private ProductDetails getProductDetails(String sku) {
    for (ProductDetails p : shopItems) {
      if (p.getProductId().equals(sku)) return p;
    }
    return null;
  }


  /**
   * Relies on refresh having filled shopItems with this product's details.
   */
  public void buy(String sku) {
    List<BillingFlowParams.ProductDetailsParams> connect = new ArrayList<>();

    connect.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                      .setProductDetails(getProductDetails(sku))
                                                      .build());
    BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(connect)
                                                .build();
    // Recorded before launching, so cancellations and errors in onPurchasesUpdated can be
    // attributed to it.
    ongoing = sku;
    BillingResult responseCode = client.launchBillingFlow(activity, params);
    if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        // An owned item is re-queried so the engine gets a success for it, in addition to the
        // failure reported below.
        retrievePurchases();
      }
      activity.runOnGLThread(() -> onPurchaseFailed(native_instance, sku, false));
    }
  }


  public void consume(String purchaseToken) {
    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
    // The outcome is only logged; the engine is not told.
    client.consumeAsync(consumeParams, (billingResult, purchaseToken1) -> {
      Log.d(TAG, "onConsumeResponse: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage() + " - " + purchaseToken1);
    });
  }


  public void acknowledge(String purchaseToken) {
    AcknowledgePurchaseParams acknowledgePurchaseParams =
        AcknowledgePurchaseParams.newBuilder()
                                 .setPurchaseToken(purchaseToken)
                                 .build();
    client.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
      Log.d(TAG, "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage() + " - " + purchaseToken);
    });
  }


  @Override
  public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
    int code = billingResult.getResponseCode();
    // ITEM_ALREADY_OWNED is handled like OK, delivering whatever purchases the update carries.
    if (code == BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
      activity.runOnGLThread(() -> {
        if (native_instance == 0) return;
        for (Purchase purchase : purchases) {
          int state = purchase.getPurchaseState();
          if (state == Purchase.PurchaseState.PURCHASED) {
            String receipt = purchase.getSignature() + "#" + purchase.getOriginalJson();
            for (String id : purchase.getSkus()) {
              onPurchaseSuccess(native_instance, id, receipt, purchase.getPurchaseToken(), false);
              // ongoing is cleared only when the completed product is the one being bought.
              if (id.equals(ongoing)) ongoing = "";
            }
          } else if (state == Purchase.PurchaseState.PENDING) {
            for (String id : purchase.getSkus()) {
              onPurchasePending(native_instance, id);
            }
          }
        }
      });
    } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
      // Handle an error caused by a user cancelling the purchase flow.
      activity.runOnGLThread(() -> {
        if (native_instance == 0) return;
        // The true flag tells the engine the user cancelled, as opposed to an error.
        onPurchaseFailed(native_instance, ongoing, true);
        ongoing = "";
      });
    } else {
      activity.runOnGLThread(() -> {
        if (native_instance == 0) return;
        onPurchaseFailed(native_instance, ongoing, false);
        ongoing = "";
      });
    }
  }


  /**
   * Callbacks into the engine; isConsumable is the only one that returns a value, used to decide
   * expiry and permanence.
   */
  private native static void onItemsRefreshed(long instance, Object[] out);
  private native static boolean isConsumable(long instance, String sku);
  private native static void onPurchasePending(long instance, String sku);
  private native static void onPurchaseSuccess(long instance, String sku, String details, String purchaseToken, boolean permanent);
  private native static void onPurchaseFailed(long instance, String sku, boolean userCancelled);
  private native static void onPurchaseExpired(long instance, String sku);

}
