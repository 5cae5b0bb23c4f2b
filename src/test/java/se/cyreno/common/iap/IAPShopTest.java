/*
 * Robolectric tests for IAPShop, run against a BillingClient whose static fields hold the owned
 * purchases, the products that will be paid for and the setup response code. Before each test
 * these are reset, together with EngineLog and a new MainActivity. After it is built, a shop
 * refreshes its products and reports each one to the engine as purchased, pending or expired.
 * connectedShop waits for the refresh and calls Engine.flush on the activity, so the callbacks
 * queued behind the refresh have run before assertions. The tests cover buying, acknowledging,
 * consuming, a failed setup, and destroy dropping callbacks still waiting for the GL thread.
 */
package se.cyreno.common.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import engine.Engine;
import engine.EngineLog;
import se.cyreno.common.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class IAPShopTest {

    /**
     * Engine handle passed to IAPShop; every shop callback checked here carries it first.
     */
    private static final long SHOP = 5;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        EngineLog.clear();
        BillingClient.purchases.clear();
        BillingClient.paidProducts.clear();
        // Setup succeeds by default; only the failed-setup test changes this code.
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private IAPShop connectedShop() {
        IAPShop shop = new IAPShop(SHOP, activity, new String[] { "gold", "silver", "bronze" });
        Engine.await("IAPShop.onItemsRefreshed");
        Engine.flush(activity);
        return shop;
    }

    private static List<Object> args(String name, int count) {
        return Arrays.asList(Engine.await(name, count).args);
    }

    @Test
    public void resumeConnectsRefreshesAndReportsPurchases() {
        Purchase gold = new Purchase("gold", Purchase.PurchaseState.PURCHASED);
        BillingClient.purchases.add(gold);
        BillingClient.purchases.add(new Purchase("silver", Purchase.PurchaseState.PENDING));
        connectedShop();

        List<String> ids = new ArrayList<>();
        // The refresh's second argument holds ProductDetails in the order the ids were given.
        for (Object item : (Object[]) Engine.await("IAPShop.onItemsRefreshed").args[1]) ids.add(((ProductDetails) item).getProductId());
        assertEquals(List.of("gold", "silver", "bronze"), ids);
        EngineLog.Call success = Engine.await("IAPShop.onPurchaseSuccess");
        // The purchase JSON arrives prefixed with "#". The last argument is true for this purchase
        // found at refresh, and false for the one bought in the next test.
        assertEquals(List.of(SHOP, "gold", "#" + gold.getOriginalJson(), gold.getPurchaseToken(), true), Arrays.asList(success.args));
        // Purchase results are delivered on the GL thread, not the test or main thread.
        assertTrue(success.thread.startsWith("GLThread"));
        assertEquals(List.of(SHOP, "silver"), args("IAPShop.onPurchasePending", 1));
        assertEquals(List.of(SHOP, "bronze"), args("IAPShop.onPurchaseExpired", 1));
        // A product that is not owned is reported expired exactly once.
        assertEquals(1, EngineLog.calls("IAPShop.onPurchaseExpired").size());
    }

    @Test
    public void buyingFailsUnpaidOrOwnedAndSucceedsWhenPaid() {
        BillingClient.purchases.add(new Purchase("gold", Purchase.PurchaseState.PURCHASED));
        IAPShop shop = connectedShop();

        shop.buy("silver");
        // An unpaid product fails with true, while buying the product already owned fails with
        // false.
        assertEquals(List.of(SHOP, "silver", true), args("IAPShop.onPurchaseFailed", 1));
        shop.buy("gold");
        assertEquals(List.of(SHOP, "gold", false), args("IAPShop.onPurchaseFailed", 2));

        BillingClient.paidProducts.add("bronze");
        // A separate String with the same text, so the bought product must be matched by equals
        // rather than by identity.
        shop.buy(new String("bronze"));
        EngineLog.Call bought = Engine.await("IAPShop.onPurchaseSuccess", 3);
        assertEquals(List.of(SHOP, "bronze", false), List.of(bought.args[0], bought.args[1], bought.args[4]));
        // a later error from the store is no longer laid on the product that was bought
        shop.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
        // The later error carries an empty product id instead of "bronze".
        assertEquals(List.of(SHOP, "", true), args("IAPShop.onPurchaseFailed", 3));
    }

    @Test
    public void consumeAndAcknowledgeReachTheStore() {
        Purchase gold = new Purchase("gold", Purchase.PurchaseState.PURCHASED);
        BillingClient.purchases.add(gold);
        IAPShop shop = connectedShop();

        shop.acknowledge(gold.getPurchaseToken());
        // Store results come back through the main looper, so it is idled before each check.
        ShadowLooper.idleMainLooper();
        assertTrue(gold.isAcknowledged());
        shop.consume(gold.getPurchaseToken());
        ShadowLooper.idleMainLooper();
        // Consuming removes the purchase from the store's list, while acknowledging only marks it.
        assertFalse(BillingClient.purchases.contains(gold));
    }

    @Test
    public void aFailedSetupReportsTheNonConsumablesExpired() {
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        new IAPShop(SHOP, activity, new String[] { "gold", "silver" });
        // With setup failing, each product given is reported expired, in order, and no refresh
        // happens.
        assertEquals(List.of(SHOP, "gold"), args("IAPShop.onPurchaseExpired", 1));
        assertEquals(List.of(SHOP, "silver"), args("IAPShop.onPurchaseExpired", 2));
        assertEquals(List.of(), EngineLog.calls("IAPShop.onItemsRefreshed"));
    }

    @Test
    public void destroySilencesCallbacksQueuedForTheEngine() throws InterruptedException {
        IAPShop shop = connectedShop();
        EngineLog.clear();
        CountDownLatch glHeld = new CountDownLatch(1);
        // Blocks the GL thread on a latch, so the callbacks from retrievePurchases queue behind
        // it.
        activity.runOnGLThread(() -> {
            try {
                glHeld.await();
            } catch (InterruptedException ignored) {
            }
        });
        shop.retrievePurchases();
        ShadowLooper.idleMainLooper();
        // destroy runs while those callbacks are still queued; releasing the latch and flushing
        // then shows that none of them reached the engine.
        shop.destroy();
        glHeld.countDown();
        Engine.flush(activity);
        assertEquals(List.of(), EngineLog.calls("IAPShop.onPurchaseExpired"));
        // Pausing and resuming after destroy must not throw.
        controller.pause().resume();
    }
}
