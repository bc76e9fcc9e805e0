package com.solsalor.sdk.billing;

import java.util.Map;

/**
 * Map keys are item ids, matching Item.getId.
 */
public interface OnQueryItemDetailsFinishedCallback extends FlexionBillingCallback {

	/**
	 * Result of a successful getItemDetails operation.
	 * 
	 * @param itemType ItemType requested
	 * @param items This is a mapping from the key "itemId" to the value "Item" object
	 */
	void onSuccess(ItemType itemType, Map<String/*itemId*/, Item> items);
}
