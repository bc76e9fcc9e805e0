/*
 * Holds simulated purchase data received as a list of ParcelablePurchase objects and hands it back
 * in the same form. The constructor converts the list into the inherited data map, keyed first by
 * item type and then by item ID. toParcelablePurchases flattens that map back into a list. Nothing
 * is read from or written to storage here: restore does nothing, and persist only raises a flag
 * that the caller polls through needToPersist to learn that the data changed and must be sent
 * back.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.service.billing.ParcelablePurchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimulatedPurchasesDataRemote extends SimulatedPurchasesData {
	
	/**
	 * needToPersist - flag indicating that needed to notify remote environment about changed test data
	 */
	private volatile boolean needToPersist;
	
	
	public SimulatedPurchasesDataRemote(
			List<ParcelablePurchase> parcelablePurchases) {
		// The inherited data map is filled directly from the converted list on the next line, not
		// through the superclass argument.
		super(null);
		data = convertToPurchases(parcelablePurchases);
	}

	@Override
	void restore() {
		/* do nothing */
	}

	@Override
	void persist() {
		// Only marks the data as changed; the flag is volatile so a reader on another thread sees
		// the change, and nothing in this class resets it to false.
		needToPersist = true;
	}
	
	/**
	 * 
	 * @return true when the data has changed and the remote environment has to be notified
	 */
	public boolean needToPersist() {
		return needToPersist;
	}
	
	public List<ParcelablePurchase> toParcelablePurchases() {
		return convertToParcelable(data);
	}

	/**
	 * Returns null for null input, otherwise one entry per stored purchase; the list order follows
	 * the maps' iteration order, not the order of the list the data came from.
	 */
	private static List<ParcelablePurchase> convertToParcelable(HashMap<ItemType, Map<String, Purchase>> data) {
		if (data != null) {
			List<ParcelablePurchase> parcelledPurchases = new ArrayList<ParcelablePurchase>();
			for (ItemType type : data.keySet()) {
				for (String itemId : data.get(type).keySet()) {
					Purchase purchase = data.get(type).get(itemId);
					parcelledPurchases.add(toParcelablePurchase(purchase));
				}
			}
			return parcelledPurchases;
		}
		return null;
	}
	
	private static HashMap<ItemType, Map<String, Purchase>> convertToPurchases(
			List<ParcelablePurchase> parcelledPurchases) {
		if (parcelledPurchases != null) {
			HashMap<ItemType, Map<String, Purchase>> purchases = new HashMap<ItemType, Map<String, Purchase>>();
			for (ParcelablePurchase parcelledPurchase : parcelledPurchases) {
				Purchase purchase = toPurchase(parcelledPurchase);
				// Creates the inner map the first time a type is seen; a later purchase with the
				// same type and item ID replaces the earlier one, so two purchases of item "a"
				// leave only the second.
				if (!purchases.containsKey(purchase.getItemType())) purchases.put(purchase.getItemType(), new HashMap<String, Purchase>());
				purchases.get(purchase.getItemType()).put(purchase.getItemId(), purchase);
			}
			return purchases;
		}
		return null;
	}
	
	private static ParcelablePurchase toParcelablePurchase(Purchase purchase) {
		ParcelablePurchase parcelablePurchase = new ParcelablePurchase();
		parcelablePurchase.typeStr = purchase.getItemType().toString();
		parcelablePurchase.itemId = purchase.getItemId();
		parcelablePurchase.orderId = purchase.getOrderId();
		parcelablePurchase.purchaseTime = purchase.getPurchaseTime();
		parcelablePurchase.stateStr = purchase.getState().toString();
		parcelablePurchase.devPayload = purchase.getDeveloperPayload();
		parcelablePurchase.token = purchase.getToken();
		return parcelablePurchase;
	}
	
	private static Purchase toPurchase(ParcelablePurchase parcelablePurchase) {
		// Null type or state strings stay null; a non-null string that names no constant of the
		// enum makes valueOf throw IllegalArgumentException.
		ItemType type = parcelablePurchase.typeStr != null ? ItemType.valueOf(parcelablePurchase.typeStr) : null;
		String orderId = parcelablePurchase.orderId;
		String itemId = parcelablePurchase.itemId;
		Date purchaseTime = parcelablePurchase.purchaseTime;
		PurchaseState state = parcelablePurchase.stateStr != null ? PurchaseState.valueOf(parcelablePurchase.stateStr) : null;
		String devPayload = parcelablePurchase.devPayload;
		String token = parcelablePurchase.token;
	
		return new SimulatedPurchase(type, orderId, itemId, purchaseTime, state, devPayload, token);
	}
}
