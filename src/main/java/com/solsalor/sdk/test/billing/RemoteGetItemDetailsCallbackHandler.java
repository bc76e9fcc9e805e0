package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the retrieval of items from the remote flexion test data service, with fall-back for item-details
 * which are not provided by the remote service.
 */
class RemoteGetItemDetailsCallbackHandler implements RemoteDataGateway.IRemoteItemsDataCallback {

	final List<String> originalItemIds;
	final ItemType itemType;
	final OnQueryItemDetailsFinishedCallback originalCallback;
	final SimulatedFlexionServerLocal localServer;
	final RemoteDataGateway remoteDataGateway;

	/**
	 * @param itemType                 item-type for query
	 * @param itemIds                  requested items for query
	 * @param callback                 original callback for requesting item-details
	 * @param localServer              used to lookup local item-details
	 * @param remoteDataGateway		   used to persist updated remote data.		
	 */
	public RemoteGetItemDetailsCallbackHandler(ItemType itemType,
	                                            List<String> itemIds,
	                                            OnQueryItemDetailsFinishedCallback callback,
	                                            SimulatedFlexionServerLocal localServer, 
	                                            RemoteDataGateway remoteDataGateway) {
		// A null item-id list is treated as empty, so later size checks and copies never see null.
		this.originalItemIds = itemIds == null ? new ArrayList<String>() : itemIds;
		this.itemType = itemType;
		this.originalCallback = callback;
		this.localServer = localServer;
		this.remoteDataGateway = remoteDataGateway;
	}

	@Override
	public void onSuccess(final SimulatedItemsDataRemote remoteItemsData) {
		final Map<String,Item> existingRemoteItems = remoteItemsData.getAll(itemType);
		// Starts from every requested id; the ids that exist remotely are taken out below, so only
		// the rest are fetched locally.
		final Set<String> itemIdsToBeFetchedLocally = new HashSet<String>(originalItemIds);
		if (existingRemoteItems != null && existingRemoteItems.size() > 0) {
			final Set<String> existingRemoteItemIds = existingRemoteItems.keySet();
            // Some of the items requested from the remote-service exist remotely:
			if(!Collections.disjoint(existingRemoteItemIds, originalItemIds)){
				itemIdsToBeFetchedLocally.addAll(originalItemIds);
				itemIdsToBeFetchedLocally.removeAll(existingRemoteItemIds);
			}
		}
		final SimulatedResponses simulatedResponses = localServer.getResponses();

		// Any id left in the set sends the whole request through the local server, and remote
		// items are merged in afterwards.
		if (itemIdsToBeFetchedLocally.size() > 0) {
			// Some of the items requested from the remote-service did not exist remotely, so get from local:
			OnQueryItemDetailsFinishedCallback localCallback = new OnUpdateFromLocalItemDetails(existingRemoteItems);
			// The set is copied into a new list, so the local call gets a list of distinct ids in
			// no fixed order.
			localServer.getItemDetails(itemType, new ArrayList<String>(itemIdsToBeFetchedLocally), localCallback);
		} else {
			// All items requested from the remote-service exist, so no need to cross-match items with local data:
			SimulatedFlexionServerLogic.simulateGetItemDetails(itemType,
					originalItemIds,
					simulatedResponses.onQueryItemDetailsFinishedResponses,
					simulatedResponses.onQueryBillingSupportedResponses,
					remoteItemsData,
					originalCallback);
		}
	}

	@Override
	public void onError(final Exception ex) {
		String errorStr = "Failed to get item details from remote flexion test data app";
		FSdkTestLog.error(errorStr, ex);
		originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
	}

	/**
	 * Merges remote items, local items and placeholders, writes the result back to the remote
	 * service, then answers the original query.
	 */
	private class OnUpdateFromLocalItemDetails implements OnQueryItemDetailsFinishedCallback {

		final Map<String, Item> existingRemoteItems;

		OnUpdateFromLocalItemDetails(Map<String,Item> existingRemoteItems) {
			// A null remote map becomes empty so the merge below can copy it without a null check.
			this.existingRemoteItems = existingRemoteItems == null ? new HashMap<String, Item>() : existingRemoteItems;
		}

		@Override
		public void onSuccess(final ItemType itemType, final Map<String, Item> localItemDetails) {
			final Map<String, Item> allItemDetails = new HashMap<String, Item>(existingRemoteItems);
			// Local details are put last, so they replace a remote item with the same id.
			allItemDetails.putAll(localItemDetails);

			// No need for localItemDetails to contain all the requested items..
			// some items may have been unable to have been fetched (i.e. not defined in local test data json file).
			final List<String> missingItemIds = new ArrayList<String>(originalItemIds);
			// For example, a request for [a, b, c] where only a is known remotely and b locally
			// leaves [c] here.
			missingItemIds.removeAll(allItemDetails.keySet());

			if (missingItemIds.size() > 0) {
				// Some of the requested items are still missing (i.e. not defined in local or remote test data json files)
				// So just add a fake placeholder item.
				final Map<String, Item> fakeItems = new HashMap<String,Item>();
				for (String missingItemId : missingItemIds) {
					final Item fakeItem = createFakeItem(missingItemId, itemType);
					fakeItems.put(missingItemId, fakeItem);
				}
				allItemDetails.putAll(fakeItems);
			}

			// The result is built fresh from the merged values, so any remote items of other types
			// are absent from it.
			final SimulatedItemsDataRemote remoteItemsToUpdate = new SimulatedItemsDataRemote(null);
			remoteItemsToUpdate.addAll(allItemDetails.values());

			// The write-back passes no callback, and the answer below is sent without waiting for
			// it to finish.
			remoteDataGateway.setRemoteItemsData(remoteItemsToUpdate, null);
			final SimulatedResponses simulatedResponses = localServer.getResponses();
			SimulatedFlexionServerLogic.simulateGetItemDetails(itemType,
					originalItemIds,
					simulatedResponses.onQueryItemDetailsFinishedResponses,
					simulatedResponses.onQueryBillingSupportedResponses,
					remoteItemsToUpdate,
					originalCallback);
		}

		@Override
		public void onError(BillingError error) {
			String errorStr = "Failed to get some item details from local storage";
			FSdkTestLog.error(errorStr);
			originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
		}
	}

	/**
	 * A placeholder item with a fixed GBP price and a title and description derived from the id,
	 * so every requested id gets details.
	 */
	private static Item createFakeItem(String itemId, ItemType itemType) {
		return new SimulatedItem(
				itemId,
				itemType,
				"£3.99",
				itemId + " title",
				itemId + " description",
				3990000L,
				"GBP");
	}
}
