/*
 * Holds items received from the remote test data app as ParcelableItem objects, converting them
 * into the inherited type-then-id map on construction and back into a flat list with
 * toParcelableItems. Local storage is never used: restore does nothing and persist only raises a
 * flag readable through needToPersist.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.test.service.billing.ParcelableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimulatedItemsDataRemote extends SimulatedItemsData {

	public SimulatedItemsDataRemote(List<ParcelableItem> parcelableItems) {
		// No Context is given because restore and persist are overridden below and never use
		// storage; the inherited map is then replaced with the converted list.
		super(null);
		data = convertToItems(parcelableItems);
	}

	@Override
	void restore() {//Prevent ever restoring from persistent storage
		//Do nothing
	}
	
	@Override
	void persist() {
		// Instead of writing storage, records that a persist was requested; nothing in this class
		// clears the flag.
		needToPersist = true;
	}
	
	/**
	 * volatile so a flag set on one thread is seen by another thread calling needToPersist.
	 */
	private volatile boolean needToPersist;
	public boolean needToPersist() {
		return needToPersist;
	}
	
	public List<ParcelableItem> toParcelableItems() {
		return convertToParcelable(data);
	}

	/**
	 * A null map gives null, not an empty list; list order follows HashMap iteration and so is
	 * unspecified.
	 */
	private static List<ParcelableItem> convertToParcelable(HashMap<ItemType, Map<String, Item>> data) {
		if(data != null) {
			List<ParcelableItem> parcelableItems = new ArrayList<ParcelableItem>();
			for (ItemType type : data.keySet()) {
				for (String itemId : data.get(type).keySet()) {
					Item item = data.get(type).get(itemId);
					parcelableItems.add(toParcelableItem(item));
				}
			}
			return parcelableItems;
		}
		return null;
	}

	/**
	 * A null list gives a null map. Entries sharing type and id collapse, the later replacing the
	 * earlier, e.g. two IN_APP items with id "gem" leave only the second.
	 */
	private static HashMap<ItemType, Map<String, Item>> convertToItems(List<ParcelableItem> parcelableItems) {
		if(parcelableItems != null) {
			HashMap<ItemType, Map<String, Item>> items = new HashMap<ItemType, Map<String, Item>>();		
			for (ParcelableItem parcelledPurchase : parcelableItems) {
				Item item = toItem(parcelledPurchase);

				if(!items.containsKey(item.getType())) {
					items.put(item.getType(), new HashMap<String, Item>());
				}
				items.get(item.getType()).put(item.getId(), item);
			}
			return items;
		}
		return null;
	}

	private static ParcelableItem toParcelableItem(Item item) {
		ParcelableItem parcelableItem = new ParcelableItem();
		parcelableItem.itemId = item.getId();
		parcelableItem.typeStr = item.getType().toString();
		parcelableItem.price = item.getPrice();
		parcelableItem.title = item.getTitle();
		parcelableItem.description = item.getDescription();
		parcelableItem.priceAmountMicros = item.getPriceAmountMicros();
		parcelableItem.priceCurrencyCode = item.getPriceCurrencyCode();
		return parcelableItem;
	}

	private static Item toItem(ParcelableItem parcelableItem) {
		final String itemId = parcelableItem.itemId;
		// A null typeStr becomes a null type, which the SimulatedItem constructor rejects with
		// IllegalArgumentException; an unknown name already fails in valueOf.
		final ItemType type = (parcelableItem.typeStr != null) ? ItemType.valueOf(parcelableItem.typeStr) : null;
		final String price = parcelableItem.price;
		final String title = parcelableItem.title;
		final String description = parcelableItem.description;
		final Long priceAmountMicros = parcelableItem.priceAmountMicros;
		final String priceCurrencyCode = parcelableItem.priceCurrencyCode;
		
		return new SimulatedItem(itemId, type, price, title, description, 
				priceAmountMicros, priceCurrencyCode);
	}
}
