package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingService;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;

/**
 * Billing service with extra hooks that let tests drive purchase outcomes.
 */
interface IFlexionBillingServer extends FlexionBillingService {

	/**
	 * Simulates a purchase with a successful server response.
	 */
	void simulateSuccessfulPurchase(Item item, String extraData, OnPurchaseFinishedCallback callback);

	/**
	 * Simulates a purchase that stays pending.
	 */
	void simulatePendingPurchase(Item item, String extraData, OnPurchaseFinishedCallback callback);

	/**
	 * Simulates a purchase with a server error response (useful for simulating client app side error handling).
	 */
	void simulateBillingError(BillingError.ResponseType errorResponseType, String extraData, OnPurchaseFinishedCallback callback);

	/**
	 * Pending purchases are tracked per item, so a test can later resolve them as purchased or
	 * canceled.
	 */
	boolean hasPendingPurchase(Item item);

	void pendingPurchaseToPurchased(Item item);

	void pendingPurchaseToCanceled(Item item);

}
