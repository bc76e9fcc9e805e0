/*
 * Stores purchases through AbsData keyed by item type and item id, built with the key
 * "flexionSdkTest_purchases", and adds lookup and removal by token plus consumption by item. The
 * three methods added here are synchronized on the instance, so they do not interleave with one
 * another.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

class SimulatedPurchasesData extends AbsData<Purchase> implements IData.IPurchasesTestData {

	public SimulatedPurchasesData(Context context) {
		super(context, "flexionSdkTest_purchases", "purchases data");
	}

	/**
	 * Linear scan across every type and item; returns the first token match, or null when none
	 * matches or data is null. purchaseToken must not be null, since equals is called on it.
	 */
	public synchronized Purchase get(String purchaseToken) {
		if(data != null) {
			for (ItemType type : data.keySet()) {
				for (String itemId : data.get(type).keySet()) {
					Purchase purchase = data.get(type).get(itemId);
					if (purchaseToken.equals(purchase.getToken())) {
						return purchase;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The entry is removed mid-iteration and the method returns at once, so the key-set iterator
	 * is never advanced past the change; persist then saves the smaller map.
	 */
	public synchronized Purchase remove(String purchaseToken) {
		if(data != null) {
			for (ItemType type : data.keySet()) {
				for (String itemId : data.get(type).keySet()) {
					Purchase purchase = data.get(type).get(itemId);
					if (purchaseToken.equals(purchase.getToken())) {
						data.get(type).remove(itemId);
						persist();
						return purchase;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches by type and item id, not by token, so whatever purchase is stored under that item is
	 * removed; returns false and leaves storage untouched when there is none.
	 */
	public synchronized boolean consume(Purchase purchase) {
		if (get(purchase.getItemType(), purchase.getItemId()) != null) {
			data.get(purchase.getItemType()).remove(purchase.getItemId());
			persist();
			return true;
		}

		return false;
	}

	@Override
	ItemType getItemType(Purchase purchase) {
		return purchase.getItemType();
	}

	@Override
	String getItemId(Purchase purchase) {
		return purchase.getItemId();
	}
}
