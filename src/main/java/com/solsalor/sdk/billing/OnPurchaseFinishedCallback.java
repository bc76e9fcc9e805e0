package com.solsalor.sdk.billing;

/**
 * Beside onError, exactly one of these reports how a purchase flow ended.
 */
public interface OnPurchaseFinishedCallback extends FlexionBillingCallback {

	/**
	 * Result of a successful purchase transaction.
	 * 
	 * @param purchase The result of the purchase transaction.
	 */
	void onSuccess(Purchase purchase);
	
	/**
	 * Result of a purchase that is still pending.
	 * 
	 * @param purchase
	 */
	void onPending(Purchase purchase);
	
	/**
	 * Notifies the user has canceled the in-app purchase
	 */
	void onUserCanceled();
}
