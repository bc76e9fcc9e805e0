package com.solsalor.sdk.billing;

/**
 * Any callback that requires to communicate an error condition should implement this interface.
 */
public interface FlexionBillingCallback {
	
	
	/**
	 * Notifies an error condition to the client. 
	 * @param billingError
	 */
	void onError(BillingError billingError);
	
}
