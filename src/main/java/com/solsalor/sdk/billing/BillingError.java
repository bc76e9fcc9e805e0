/*
 * Describes a failed billing call as a ResponseType category plus a readable description.
 */
package com.solsalor.sdk.billing;

public interface BillingError {

	enum ResponseType {
		ABORT_DURING_PURCHASE_CALL,		
		BILLING_UNAVAILABLE,
		SIM_ERROR,
		ITEM_UNAVAILABLE,
		ITEM_ALREADY_OWNED,
		ITEM_NOT_OWNED,
		DEVELOPER_ERROR,
		REQUEST_FAILED,
		ERROR
	}
	
	ResponseType getResponseType();
	String getDescription();
}
