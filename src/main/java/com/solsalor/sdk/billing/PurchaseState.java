package com.solsalor.sdk.billing;

/**
 * State of a purchase; a pending purchase later becomes purchased or canceled.
 */
public enum PurchaseState {
	PURCHASED,
	/**
	 * Left out of getPurchases; blocks a new purchase of the item until canceled.
	 */
	PENDING,
	CANCELED
}
