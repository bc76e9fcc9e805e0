/*
 * Holds one BillingData reference, null until setBillingData is called.
 */
package com.solsalor.sdk.test.billing;

class FlexionDescriptor {

	private BillingData billingData;

	public BillingData getBillingData() {
		return billingData;
	}

	public void setBillingData(BillingData billingData) {
		this.billingData = billingData;
	}

}
