package com.solsalor.sdk.billing;

import android.app.Activity;

import java.util.List;

/**
 * Each query reports its outcome through its callback rather than a return value.
 */
public interface FlexionBillingService {

	/**
	 * Checks if the itemType can be purchased on this device.
	 * 
	 * @param itemType the item type queried for support.
	 * 
	 * @param onQueryBillingSupportedCallback Callback for notifying success or error status of this operation
	 * 
	 * @throws BillingException
	 */
	void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback onQueryBillingSupportedCallback) throws BillingException;

	/**
	 * Retrieves purchase information for the specified itemIds and itemType.
	 * 
	 * @param itemType the item type for which to retrieve purchases.
	 * 
	 * @param itemIds the itemIds to further narrow down the query and return a subset of these itemIds.
	 * 
	 * @param onQueryGetPurchasesFinishedCallback Callback for notifying success or error status of this operation
	 *
	 * @see Purchase
	 * 
	 * @throws BillingException
	 */
	void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback onQueryGetPurchasesFinishedCallback) throws BillingException;
	
	/**
	 * Retrieves item information for the specified itemIds and itemType.
	 * 
	 * @param itemType the item type for which to retrieve item details.
	 * 
	 * @param itemIds the itemIds to further narrow down the query and return a subset of these itemIds.
	 * 
	 * @param onQueryItemDetailsFinishedCallback Callback for notifying success or error status of this operation
	 *
	 * @see Item
	 * 
	 * @throws BillingException
	 */
	void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback onQueryItemDetailsFinishedCallback) throws BillingException;

	
	/**
	 * Consumes a "managed" purchase. 
	 * Usually used for consumable items such as gold, gems, etc.
	 * 
	 * @param purchaseToken the purchaseToken to consume
	 *                           
	 * @param onConsumeFinishedCallback Callback for notifying success or error status of this operation
	 * 
	 * @throws BillingException
	 */
	void consumePurchase(String purchaseToken, OnConsumeFinishedCallback onConsumeFinishedCallback) throws BillingException;
		
	/**
	 * Initiates a purchase of an item.
	 * 
	 * @param callingActivity the Activity starting the purchase.
	 *                        
	 * @param itemId itemId for the item being purchased
	 *
	 * @param itemType itemType of the item being purchased
	 * 
	 * @param developerPayload developer payload string to be assigned to the purchase.
	 * 
	 * @param onPurchaseFinishedCallback Callback for notifying success or error status of this operation.
	 * 
	 * @throws BillingException
	 */
	void launchPurchaseFlow(Activity callingActivity, String itemId, ItemType itemType, String developerPayload, OnPurchaseFinishedCallback onPurchaseFinishedCallback) throws BillingException;

	/**
	 * Disposes all internally used resources. 
	 */
	void dispose();
}
