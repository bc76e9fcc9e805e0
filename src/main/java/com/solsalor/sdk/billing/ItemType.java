package com.solsalor.sdk.billing;

/**
 * Kind of purchasable item; the test data's type attributes name these constants.
 */
public enum ItemType {
	/**
	 * The type attribute text must equal a constant name; other text is refused.
	 */
	IN_APP,
	SUBSCRIPTION
}
