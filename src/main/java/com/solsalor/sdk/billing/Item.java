package com.solsalor.sdk.billing;

/**
 * Read-only view of a purchasable product, keyed by id within its ItemType.
 */
public interface Item {

	/**
	 * @return the item's product ID. This is the unique identifier of the item within the itemType.
	 */
	String getId();
	
	/**
	 * @return the type of the item.
	 */
	ItemType getType();
	
	/**
	 * @return the formatted price of the item, including its currency sign.
	 */
	String getPrice();
	
	/**
	 * @return the title of the item.
	 */
	String getTitle();
	
	/**
	 * @return the description of the item.
	 */
	String getDescription();
	
	/**
	 * @return the price in micro-units, where 1,000,000 micro-units equal one unit of the currency.
	 * For example, if price is "€7.99", price_amount_micros is "7990000". 
	 */
	Long getPriceAmountMicros();
	
	/**
	 * @return the ISO 4217 currency code for the price. 
	 * For example, if the price is specified in British pounds sterling, price_currency_code is "GBP".
	 */
	String getPriceCurrencyCode();
}
