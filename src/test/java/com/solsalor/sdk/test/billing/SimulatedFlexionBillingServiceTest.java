/*
 * Runs each local billing call through SimulatedFlexionBillingService on a fresh activity, using
 * the test data the app's flexion.xml provides: five IN_APP items, two of them from a CSV import,
 * an owned sword purchase with token pt-sword, and configured errors for SUBSCRIPTION, shield and
 * pt-blocked. Purchase flows go through Calls: launch opens the dialog, tap picks an option and
 * outcome waits for the callback. A flow's effects persist in the app's files, so later calls in
 * the same test, and new data objects, see them.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.billing.BillingError.ResponseType.BILLING_UNAVAILABLE;
import static com.solsalor.sdk.billing.BillingError.ResponseType.DEVELOPER_ERROR;
import static com.solsalor.sdk.billing.BillingError.ResponseType.ERROR;
import static com.solsalor.sdk.billing.BillingError.ResponseType.ITEM_ALREADY_OWNED;
import static com.solsalor.sdk.billing.BillingError.ResponseType.ITEM_NOT_OWNED;
import static com.solsalor.sdk.billing.BillingError.ResponseType.ITEM_UNAVAILABLE;
import static com.solsalor.sdk.billing.BillingError.ResponseType.REQUEST_FAILED;
import static com.solsalor.sdk.billing.BillingError.ResponseType.SIM_ERROR;
import static com.solsalor.sdk.billing.ItemType.IN_APP;
import static com.solsalor.sdk.billing.ItemType.SUBSCRIPTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.solsalor.sdk.test.billing.Calls.list;
import static com.solsalor.sdk.test.billing.Calls.set;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The local jobs through the service as Flexion creates it, with the example app's flexion.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatedFlexionBillingServiceTest {

	private Activity activity;
	private SimulatedFlexionBillingService service;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built directly on the activity, not through the Flexion singleton, so each test gets its
		// own service.
		service = new SimulatedFlexionBillingService(activity);
	}

	@Test
	public void isBillingSupportedAnswersTheTypeOrItsConfiguredError() {
		Calls.Supported inApp = new Calls.Supported();
		service.isBillingSupported(IN_APP, inApp);
		assertEquals(IN_APP, inApp.value());

		Calls.Supported subscription = new Calls.Supported();
		service.isBillingSupported(SUBSCRIPTION, subscription);
		// SUBSCRIPTION answers its configured BILLING_UNAVAILABLE error instead of the type.
		assertEquals(BILLING_UNAVAILABLE, subscription.error());
	}

	@Test
	public void getItemDetailsFiltersByIdsAndAnswersConfiguredErrors() {
		assertEquals(set("gold", "sword", "shield", "gems", "potion"), items(IN_APP).keySet());
		// Unknown ids are dropped without an error.
		assertEquals(set("gold"), items(IN_APP, "gold", "unknown").keySet());

		Calls.Items shield = new Calls.Items();
		service.getItemDetails(IN_APP, list("shield"), shield);
		// Asking for shield alone hits its configured ITEM_UNAVAILABLE error.
		assertEquals(ITEM_UNAVAILABLE, shield.error());

		Calls.Items subscriptions = new Calls.Items();
		service.getItemDetails(SUBSCRIPTION, list(), subscriptions);
		assertEquals(BILLING_UNAVAILABLE, subscriptions.error());
	}

	@Test
	public void gpItemCsvImportAddsTheCsvProductsAsInAppItems() {
		Map<String, Item> items = items(IN_APP, "gems", "potion");
		Item gems = items.get("gems");
		assertEquals(IN_APP, gems.getType());
		assertEquals("Gem pack", gems.getTitle());
		assertEquals("50 gems, sparkling", gems.getDescription());
		// The CSV price comes out formatted, as "1.99".
		assertEquals("1.99", gems.getPrice());
		assertEquals("Potion", items.get("potion").getTitle());
	}

	@Test
	public void getPurchasesListsOwnedPurchasesWithoutPendingOnes() {
		assertEquals(set("sword"), purchases().keySet());
		assertEquals("pt-sword", purchases().get("sword").getToken());

		assertEquals("onPending", buy("gold", "PENDING").outcome());
		// The pending gold purchase is not listed.
		assertEquals(set("sword"), purchases().keySet());

		Calls.Purchases shield = new Calls.Purchases();
		service.getPurchases(IN_APP, list("shield"), shield);
		// Filtering on shield hits its configured REQUEST_FAILED error.
		assertEquals(REQUEST_FAILED, shield.error());
	}

	@Test
	public void consumePurchaseRemovesThePurchase() {
		assertEquals("onSuccess", consume("pt-sword").outcome());
		assertTrue(purchases().isEmpty());
		// Consuming the same token again finds nothing owned.
		assertEquals(ITEM_NOT_OWNED, consume("pt-sword").error());
		// pt-blocked has a configured DEVELOPER_ERROR.
		assertEquals(DEVELOPER_ERROR, consume("pt-blocked").error());
	}

	@Test
	public void purchaseFlowOkStoresThePurchase() {
		Purchase purchase = buy("gold", "OK").value();
		assertEquals(PurchaseState.PURCHASED, purchase.getState());
		assertEquals("payload", purchase.getDeveloperPayload());
		assertEquals(purchase.getToken(), purchases().get("gold").getToken());
		// A second OK for gold is refused while the first purchase is stored.
		assertEquals(ITEM_ALREADY_OWNED, buy("gold", "OK").error());
	}

	@Test
	public void pendingPurchaseOffersOnlyTheTransitions() {
		assertEquals("onPending", buy("gold", "PENDING").outcome());

		Calls.Purchased again = launch("gold");
		String page = shadowOf(Calls.page()).getLastLoadData().data;
		// While gold is pending, the page offers only the two transitions, not OK.
		assertTrue(page.contains("action://PENDING_TO_PURCHASED") && page.contains("action://PENDING_TO_CANCELED"));
		assertFalse(page.contains("action://OK"));
		Calls.tap("OK");
		// Tapping OK anyway ends the new flow with ITEM_UNAVAILABLE.
		assertEquals(ITEM_UNAVAILABLE, again.error());

		// The transition ends the new flow with ERROR, yet it moves the stored pending purchase to
		// PURCHASED.
		assertEquals(ERROR, buy("gold", "PENDING_TO_PURCHASED").error());
		assertEquals(PurchaseState.PURCHASED, purchases().get("gold").getState());
	}

	@Test
	public void pendingToCanceledFreesTheItem() {
		final Purchase pending = buy("gold", "PENDING").value();
		assertEquals(PurchaseState.PENDING, pending.getState());
		assertEquals(ERROR, buy("gold", "PENDING_TO_CANCELED").error());
		// The store changes after the answer, so a fresh data object is polled until the canceled
		// token is gone; only then can gold be bought again.
		Calls.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new SimulatedPurchasesData(activity).get(pending.getToken()) == null;
			}
		});
		assertEquals("onSuccess", buy("gold", "OK").outcome());
	}

	@Test
	public void cancelBackKeyAndErrorOptionsEndTheFlow() {
		assertEquals("onUserCanceled", buy("gold", "CANCEL").outcome());
		assertEquals(SIM_ERROR, buy("gold", "SIM_ERROR").error());

		Calls.Purchased back = launch("gold");
		Calls.page();
		((PurchaseOptionsDialog) ShadowDialog.getLatestDialog()).onBackPressed();
		assertEquals("onUserCanceled", back.outcome());
		assertEquals(set("sword"), purchases().keySet());
	}

	@Test
	public void unknownItemIsUnavailableWithoutDialog() {
		Calls.Purchased unknown = launch("unknown");
		assertEquals(ITEM_UNAVAILABLE, unknown.error());
		// An unknown item is refused before any dialog is created.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void configurationChangeRebuildsTheDialogAroundTheSameWebView() {
		Calls.Purchased flow = launch("gold");
		PurchaseOptionsWebView page = Calls.page();
		PurchaseOptionsDialog before = (PurchaseOptionsDialog) ShadowDialog.getLatestDialog();

		// The dialog is rebuilt: the old one is dismissed, the same WebView is shown in a new one,
		// and a tap there still ends the original flow.
		page.dispatchConfigurationChanged(new Configuration());

		assertSame(page, Calls.page());
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertFalse(before.isShowing());
		Calls.tap("OK");
		assertEquals("onSuccess", flow.outcome());
	}

	@Test
	public void localDataPersistsInTheAppFiles() throws Exception {
		final Purchase purchase = buy("gold", "OK").value();
		// Waits until the purchase reaches the files and reads back as PURCHASED.
		Calls.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Purchase stored = new SimulatedPurchasesData(activity).get(purchase.getToken());
				return stored != null && stored.getState() == PurchaseState.PURCHASED;
			}
		});
		assertEquals("Bag of gold", new SimulatedItemsData(activity).get(IN_APP, "gold").getTitle());

		// Open descriptors are counted before and after 20 writes; one leaked descriptor per write
		// would add 20, over the limit of 10.
		int openFiles = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			Utils.persistObject(activity, "fd-check", "written " + i);
		}
		// The last write wins: the object holds the 19th value.
		assertEquals("written 19", Utils.readObject(activity, "fd-check"));
		assertTrue(new File("/proc/self/fd").list().length - openFiles < 10);
	}

	private Map<String, Item> items(ItemType type, String... ids) {
		return Calls.items(service, type, ids);
	}

	private Map<String, Purchase> purchases() {
		return Calls.purchases(service);
	}

	private Calls.Purchased launch(String itemId) {
		return Calls.launch(service, activity, itemId);
	}

	private Calls.Purchased buy(String itemId, String option) {
		return Calls.buy(service, activity, itemId, option);
	}

	private Calls.Consumed consume(String token) {
		Calls.Consumed consumed = new Calls.Consumed();
		service.consumePurchase(token, consumed);
		return consumed;
	}
}
