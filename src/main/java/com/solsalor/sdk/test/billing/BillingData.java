package com.solsalor.sdk.test.billing;

/**
 * Holder for the billing test data created from the XML descriptor.
 */
class BillingData {

	/**
	 * Null until set while the descriptor is parsed.
	 */
	private BillingTestData billingTestData;
	
	public BillingTestData getBillingTestData() {
		return billingTestData;
	}

	public void setBillingTestData(BillingTestData billingTestData) {
		this.billingTestData = billingTestData;
	}
}
