/*
 * Models the simulated billing scenario read from flexion.xml. It holds the item catalog, the
 * purchases that already exist, and the canned responses for isBillingSupported, getPurchases,
 * getItemDetails and consumePurchase. newInstance parses the asset through DescriptorXmlParser and
 * returns the data built from it. The add methods reject duplicate keys while the data is filled,
 * and checkIntegrity verifies that purchases and query filters refer only to defined items. The
 * getters return the live collections, not copies.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;
import android.content.res.AssetManager;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.test.billing.AbsResponses.IsBillingSupportedResponses;
import com.solsalor.sdk.test.billing.AbsResponses.OnConsumePurchaseResponses;
import com.solsalor.sdk.test.billing.AbsResponses.OnQueryItemFilterResponses;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is basically the Model representation of the data as described in the xml file. 
 */
class BillingTestData {

	private static final String FLEXION_XML = "flexion.xml";
	
	/**
	 * Only stored here and reported by toString; it tells whether test data comes from the
	 * separate test data app or from local storage.
	 */
	private final boolean useRemoteTestDataService;
	
	/**
	 * Keyed by type first and then by id, so the same id may appear under two different types.
	 */
	private final Map<ItemType/*type*/, Map<String/*itemId*/, Item>> items 					= new HashMap<ItemType, Map<String,Item>>();
	private final Map<ItemType/*type*/, Map<String/*itemId*/, Purchase>> purchases 			= new HashMap<ItemType, Map<String,Purchase>>();
	private final IsBillingSupportedResponses billingSupportedResponses 					= new IsBillingSupportedResponses();
	/**
	 * ownedItems holds the getPurchases responses and itemDetails holds the getItemDetails
	 * responses; both are keyed by a filter of type and item ids.
	 */
	private final OnQueryItemFilterResponses ownedItems 									= new OnQueryItemFilterResponses();
	private final OnQueryItemFilterResponses itemDetails 									= new OnQueryItemFilterResponses();
	private final OnConsumePurchaseResponses consumeResponses								= new OnConsumePurchaseResponses();
	
	public BillingTestData(boolean useRemoteTestDataService) {
		this.useRemoteTestDataService = useRemoteTestDataService;
	}
	
	public boolean useRemoteTestDataService() {
		return this.useRemoteTestDataService;
	}
	
	public Map<ItemType, Map<String, Item>> getItems() {
		return items;
	}
	
	/**
	 * Stops at the first duplicate, and the items of the set that came before it stay added.
	 */
	public void addAllItems(Set<? extends Item> items) {
		for (Item item : items) {
			addItem(item);
		}
	}
	
	public void addItem(Item item) {

		ItemType type = item.getType();
		Map<String, Item> itemsForType = items.get(type);

		// The first item of a type can't be a duplicate, so the check runs only once the type's
		// map exists. Example: adding id "a" twice under one type throws on the second call, while
		// "a" under another type is accepted.
		if (itemsForType == null) {
			itemsForType = new HashMap<String, Item>();
			items.put(type, itemsForType);
		}
		else {
			Item itemExisting = itemsForType.get(item.getId());
			
			if (itemExisting != null) {
				throw new IllegalStateException("Cannot define multiple items with the same id and type! [id: " + item.getId() + ", type: " + item.getType());
			}
		}

		itemsForType.put(item.getId(), item);
	}

	public Map<ItemType, Map<String, Purchase>> getPurchases() {
		return purchases;
	}
	
	/**
	 * As with addAllItems, a duplicate aborts partway and keeps the purchases added before it.
	 */
	public void addPurchases(Set<? extends Purchase> purchases) {
		for (Purchase purchase : purchases) {
			addPurchase(purchase);
		}
	}
	
	public void addPurchase(Purchase purchase) {
		
		ItemType type = purchase.getItemType();
		Map<String, Purchase> purchasesForType = purchases.get(type);
		
		// add per type
		if (purchasesForType == null) {
			purchasesForType = new HashMap<String, Purchase>();
			purchases.put(type, purchasesForType);
		}
		else {
			// Purchases of one type are keyed by item id, so each item can have at most one
			// purchase per type.
			Purchase purchaseExisting = purchasesForType.get(purchase.getItemId());
			
			// check if the same item has been added twice
			if (purchaseExisting != null) {
				throw new IllegalStateException("Cannot define multiple purchases for the same item! [itemId: " + purchase.getItemId()+ "]");
			}
			else {
				// check if a same token has been added twice 
				for (Purchase existingPurchase : purchasesForType.values()) {
					if (purchase.getToken().equals(existingPurchase.getToken())) {
						throw new IllegalStateException("Cannot define multiple purchases with same token! [token: " + purchase.getToken() + "]");
					}
				}
			}
		}

		purchasesForType.put(purchase.getItemId(), purchase);
	}

	public IsBillingSupportedResponses getBillingSupportedResponses() {
		return billingSupportedResponses;
	}

	public void addBillingSupportedResponse(ItemType type, OutputResponse response) {
		
		// Each item type may have one response; a second definition throws instead of replacing
		// the first. The consume, getPurchases and getItemDetails add methods below apply the same
		// rule to their own keys.
		OutputResponse responseExisting = billingSupportedResponses.get(type);

		if (responseExisting != null) {
			throw new IllegalStateException("Cannot define multiple billing supported responses for the same item type! [type: " + type + "]");
		}
		else {
			billingSupportedResponses.put(type, response);
		}
	}
	
	public OnConsumePurchaseResponses getConsumeResponses() {
		return consumeResponses;
	}
	
	public void addConsumeResponses(String token, OutputResponse response) {
		
		OutputResponse responseExisting = consumeResponses.get(token);

		if (responseExisting != null) {
			throw new IllegalStateException("Cannot define multiple consume responses for the same token! [token: " + token + "]");
		}
		else {
			consumeResponses.put(token, response);
		}
	}

	public OnQueryItemFilterResponses getOwnedItems() {
		return ownedItems;
	}

	public void addOwnedItem(OnQueryItemFilter filter, OutputResponse response) {
		
		// Filters are matched as HashMap keys, so duplicates are found through OnQueryItemFilter's
		// equals and hashCode.
		OutputResponse responseExisting = ownedItems.get(filter);
		
		if (responseExisting != null) {
			throw new IllegalStateException("Cannot define multiple getPurchases responses with the same input condition :- " + filter);
		}
		else {
			ownedItems.put(filter, response);
		}
	}

	public OnQueryItemFilterResponses getItemDetails() {
		return itemDetails;
	}

	public void addItemDetails(OnQueryItemFilter filter, OutputResponse response) {
		
		OutputResponse responseExisting = itemDetails.get(filter);

		if (responseExisting != null) {
			throw new IllegalStateException("Cannot define multiple getItemDetails responses with the same condition :- " + filter);
		}
		else {
			itemDetails.put(filter, response);
		}
	}

	public void checkIntegrity() {
		
		// items cannot be accessed at all if there aren't any
		if (getItems().isEmpty()) {
			throw new IllegalStateException("No items defined in the items list! There must be atleast 1 item defined!");
		}

		// all purchased items must exist in the item list
		for (ItemType type : purchases.keySet()) {
			Set<String> itemIds = itemIdsOfType(type);
			Set<String> purchasedItemIds = purchases.get(type).keySet();

			for (String purchasedItemId : purchasedItemIds) {
				if (!itemIds.contains(purchasedItemId)) {
					throw new IllegalStateException("Purchases cannot reference non-existing items! :- " + purchases.get(type).get(purchasedItemId));
				}
			}
		}
		
		// all ownedItems filters must refer to existing items
		checkConditionIntegrity(ownedItems.keySet(), "getPurchases");
		
		// all itemDetails filters must refer to existing items
		checkConditionIntegrity(itemDetails.keySet(), "getItemDetails");	
	}

	/**
	 * Each id in a filter must exist among the items of the filter's own type; a filter that lists
	 * no ids passes.
	 */
	private void checkConditionIntegrity(Set<OnQueryItemFilter> keySet, String messagePrefix) {
		
		for (OnQueryItemFilter filter : keySet) {

			Set<String> itemIds = itemIdsOfType(filter.type);

			for (String itemIdToFilter : filter.itemIds) {
				if (!itemIds.contains(itemIdToFilter)) {
					throw new IllegalStateException(messagePrefix + " condition contains reference to a non-existing item! :- " + filter);
				}
			}
		}
	}

	// ids of the items defined for the type, empty if the type has no items
	private Set<String> itemIdsOfType(ItemType type) {
		// Returning an empty set keeps the contains checks uniform, so every id that refers to a
		// type with no items is reported as missing.
		Map<String, Item> itemsForType = items.get(type);
		if (itemsForType == null) {
			return Collections.<String>emptySet();
		}
		return itemsForType.keySet();
	}

	/**
	 * Parses the test data from the flexion.xml file in the assets dir.
	 * 
	 * @param context
	 * @return the billing test data described in the xml file
	 */
	public static BillingTestData newInstance(Context context) {
		try {
			final AssetManager assets  				= context.getAssets();
			DescriptorXmlParser parser 				= new DescriptorXmlParser(assets);
			// Any exception here, including a missing asset or a parse failure, is rewrapped with
			// a hint that flexion.xml must be in the assets directory.
			FlexionDescriptor descriptor  			= parser.parseXml(assets.open(FLEXION_XML));
			return descriptor.getBillingData().getBillingTestData();
		} catch (Exception e) {
			throw new IllegalStateException("Could not parse xml file: \"" + FLEXION_XML + "\"... is it missing in assets dir?? This file is required at runtime for FlexionSDK (TEST mode)!", e);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		
		output.append("XML FILE: " + FLEXION_XML);
		
		if (useRemoteTestDataService) {
			output.append("\nNeeds to connect to Remote Flexion Test Data app. Ensure that the Test Data app is installed in the same device as this app.");
		}
		else {
			output.append("\nNeeds to use local storage for test data.");
		}
		
		output.append("\nALL ITEMS:");

		if (items != null) {
			for (Map<String, Item> itemGroup : items.values()) {
				for (Item item : itemGroup.values()) {
					output.append("\n" + item);
				}
			}
		}

		output.append("\nALL EXISTING PURCHASES:");

		if (purchases != null) {
			for (Map<String, Purchase> purchaseGroup : purchases.values()) {
				for (Purchase purchase : purchaseGroup.values()) {
					output.append("\n" +  purchase);
				}
			}
		}
		
		// Each response map prints through AbsResponses.toString, one entry per line, or "{empty}"
		// when it has none.
		output.append("\nIS BILLING SUPPORTED RESPONSES:" + billingSupportedResponses);
		output.append("\nCONSUME PURCHASE RESPONSES:" + consumeResponses);
		output.append("\nGET ITEM DETAILS RESPONSES:" + itemDetails);
		output.append("\nGET PURCHASES RESPONSES:" + ownedItems);
			
		return output.toString();
	}
}
