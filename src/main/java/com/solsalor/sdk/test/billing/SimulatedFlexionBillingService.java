package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.FlexionBillingService;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.List;

/**
 * SimulatedFlexionBillingService implements the methods for managing
 * consumables and subscriptions. An initialised instance corresponds to a Flexion service connection.
 */
class SimulatedFlexionBillingService implements FlexionBillingService {

	private final IFlexionBillingServer flexionServer;

	/**
	 * Starts the simulated billing service, backed by either the remote test data
	 * service or the local test data.
	 *
	 * @param context      android context
	 */
	public SimulatedFlexionBillingService(Context context) {
		
		FSdkTestLog.info("Starting Flexion Billing Service...");
		assertNotNull(context, "context");
		
		BillingTestData billingTestData = BillingTestData.newInstance(context);
		
		// Chooses the backing server only once. It stays fixed for the whole life of this service
		// instance.
		boolean useTestRemoteService = billingTestData.useRemoteTestDataService();
		if(useTestRemoteService){
			this.flexionServer = new SimulatedFlexionServerRemote(context);
		}else{
			this.flexionServer = new SimulatedFlexionServerLocal(context);
		}
		
		FSdkTestLog.info("Flexion Billing Service started");
	}

	/**
	 * Determines whether a user's device supports in-app billing.
	 *
	 * @param itemType	 type of item to check if in-app billing supported
	 * @param callback           listener to be notified when operation completes
	 * @throws BillingException
	 *             if a billing exception occurs
	 */
	@Override
	public void isBillingSupported(ItemType itemType, final OnQueryBillingSupportedCallback callback) throws BillingException {
		assertNotNull(itemType, "itemType");
		assertNotNull(callback, "billingSupportListener");
		
		// The caller's callback is wrapped, so every result from the server reaches it on a
		// separate thread.
		final OnQueryBillingSupportedCallback callbackProxy = SimulatedBillingCallbackProxy.wrapProxy(callback);
		FSdkTestLog.info("calling isBillingSupported(" + itemType + ", " + callbackProxy  + ")");
		
		flexionServer.isBillingSupported(itemType, callbackProxy);
	}

	/**
	 * Retrieves all the purchases of all the specified item identifiers that
	 * the user has bought.
	 *
	 * @param itemType
	 *            type of all items to be retrieved
	 * @param itemIds
	 *            list of all item identifiers
	 * @param callback 
	 *            listener to be notified when operation completes
	 * @throws BillingException
	 *             if a billing exception occurs
	 */
	@Override
	public void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) throws BillingException {
		// All arguments are checked before the callback is wrapped, so a null argument throws
		// IllegalArgumentException on the caller's thread.
		assertNotNull(itemType, "itemType");
		assertNotNull(itemIds, "itemIds");
		assertNotNull(callback, "purchaseFinishedCallback");
		final OnQueryGetPurchasesFinishedCallback callbackProxy = SimulatedBillingCallbackProxy.wrapProxy(callback);
		FSdkTestLog.info("calling getPurchases(" + itemType + ", " + itemIds + ", " + callbackProxy + ")");
		
		flexionServer.getPurchases(itemType, itemIds, callbackProxy);
	}

	/**
	 * Retrieves all details of the items.
	 *
	 * @param itemType
	 *            type of all items to be retrieved
	 * @param itemIds
	 *            list of all item identifiers
	 * @param callback
	 *            listener to be notified when operation completes
	 * @throws BillingException
	 *             if a billing exception occurs
	 */
	@Override
	public void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) throws BillingException {
		assertNotNull(itemType, "itemType");
		assertNotNull(itemIds, "itemIds");
		assertNotNull(callback, "itemDetailsFinishedCallback");
		
		final OnQueryItemDetailsFinishedCallback callbackProxy = SimulatedBillingCallbackProxy.wrapProxy(callback);
		
		
		
		FSdkTestLog.info("calling getItemDetails(" + itemType + ", " + itemIds + ", " + callbackProxy + ")");
		// Only a null list is rejected. An empty list is passed on to the server.
		flexionServer.getItemDetails(itemType, itemIds, callbackProxy);
	}

	/**
	 * Consumes the purchase with the given token.
	 *
	 * @param purchaseToken
	 *            token of purchase
	 * @param callback
	 *            listener to be notified when operation completes
	 */
	@Override
	public void consumePurchase(String purchaseToken, OnConsumeFinishedCallback callback) {
		assertNotNull(purchaseToken, "purchaseToken");
		assertNotNull(callback, "consumeListener");
		
		final OnConsumeFinishedCallback callbackProxy = SimulatedBillingCallbackProxy.wrapProxy(callback);
		FSdkTestLog.info("calling consumePurchase(" + purchaseToken + ", " + callbackProxy + ")");
		
		flexionServer.consumePurchase(purchaseToken, callbackProxy);
	}

	/**
	 * Starts the purchase flow of an item with the given parameters.
	 *
	 * @param activity
	 *            Activity context in which the purchase flow is launched.
	 * @param itemId
	 *            Internal item identifier associated with item to be purchased
	 *            (<b>cannot</b> be <code>null</code>)
	 * @param itemType
	 *            Type of item to be purchased (<b>cannot</b> be
	 *            <code>null</code>)
	 * @param payload
	 *            Additional information that developer might pass to recognise
	 *            purchase later (<b>cannot</b> be <code>null</code>)
	 * @param callback
	 *            Listener to be notified of results of purchase (<b>cannot</b>
	 *            be <code>null</code>)
	 *
	 * @throws BillingException
	 *             if a billing exception occurs
	 */
	@Override
	public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String payload, OnPurchaseFinishedCallback callback) throws BillingException {
		assertNotNull(activity, "activity");
		assertNotNull(itemId, "itemId");
		assertNotNull(itemType, "itemType");
		// Payload must not be null, but an empty string is accepted.
		assertNotNull(payload, "payload");
		assertNotNull(callback, "callback");
		
		final OnPurchaseFinishedCallback callbackProxy = SimulatedBillingCallbackProxy.wrapProxy(callback);
		FSdkTestLog.info("calling launchPurchaseFlow(" + 
				Utils.className(activity) + ", " + itemId + ", " + itemType + ", " + payload + ", " + callbackProxy + ")");
		
		flexionServer.launchPurchaseFlow(activity, itemId, itemType, payload, callbackProxy);
	}

	/**
	 * Closes the connection to avoid leaking the service connection.
	 */
	@Override
	public void dispose() {
		// The server is disposed first. The closing message is logged afterwards.
		flexionServer.dispose();
		FSdkTestLog.info("Closing Flexion Billing Service!");
	}

	/**
	 * IllegalArgumentException is thrown instead of BillingException, so callers see misuse as an
	 * unchecked exception.
	 */
	private static void assertNotNull(Object input, String name) {
		if(input == null){
			throw new IllegalArgumentException("Argument '" + name + "' can not be null");
		}
	}

	

}
