package com.solsalor.sdk.billing;

/**
 * Success carries no data; failures arrive through onError.
 */
public interface OnConsumeFinishedCallback extends FlexionBillingCallback {

	/**
	 * Result of a successful consumePurchase operation.
	 */
	void onSuccess();
}
