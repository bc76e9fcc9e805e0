package com.solsalor.sdk.test.billing;

import android.content.Context;

/**
 * Holds the item and purchase test data, both filled from the given BillingTestData when it is
 * constructed.
 */
class SimulatedDatabase {
	public final IData.IItemsTestData ITEMS;
	public final IData.IPurchasesTestData PURCHASES;

	/**
	 * Constructs a new database instance, which uses initial data of
	 * provided {@link BillingTestData} instance.
	 *
	 * @param context
	 *            android context
	 * @param testData
	 *            initial test data
	 */
	public SimulatedDatabase(Context context, BillingTestData testData) {
		// Items are set up before purchases, and both fields are final.
		ITEMS = initItems(context, testData);
		PURCHASES = initPurchases(context, testData);
	}

	private IData.IItemsTestData initItems(Context context, BillingTestData testData) {
		SimulatedItemsData data = new SimulatedItemsData(context);
		data.populateWith(testData.getItems());
		return data;
	}

	private IData.IPurchasesTestData initPurchases(Context context, BillingTestData testData) {
		SimulatedPurchasesData data = new SimulatedPurchasesData(context);
		data.populateWith(testData.getPurchases());
		return data;
	}
}
