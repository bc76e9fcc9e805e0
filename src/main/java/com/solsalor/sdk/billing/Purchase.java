package com.solsalor.sdk.billing;

import java.util.Date;

/**
 * Read-only record of a purchase; the token identifies it, for example in consumePurchase.
 */
public interface Purchase {
	
	/**
	 * @return type of the purchased item.
	 */
	ItemType getItemType();

	/**
	 * @return the order id.
	 */
	String getOrderId();

	/**
	 * @return the item product ID.
	 */
	String getItemId();
	
	/**
	 * @return purchase time
	 */
	Date getPurchaseTime();
	
	/**
	 * @return purchase state.
	 */
	PurchaseState getState();

	/**
	 * @return the developer payload that is associated with the order. 
	 */
	String getDeveloperPayload();
	
	/**
	 * @return the token that uniquely identifies a purchase.
	 */
	String getToken();
}
