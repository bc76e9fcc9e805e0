/*
 * Checks the rules in SimulatedFlexionServerLogic by calling its static methods directly, with
 * in-memory stores and Calls callbacks and no dialog or service. The constructor makes IN_APP
 * supported and gives SUBSCRIPTION a BILLING_UNAVAILABLE error. JUnit builds a new instance for
 * each test method, so each test starts with an empty purchases store.
 */
package com.solsalor.sdk.test.billing;

import static com.solsalor.sdk.billing.BillingError.ResponseType.BILLING_UNAVAILABLE;
import static com.solsalor.sdk.billing.BillingError.ResponseType.ITEM_ALREADY_OWNED;
import static com.solsalor.sdk.billing.BillingError.ResponseType.ITEM_UNAVAILABLE;
import static com.solsalor.sdk.billing.BillingError.ResponseType.REQUEST_FAILED;
import static com.solsalor.sdk.billing.ItemType.IN_APP;
import static com.solsalor.sdk.billing.ItemType.SUBSCRIPTION;
import static com.solsalor.sdk.test.billing.Calls.list;
import static com.solsalor.sdk.test.billing.Calls.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.billing.AbsResponses.IsBillingSupportedResponses;
import com.solsalor.sdk.test.billing.AbsResponses.OnQueryItemFilterResponses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that every call rests on, with in-memory stores and callbacks called directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatedFlexionServerLogicTest {

	private final IsBillingSupportedResponses supported = new IsBillingSupportedResponses();
	private final SimulatedPurchasesDataRemote purchases = new SimulatedPurchasesDataRemote(null);
	private final Item gold = new SimulatedItem("gold", IN_APP);

	public SimulatedFlexionServerLogicTest() {
		supported.setOkResponse(IN_APP);
		supported.setErrorResponse(SUBSCRIPTION, new TestBillingErrorImpl(BILLING_UNAVAILABLE, "no subscriptions"));
	}

	@Test
	public void aStoredPurchaseBlocksANewOneUnlessItWasCanceled() {
		purchases.add(new SimulatedPurchase(IN_APP, "o", "gold", PurchaseState.PENDING, "", "t1"));
		// A pending purchase of the item blocks a new one with ITEM_UNAVAILABLE.
		assertEquals(ITEM_UNAVAILABLE, buy(gold).error());

		purchases.add(new SimulatedPurchase(IN_APP, "o", "gold", PurchaseState.PURCHASED, "", "t1"));
		// A purchased one blocks it with ITEM_ALREADY_OWNED.
		assertEquals(ITEM_ALREADY_OWNED, buy(gold).error());

		purchases.add(new SimulatedPurchase(IN_APP, "o", "gold", PurchaseState.CANCELED, "", "t1"));
		// A canceled one lets the purchase through with a new token, and the item is then stored
		// as PURCHASED.
		assertNotEquals("t1", buy(gold).value().getToken());
		assertEquals(PurchaseState.PURCHASED, purchases.get(IN_APP, "gold").getState());
	}

	@Test
	public void anUnsupportedTypeIsReportedBeforeOwnership() {
		Item vip = new SimulatedItem("vip", SUBSCRIPTION);
		purchases.add(new SimulatedPurchase(SUBSCRIPTION, "o", "vip", PurchaseState.PURCHASED, "", "t2"));
		// The owned subscription would block the purchase, yet BILLING_UNAVAILABLE is reported, so
		// type support is checked first.
		assertEquals(BILLING_UNAVAILABLE, buy(vip).error());
	}

	@Test
	public void itemIdFiltersKeepKnownIdsAndMatchConditionsAsSets() {
		SimulatedItemsDataRemote items = new SimulatedItemsDataRemote(null);
		items.add(gold);
		items.add(new SimulatedItem("sword", IN_APP));
		OnQueryItemFilterResponses conditions = new OnQueryItemFilterResponses();
		// The condition matches the ids sword and gold.
		conditions.setErrorResponse(new OnQueryItemFilter(IN_APP, "sword", "gold"), new TestBillingErrorImpl(REQUEST_FAILED, "down"));

		// Unknown ids are dropped, leaving only gold.
		assertEquals(set("gold"), details(items, conditions, "gold", "unknown").value().keySet());
		// No ids asks for every item and so does not match the condition.
		assertEquals(set("gold", "sword"), details(items, conditions).value().keySet());
		// Order and duplicates are ignored: {gold, sword, gold} equals the condition's set, so its
		// REQUEST_FAILED error is returned.
		assertEquals(REQUEST_FAILED, details(items, conditions, "gold", "sword", "gold").error());
	}

	private Calls.Purchased buy(Item item) {
		Calls.Purchased purchased = new Calls.Purchased();
		// The callback is called directly; value() and error() still wait on its latch.
		SimulatedFlexionServerLogic.simulateSuccessfulPurchase(item, "", supported, purchases, purchased);
		return purchased;
	}

	private Calls.Items details(SimulatedItemsDataRemote items, OnQueryItemFilterResponses conditions, String... ids) {
		Calls.Items details = new Calls.Items();
		SimulatedFlexionServerLogic.simulateGetItemDetails(IN_APP, list(ids), conditions, supported, items, details);
		return details;
	}
}
