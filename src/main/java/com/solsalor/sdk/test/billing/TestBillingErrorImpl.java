/*
 * A billing error value holding a response type and a description in final fields, Serializable so
 * it can be written out with Java serialization along with other test data.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

import java.io.Serializable;

class TestBillingErrorImpl implements BillingError, Serializable {

	private static final long serialVersionUID = 1L;
	
	private final ResponseType responseType;
	private final String description;
	
	public TestBillingErrorImpl(ResponseType responseType, String description) {
		super();
		this.responseType = responseType;
		this.description = description;
	}

	@Override
	public ResponseType getResponseType() {
		return responseType;
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		// A type X with description "d" prints as {X: d}.
		return "{" + responseType + ": " + description + "}";
	}
}
