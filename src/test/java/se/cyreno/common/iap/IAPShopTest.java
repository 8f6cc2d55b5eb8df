/*
 * Robolectric tests for IAPShop against the billing client's Store, whose static hooks set owned
 * items and the next setup or purchase-flow response. The shop is created with id 77 and the items
 * coins and noads; Engine.consumables names coins as consumable, so only noads counts as a
 * non-consumable. Callbacks reach the engine as calls named IAPShop.*, each starting with 77; the
 * tests wait for them through Host, then let the main looper and GL thread run out before reading
 * them.
 */
package se.cyreno.common.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import se.cyreno.common.Host;
import se.cyreno.common.MainActivity;
import se.cyreno.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class IAPShopTest {

    private ActivityController<MainActivity> controller;
    private IAPShop shop;

    @Before
    public void start() {
        // Engine and Store keep static state, so both are reset before the activity is built.
        Engine.calls.clear();
        Engine.consumables.clear();
        Engine.consumables.add("coins");
        Store.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private void settle() {
        Host.settle(controller.get());
    }

    private void connect() {
        shop = new IAPShop(77, controller.get(), new String[]{"coins", "noads"});
        shop.connect();
        // Connecting is asynchronous: wait for the refresh, then let any follow-up calls run out.
        Host.await("IAPShop.onItemsRefreshed");
        settle();
    }

    private static List<Object> last(String name) {
        List<Engine.Call> calls = Engine.calls(name);
        return Arrays.asList(calls.get(calls.size() - 1).args);
    }

    @Test
    public void connectRefreshesItemsAndExpiresWhatIsNotOwned() {
        connect();
        // The refresh lists both items as SkuDetails, in the order given.
        assertEquals("[SkuDetails: {\"productId\":\"coins\",\"type\":\"inapp\"}, SkuDetails: {\"productId\":\"noads\",\"type\":\"inapp\"}]",
                Arrays.toString((Object[]) last("IAPShop.onItemsRefreshed").get(1)));
        // Any expiry is for noads; coins, a consumable, is never expired.
        for (Engine.Call expired : Engine.calls("IAPShop.onPurchaseExpired")) {
            assertEquals(Arrays.asList(77L, "noads"), Arrays.asList(expired.args));
        }
        assertEquals(0, Engine.calls("IAPShop.onPurchaseSuccess").size());
    }

    @Test
    public void anOwnedItemIsRestoredNotExpired() {
        Purchase owned = Store.own("noads");
        connect();
        // A restore reports id, item, signature and JSON joined by #, token, and true.
        assertEquals(Arrays.asList(77L, "noads", owned.getSignature() + "#" + owned.getOriginalJson(), owned.getPurchaseToken(), true),
                last("IAPShop.onPurchaseSuccess"));
        assertEquals(0, Engine.calls("IAPShop.onPurchaseExpired").size());

        // Consuming by token removes the item from the Store.
        shop.consume(owned.getPurchaseToken());
        settle();
        assertTrue(Store.owned().isEmpty());
        BillingClient client = ReflectionHelpers.getField(shop, "client");
        // destroy may be called twice; afterwards the client is not ready and a resume reports
        // nothing.
        shop.destroy();
        shop.destroy();
        assertFalse(client.isReady());
        Engine.calls.clear();
        controller.pause().resume();
        settle();
        assertTrue(Engine.calls.toString(), Engine.calls.stream().noneMatch(c -> c.name.startsWith("IAPShop.")));
    }

    @Test
    public void buyFailsUnpaidSucceedsPaidAndReportsACancel() {
        connect();
        // With no flow response set, a buy fails with false, not as a user cancel.
        shop.buy("coins");
        settle();
        assertEquals(Arrays.asList(77L, "coins", false), last("IAPShop.onPurchaseFailed"));

        Store.setNextFlowResponse(BillingClient.BillingResponse.OK);
        shop.buy("coins");
        settle();
        List<Object> success = last("IAPShop.onPurchaseSuccess");
        assertEquals(Arrays.asList(77L, "coins"), success.subList(0, 2));
        // A purchase made now carries false where a restore carries true.
        assertEquals(false, success.get(4));

        Store.setNextFlowResponse(BillingClient.BillingResponse.USER_CANCELED);
        shop.buy("coins");
        settle();
        // A user cancel fails with true.
        assertEquals(Arrays.asList(77L, "coins", true), last("IAPShop.onPurchaseFailed"));
    }

    @Test
    public void everyResumeQueriesOnceAgain() {
        connect();
        Engine.calls.clear();
        // Each resume queries again: exactly one refresh, and noads expires once more.
        controller.pause().resume();
        Host.await("IAPShop.onItemsRefreshed");
        settle();
        assertEquals(1, Engine.calls("IAPShop.onItemsRefreshed").size());
        assertEquals(Arrays.asList(77L, "noads"), last("IAPShop.onPurchaseExpired"));
    }

    @Test
    public void aFailedSetupExpiresTheNonConsumables() {
        // Construction alone starts the setup; when it fails, noads expires once and no item list
        // is refreshed.
        Store.setNextSetupResponse(BillingClient.BillingResponse.BILLING_UNAVAILABLE);
        shop = new IAPShop(77, controller.get(), new String[]{"coins", "noads"});
        settle();
        assertEquals(Arrays.asList(77L, "noads"), last("IAPShop.onPurchaseExpired"));
        assertEquals(1, Engine.calls("IAPShop.onPurchaseExpired").size());
        assertEquals(0, Engine.calls("IAPShop.onItemsRefreshed").size());
    }
}
