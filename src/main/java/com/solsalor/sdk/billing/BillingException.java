package com.solsalor.sdk.billing;

/**
 * Exception thrown by the Flexion billing service API calls.
 */
public class BillingException extends RuntimeException {

	/**
	 * Needed because RuntimeException is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	public BillingException(String msg) {
		super(msg);
	}
}
