/*
 * Robolectric tests for SimulatedFlexionServerRemote while the test-data billing service is
 * installed, covering item lookup and write-back, reading purchases, buying and consuming, pending
 * transitions, dispose and a missing service. Each test gets a fresh activity and server, and a
 * FlexionSdkTestBillingApi handle that reads and writes the data stored for this app directly. The
 * private helpers call Calls with IN_APP and the item "gold", so every test uses the same product.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.billing.BillingError.ResponseType.ERROR;
import static com.solsalor.sdk.billing.BillingError.ResponseType.REQUEST_FAILED;
import static com.solsalor.sdk.billing.ItemType.IN_APP;
import static com.solsalor.sdk.test.billing.Calls.list;
import static com.solsalor.sdk.test.billing.Calls.set;
import static com.solsalor.sdk.test.billing.Calls.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.solsalor.example.shop.ShopExample;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;
import com.solsalor.sdk.test.service.billing.ParcelableItem;
import com.solsalor.sdk.test.service.billing.ParcelablePurchase;
import com.solsalor.sdk.test.service.billing.TestDataBillingService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote test-data mode: the server the service picks for useRemoteTestDataService, with the
 * test-data app's stand-in installed.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatedFlexionServerRemoteTest {

	private Activity activity;
	private FlexionSdkTestBillingApi testDataApp;
	private String appId;
	private SimulatedFlexionServerRemote server;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The returned handle lets tests seed stored data and inspect what the server wrote,
		// bypassing the server itself.
		testDataApp = ShopExample.installTestDataApp(activity.getApplication());
		// The test-data app keys purchases and items by this package name, so every seed and read
		// below passes it.
		appId = activity.getPackageName();
		server = new SimulatedFlexionServerRemote(activity);
	}

	@Test
	public void itemDetailsFallBackToLocalItemsAndPlaceholdersAndAreWrittenBack() throws Exception {
		// "gold" resolves to its local title, while "unknown" matches nothing and gets the
		// placeholder title "unknown title".
		Map<String, Item> items = items("gold", "unknown");
		assertEquals("Bag of gold", items.get("gold").getTitle());
		assertEquals("unknown title", items.get("unknown").getTitle());
		// The write-back reaches the test-data app asynchronously, so the test polls until both
		// ids are stored.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return testDataApp.getItems(appId) != null && testDataApp.getItems(appId).size() == 2;
			}
		});

		// With no ids given, the server returns both items that the earlier lookup wrote back.
		assertEquals(set("gold", "unknown"), items().keySet());
	}

	@Test
	public void itemDetailsTakeTheTestDataAppsItemsBeforeLocalOnes() throws Exception {
		ParcelableItem gold = new ParcelableItem();
		gold.itemId = "gold";
		gold.typeStr = IN_APP.name();
		gold.title = "Gold from the test-data app";
		// The stored title differs from the local "Bag of gold", so the title returned shows which
		// source was used.
		testDataApp.setItems(appId, Arrays.asList(gold));
		assertEquals(gold.title, items("gold").get("gold").getTitle());

		// "sword" is not stored in the test-data app and falls back to the local "Sword", while
		// "gold" still comes from the stored copy.
		Map<String, Item> items = items("gold", "sword");
		assertEquals(gold.title, items.get("gold").getTitle());
		assertEquals("Sword", items.get("sword").getTitle());
	}

	@Test
	public void getPurchasesReadsTheTestDataAppLeavingPendingOut() throws Exception {
		// One stored purchase is PURCHASED and one is PENDING; only the purchased "sword" is
		// expected back.
		testDataApp.setPurchases(appId, Arrays.asList(
				parcelable("sword", PurchaseState.PURCHASED, "t1"), parcelable("gold", PurchaseState.PENDING, "t2")));
		assertEquals(set("sword"), purchases().keySet());
	}

	@Test
	public void purchaseAndConsumeUpdateTheTestDataApp() throws Exception {
		// Gold's details are fetched before buying, as in every buy test here.
		items("gold");
		Purchase purchase = buy("OK").value();
		// After a successful "OK" buy, the new token is the first stored purchase.
		assertEquals(purchase.getToken(), testDataApp.getPurchases(appId).get(0).token);

		Calls.Consumed consumed = new Calls.Consumed();
		// Consuming by token removes the purchase from the test-data app's stored list.
		server.consumePurchase(purchase.getToken(), consumed);
		assertEquals("onSuccess", consumed.outcome());
		assertTrue(testDataApp.getPurchases(appId).isEmpty());
	}

	@Test
	public void pendingToPurchasedLeavesOnePurchasedCopy() throws Exception {
		items("gold");
		assertEquals("onPending", buy("PENDING").outcome());
		// The caller sees ERROR, yet the stored pending purchase is still turned into a purchased
		// one, so the test waits for exactly one PURCHASED entry.
		assertEquals(ERROR, buy("PENDING_TO_PURCHASED").error());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<ParcelablePurchase> stored = testDataApp.getPurchases(appId);
				return stored.size() == 1 && stored.get(0).stateStr.equals("PURCHASED");
			}
		});
		assertEquals(set("gold"), purchases().keySet());
	}

	@Test
	public void pendingToCanceledRemovesThePurchase() throws Exception {
		items("gold");
		assertEquals("onPending", buy("PENDING").outcome());
		// The caller gets ERROR here too, and the stored pending purchase is expected to
		// disappear.
		assertEquals(ERROR, buy("PENDING_TO_CANCELED").error());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return testDataApp.getPurchases(appId).isEmpty();
			}
		});
	}

	@Test
	public void disposeReleasesTheConnection() throws Exception {
		// A call first, so the connection is bound before dispose releases it.
		purchases();
		server.dispose();
		assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections()
				.contains(RemoteBillingServiceConnection.getInstance(activity)));

		// The item write-back passes no callback; its timeout must not throw on the worker thread.
		final Throwable[] uncaught = new Throwable[1];
		// The previous default handler is kept and restored in finally, so a failure here cannot
		// change the handler for other tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				uncaught[0] = e;
			}
		});
		try {
			// A write-back with a null callback, started after dispose.
			new RemoteDataGateway(activity).setRemoteItemsData(new SimulatedItemsDataRemote(null), null);
			Calls.Purchases afterDispose = new Calls.Purchases();
			// After dispose, a purchase query fails with REQUEST_FAILED instead of reaching the
			// service.
			server.getPurchases(IN_APP, list(), afterDispose);
			assertEquals(REQUEST_FAILED, afterDispose.error());
			// The 500 ms pause gives the worker time to finish; any exception it threw would be in
			// uncaught[0].
			Thread.sleep(500);
			assertNull(uncaught[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void withoutTestDataAppCallsFail() {
		// With the service component removed, binding finds nothing, so the lookup ends in
		// REQUEST_FAILED.
		shadowOf(activity.getPackageManager()).removeService(new ComponentName(activity, TestDataBillingService.class));
		Calls.Items items = new Calls.Items();
		server.getItemDetails(IN_APP, list("gold"), items);
		assertEquals(REQUEST_FAILED, items.error());
	}

	private Map<String, Item> items(String... ids) {
		return Calls.items(server, IN_APP, ids);
	}

	private Map<String, Purchase> purchases() {
		return Calls.purchases(server);
	}

	private Calls.Purchased buy(String option) {
		return Calls.buy(server, activity, "gold", option);
	}

	/**
	 * Purchase time is the epoch (Date(0)) and the type is always IN_APP, so only id, state and
	 * token vary between seeded purchases.
	 */
	private static ParcelablePurchase parcelable(String itemId, PurchaseState state, String token) {
		ParcelablePurchase purchase = new ParcelablePurchase();
		purchase.typeStr = IN_APP.name();
		purchase.itemId = itemId;
		purchase.stateStr = state.name();
		purchase.token = token;
		purchase.purchaseTime = new Date(0);
		return purchase;
	}
}
