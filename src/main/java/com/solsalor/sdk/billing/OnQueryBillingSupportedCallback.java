package com.solsalor.sdk.billing;

/**
 * Echoes back the queried type so one callback can serve several queries.
 */
public interface OnQueryBillingSupportedCallback extends FlexionBillingCallback {

	/**
	 * Result of a successful isBillingSupported operation.
	 * 
	 * @param itemType is the ItemType requested
	 */
	void onSuccess(ItemType itemType);
}
