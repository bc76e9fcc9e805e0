package com.solsalor.sdk.billing;

import java.util.Map;

/**
 * Map keys are item ids, so at most one purchase per item is reported.
 */
public interface OnQueryGetPurchasesFinishedCallback extends FlexionBillingCallback {

	/**
	 * Result of a successful getPurchases operation.
	 * 
	 * @param itemType ItemType requested
	 * @param purchaseItems Map where key is the Purchase.itemId and value is the Purchase object
	 */
	void onSuccess(ItemType itemType, Map<String/*itemId*/, Purchase> purchaseItems);
}
