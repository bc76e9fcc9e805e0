/*
 * A local test billing server that answers billing requests from in-memory test data and
 * configured responses, with no real network. Each request method logs, blocks for a simulated
 * delay and then hands its arguments, the configured responses and the item or purchase store to
 * the static simulation logic, which reports through the caller's callback. The constructor builds
 * the database and the responses from one test-data load, and every later call shares them. The
 * pending-purchase helpers edit that same purchase store directly.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.List;

class SimulatedFlexionServerLocal implements IFlexionBillingServer {
	private final SimulatedDatabase simulatedDatabase;
	private final SimulatedResponses simulatedResponses;

	// Simulate a 500ms response time
	private static final long RESPONSE_DELAY = 500;

	/**
	 * BillingTestData.newInstance may return null; the log then prints "{empty}", and the same
	 * value still goes to both the database and the responses.
	 */
	public SimulatedFlexionServerLocal(Context context) {
		BillingTestData testData = BillingTestData.newInstance(context);

		log("*************************************************");
		log("*********** XML CONFIG START ******************");
		log(testData != null ? testData.toString() : "{empty}");
		log("*********** XML CONFIG END ********************");
		log("*************************************************");

		this.simulatedDatabase = new SimulatedDatabase(context, testData);
		this.simulatedResponses = new SimulatedResponses(testData);
	}

	public SimulatedDatabase getDatabase() {
		return simulatedDatabase;
	}

	public SimulatedResponses getResponses() {
		return simulatedResponses;
	}

	/**
	 * Blocks the calling thread for RESPONSE_DELAY milliseconds. The request methods call it, but
	 * the simulate* methods do not.
	 */
	private static void simulateNetworkDelay() {
		try {
			Thread.sleep(RESPONSE_DELAY);
		} catch (InterruptedException e) {
			// Catching the exception clears the thread's interrupt flag, so it is set again before
			// returning early without the full delay.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void isBillingSupported(final ItemType itemType,
	        final OnQueryBillingSupportedCallback callback) throws BillingException {
		log("isBillingSupported(" + itemType + ", " + callback + ")");

		simulateNetworkDelay();

		// If the response configured for this item type is not OK, its error goes to onError;
		// otherwise onSuccess receives the item type.
		SimulatedFlexionServerLogic.simulateIsBillingSupported(itemType,
		        simulatedResponses.onQueryBillingSupportedResponses, callback);
	}

	@Override
	public void getPurchases(final ItemType itemType, final List<String> itemIds,
	        final OnQueryGetPurchasesFinishedCallback callback) throws BillingException {
		log("getPurchases(" + itemType + ", " + itemIds + ", " + callback + ")");

		simulateNetworkDelay();

		// The configured getPurchases response is checked first, then the billing-supported
		// response for the type. A null or empty itemIds returns every purchase of that type, and
		// PENDING purchases are removed before onSuccess.
		SimulatedFlexionServerLogic.simulateGetPurchases(itemType, itemIds,
		        simulatedResponses.onQueryPurchasedFinishedResponses,
		        simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.PURCHASES,
		        callback);
	}

	@Override
	public void getItemDetails(final ItemType itemType, final List<String> itemIds,
	        final OnQueryItemDetailsFinishedCallback callback) throws BillingException {
		log("getItemDetails(" + itemType + ", " + itemIds + ", " + callback + ")");

		simulateNetworkDelay();

		// Filters the same way as getPurchases, but over items, and nothing is removed after
		// filtering.
		SimulatedFlexionServerLogic.simulateGetItemDetails(itemType, itemIds,
		        simulatedResponses.onQueryItemDetailsFinishedResponses,
		        simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.ITEMS,
		        callback);
	}

	@Override
	public void consumePurchase(final String purchaseToken, final OnConsumeFinishedCallback callback)
	        throws BillingException {
		log("consumePurchase(" + purchaseToken + ", " + callback + ")");
		simulateNetworkDelay();
		// The configured response is looked up by token. If it passes, a stored purchase with that
		// token is consumed; an unknown token yields ITEM_NOT_OWNED.
		SimulatedFlexionServerLogic.simulateConsumePurchase(purchaseToken,
		        simulatedResponses.onConsumeFinishedResponses, simulatedDatabase.PURCHASES, callback);
	}

	@Override
	public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType,
	        String payload, OnPurchaseFinishedCallback callback) throws BillingException {
		simulateNetworkDelay();
		// A missing item is reported through the callback as ITEM_UNAVAILABLE rather than thrown,
		// and only a found item is logged.
		Item item = SimulatedFlexionServerLogic.getItem(itemId, itemType, simulatedDatabase.ITEMS);
		if (item != null) {
			log("launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId + ", "
			        + itemType + ", " + payload + ", " + callback + ")");
			// Passes this server along, so the purchase options UI works on this instance.
			SimulatedFlexionServerLogic.launchPurchaseFlow(this, activity, item, payload, callback);
		} else {
			SimulatedFlexionServerLogic.simulateBillingError(
			        BillingError.ResponseType.ITEM_UNAVAILABLE, "Item NOT FOUND {ItemId: "
			                + itemId + ", itemType: " + itemType + "}", callback);
		}
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public void simulateSuccessfulPurchase(Item item, String developerPayload,
	        OnPurchaseFinishedCallback callback) {
		log("simulateSuccessfulPurchase(" + item + ", " + developerPayload + ", " + callback + ")");
		// The logic fails if the type is unsupported. An existing PENDING purchase gives
		// ITEM_UNAVAILABLE and a PURCHASED one gives ITEM_ALREADY_OWNED. Otherwise a new purchase
		// is stored and a clone goes to onSuccess.
		SimulatedFlexionServerLogic.simulateSuccessfulPurchase(item, developerPayload,
		        simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.PURCHASES,
		        callback);
	}

	@Override
	public void simulatePendingPurchase(Item item, String developerPayload,
	        OnPurchaseFinishedCallback callback) {
		log("simulatePendingPurchase(" + item + ", " + developerPayload + ", " + callback + ")");
		// Follows the same checks as a successful purchase, but stores the purchase as PENDING and
		// calls onPending.
		SimulatedFlexionServerLogic.simulatePendingPurchase(item, developerPayload,
		        simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.PURCHASES,
		        callback);
	}

	@Override
	public void simulateBillingError(BillingError.ResponseType error, String errorMessage,
	        OnPurchaseFinishedCallback callback) {
		log("simulateBillingError(" + error + ", " + errorMessage + ", " + callback + ")");
		SimulatedFlexionServerLogic.simulateBillingError(error, errorMessage, callback);
	}

	private static void log(String message) {
		FSdkTestLog.debug("Simulated Server (Local): " + message);
	}

	/**
	 * True only when a purchase stored for this item's type and id is in the PENDING state.
	 */
	public boolean hasPendingPurchase(Item item) {
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		return (purchase != null && purchase.getState() == PurchaseState.PENDING);
	}

	public void pendingPurchaseToPurchased(Item item) {
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		if (purchase != null && purchase.getState() == PurchaseState.PENDING) {
			// The stored purchase is not changed in place. This builds a copy in PURCHASED state
			// that keeps the order id, time, payload and token.
			Purchase newPurchase = new SimulatedPurchase(purchase.getItemType(),
			        purchase.getOrderId(), purchase.getItemId(), purchase.getPurchaseTime(),
			        PurchaseState.PURCHASED, purchase.getDeveloperPayload(), purchase.getToken());
			// The old entry is removed by its token before the copy is added under that same
			// token.
			simulatedDatabase.PURCHASES.remove(purchase.getToken());
			simulatedDatabase.PURCHASES.add(newPurchase);
		}
	}

	public void pendingPurchaseToCanceled(Item item) {
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		if (purchase != null && purchase.getState() == PurchaseState.PENDING) {
			// Dropping the pending record means a later purchase of this item is no longer refused
			// as unavailable.
			simulatedDatabase.PURCHASES.remove(purchase.getToken());
		}
	}
}
