package com.solsalor.sdk.test.billing;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless helpers behind the simulated server. Every error is delivered through callback.onError
 * rather than thrown, so each path calls exactly one callback method.
 */
class SimulatedFlexionServerLogic {

	/**
	 * Simulates the isBillingSupported flow.
	 * 
	 * @param itemType
	 * @param responses
	 * @param callback
	 */
	public static void simulateIsBillingSupported(final ItemType itemType,
	        final IResponses.IIsBillingSupportedResponses responses,
	        final OnQueryBillingSupportedCallback callback) {
		// Here we just fetch the user defined response
		final OutputResponse response = responses.getResponse(itemType);
		log("simulateIsBillingSupported(): USER DEFINED RESPONSE IN XML: " + response);

		// A user-defined error takes precedence; onSuccess runs only when no response is
		// configured for the type or the configured one is OK.
		if (!throwBillingErrorIfApplicable(response, callback)) {
			callback.onSuccess(itemType);
		}
	}

	/**
	 * Launches the test purchase flow.
	 * 
	 * @param server - the emulated server
	 * @param activity - Activity requesting the purchase
	 * @param item - the item to be purchased
	 * @param developerPayload - the developer payload
	 * @param callback - Callback to be invoked when the purchase flow finishes
	 */
	public static void launchPurchaseFlow(IFlexionBillingServer server,
	        final Activity activity, final Item item, final String developerPayload,
	        final OnPurchaseFinishedCallback callback) {

		final PurchaseOptionsUIManager uiManager =
		        new PurchaseOptionsUIManager(activity, server, item, developerPayload, callback);

		uiManager.triggerPurchase();
	}

	public static Item getItem(String itemId, ItemType itemType, IData.IItemsTestData allItems) {
		return allItems.get(itemType, itemId);
	}

	public static void simulateSuccessfulPurchase(Item item, String developerPayload,
	        IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
	        IData.IPurchasesTestData purchases, OnPurchaseFinishedCallback callback) {

		simulatePurchaseCompletion(PurchaseState.PURCHASED, item, developerPayload,
		        isBillingSupportedResponses, purchases, callback);
	}

	public static void simulatePendingPurchase(Item item, String developerPayload,
	        IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
	        IData.IPurchasesTestData purchases, OnPurchaseFinishedCallback callback) {

		simulatePurchaseCompletion(PurchaseState.PENDING, item, developerPayload,
		        isBillingSupportedResponses, purchases, callback);
	}

	/**
	 * Creates a valid Purchase and stores it in the server logic, than will calls correct callback
	 * depending on the state of the purchase.
	 * 
	 * @param purchaseCompletionState - what is a state that this purchase should be completed to
	 * @param item
	 * @param developerPayload
	 * @param isBillingSupportedResponses
	 * @param purchases
	 * @param callback
	 */
	private static void simulatePurchaseCompletion(PurchaseState purchaseCompletionState,
	        Item item, String developerPayload,
	        IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
	        IData.IPurchasesTestData purchases, OnPurchaseFinishedCallback callback) {

		// This check runs before any ownership check, so a type configured as unsupported reports
		// its own error even when the item is already owned or pending.
		if (throwItemNotSupportedErrorIfApplicable(item.getType(), isBillingSupportedResponses,
		        callback)) {
			return;
		}

		Purchase existingPurchase = purchases.get(item.getType(), item.getId());
		// A PENDING purchase blocks a new one with ITEM_UNAVAILABLE, and a PURCHASED one with
		// ITEM_ALREADY_OWNED. Any other stored state lets a new purchase replace it.
		if (existingPurchase != null && (PurchaseState.PURCHASED == existingPurchase.getState()
		        || PurchaseState.PENDING == existingPurchase.getState())) {
			if (PurchaseState.PENDING == existingPurchase.getState()) {
				simulateBillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, "Item " + item.getId()
				        + " is not available due to pending purchase", callback);
			} else {
				simulateBillingError(BillingError.ResponseType.ITEM_ALREADY_OWNED,
				        "Item " + item.getId() + " is already owned", callback);
			}
		} else {
			SimulatedPurchase newPurchase =
			        createValidPurchase(item, developerPayload, purchaseCompletionState);
			// The stored instance stays inside the test data and the callback receives a clone, so
			// changes made by the caller do not reach the simulated database.
			purchases.add(newPurchase);
			SimulatedPurchase newPurchaseClone = newPurchase.clone();

			if (purchaseCompletionState == PurchaseState.PENDING) {
				callback.onPending(newPurchaseClone);
			} else {
				callback.onSuccess(newPurchaseClone);
			}
		}
	}

	public static void simulateBillingError(BillingError.ResponseType error, String errorMessage,
	        FlexionBillingCallback callback) {

		callback.onError(new TestBillingErrorImpl(error, errorMessage));
	}

	public static void simulateConsumePurchase(final String purchaseToken,
	        final IResponses.IOnConsumePurchaseResponses onConsumeResponses,
	        final IData.IPurchasesTestData allPurchases,
	        final OnConsumeFinishedCallback callback) {

		// Fetch the user defined response to a consumePurchase() call based on purchaseToken
		final OutputResponse response = onConsumeResponses.getResponse(purchaseToken);
		log("simulateConsumePurchase(): USER DEFINED RESPONSE IN XML: " + response);

		// The configured response is looked up by token before the token is resolved, so an error
		// configured for a token is reported even if no such purchase exists.
		if (!throwBillingErrorIfApplicable(response, callback)) {
			// Now fetch the purchase that needs to be consumed with the token
			final Purchase purchaseToConsume = allPurchases.get(purchaseToken);

			// Here we check if the purchase exists in the simulated data
			if (purchaseToConsume != null) {
				allPurchases.consume(purchaseToConsume);
				callback.onSuccess();
			} else {
				simulateBillingError(BillingError.ResponseType.ITEM_NOT_OWNED, "Purchase " + purchaseToken
				        + " cannot be consumed because the item is not owned", callback);
			}
		}
	}

	public static void simulateGetPurchases(final ItemType itemType, List<String> itemIds,
	        final IResponses.IOnQueryItemFilterResponses getPurchasesResponses,
	        final IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
	        final IData.IPurchasesTestData allPurchases,
	        final OnQueryGetPurchasesFinishedCallback callback) {

		// Create the emulated filter with params of the request
		final OnQueryItemFilter filter = new OnQueryItemFilter(itemType, itemIds);

		// Fetch the user defined response defined in XML for your emulation
		final OutputResponse response = getPurchasesResponses.getResponse(filter);
		log("simulateGetPurchases(): USER DEFINED RESPONSE IN XML: " + response);

		// The per-request response is checked first and the billing-supported response second;
		// because of short-circuit evaluation at most one of them calls onError.
		if (!throwBillingErrorIfApplicable(response, callback)
		        && !throwItemNotSupportedErrorIfApplicable(itemType, isBillingSupportedResponses,
		                callback)) {

			log("All purchases: " + allPurchases);
			log("Using filter with itemids: " + itemIds);
			final Map<String, Purchase> filteredPurchases = getFilteredPurchases(allPurchases, filter);
			// This removes entries from the filtered map, which is always a fresh HashMap built by
			// filter, so the stored purchases themselves are left untouched.
			removePendingPurchases(filteredPurchases);
			// filteredPurchases can never be null here, so the null branch in this log line is
			// never taken.
			log("Filtered purchases: " + (filteredPurchases != null ? filteredPurchases.values() : null));

			// Everything went according to plan.
			callback.onSuccess(itemType, filteredPurchases);
		}
	}

	// Pending purchases are not reported by getPurchases
	private static void removePendingPurchases(Map<String, Purchase> purchasesMap) {
		// Entries are removed through the iterator; calling purchasesMap.remove inside the loop
		// would throw ConcurrentModificationException.
		for (Iterator<Map.Entry<String, Purchase>> it = purchasesMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Purchase> dbEntry = it.next();
			Purchase purchase = dbEntry.getValue();
			if (purchase.getState() == PurchaseState.PENDING) {
				it.remove();
			}
		}
	}

	public static void simulateGetItemDetails(final ItemType itemType, List<String> itemIds,
	        final IResponses.IOnQueryItemFilterResponses getItemsResponses,
	        final IResponses.IIsBillingSupportedResponses isBillingSupportedResponses,
	        final IData.IItemsTestData allItems,
	        final OnQueryItemDetailsFinishedCallback callback) {

		// Create the emulated filter with params of the request
		final OnQueryItemFilter filter = new OnQueryItemFilter(itemType, itemIds);

		// Fetch the user defined response defined in XML for your emulation
		final OutputResponse response = getItemsResponses.getResponse(filter);
		log("simulateGetItemDetails(): USER DEFINED RESPONSE IN XML: " + response);

		if (!throwBillingErrorIfApplicable(response, callback)
		        && !throwItemNotSupportedErrorIfApplicable(itemType, isBillingSupportedResponses,
		                callback)) {
			log("All items: " + allItems);
			log("Using filter with itemids: " + itemIds);
			final Map<String, Item> filteredItems = getFilteredItems(allItems, filter);
			log("Filtered items: " + (filteredItems != null ? filteredItems.values() : null));

			// Everything went according to plan.
			callback.onSuccess(itemType, filteredItems);
		}
	}

	public static Item getItem(IData.IItemsTestData allItems, ItemType type, String itemId) {
		return allItems.get(type, itemId);
	}

	private static Map<String, Item> getFilteredItems(
	        final IData.IItemsTestData allItems, OnQueryItemFilter filter) {

		final Map<String, Item> allItemsOfType = allItems.getAll(filter.type);
		return filter(allItemsOfType, filter.itemIds);
	}

	private static Map<String, Purchase> getFilteredPurchases(IData.IPurchasesTestData allPurchases,
	        OnQueryItemFilter filter) {

		final Map<String, Purchase> existingPurchases = allPurchases.getAll(filter.type);
		return filter(existingPurchases, filter.itemIds);
	}

	/**
	 * Always returns a new, non-null map. A null source gives an empty map, and a null or empty id
	 * set keeps every entry. Ids that are not in the source are skipped silently: for ids {a, x}
	 * over {a, b} the result is {a}.
	 */
	private static <T> Map<String, T> filter(Map<String, T> originalData, Set<String> filteredItemIds) {
		final Map<String, T> filtered = new HashMap<String, T>();

		if (originalData != null) {
			if (filteredItemIds != null && filteredItemIds.size() > 0) {
				for (final String itemId : filteredItemIds) {
					final T value = originalData.get(itemId);
					if (value != null) {
						filtered.put(itemId, value);
					}
				}
			} else {
				// No itemids specified, return all existing entries
				filtered.putAll(originalData);
			}
		}
		return filtered;
	}

	private static SimulatedPurchase createValidPurchase(Item item, String developerPayload,
	        PurchaseState state) {
		return SimulatedPurchase.create(item, developerPayload, state);
	}

	/**
	 * Unlike throwBillingErrorIfApplicable, this one requires a response to be configured for
	 * every item type, since a null response would fail on isOk().
	 */
	private static boolean throwItemNotSupportedErrorIfApplicable(final ItemType itemType,
	        final IResponses.IIsBillingSupportedResponses responses, FlexionBillingCallback callback) {

		final OutputResponse isBillingSupportedResponse = responses.getResponse(itemType);
		boolean itemNotSupported = !isBillingSupportedResponse.isOk();
		if (itemNotSupported) {
			// Report the error defined by the user
			callback.onError(isBillingSupportedResponse.getBillingError());
		}
		return itemNotSupported;
	}

	/**
	 * Returns true only when it has called onError; a null response means nothing was configured
	 * and counts as success.
	 */
	private static boolean throwBillingErrorIfApplicable(final OutputResponse response,
	        FlexionBillingCallback callback) {
		boolean errorThrown = false;

		// Report the error if the user defined one.
		// Use it to mimic server-side failure.
		if (response != null && !response.isOk()) {
			// Report the error defined by the user
			callback.onError(response.getBillingError());
			errorThrown = true;
		}

		return errorThrown;
	}

	private static void log(String msg) {
		FSdkTestLog.debug("SimulatedFlexionServerLogic: " + msg);
	}
}
