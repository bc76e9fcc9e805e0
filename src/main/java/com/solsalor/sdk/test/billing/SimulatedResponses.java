/*
 * Collects the canned responses the billing simulation gives for each operation, taken once from
 * the test data at construction. Any item type with no billing-supported response is given an OK
 * response, so afterwards every ItemType value has one.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

class SimulatedResponses {
	public final IResponses.IIsBillingSupportedResponses onQueryBillingSupportedResponses;
    public final IResponses.IOnQueryItemFilterResponses onQueryPurchasedFinishedResponses;
    public final IResponses.IOnQueryItemFilterResponses onQueryItemDetailsFinishedResponses;
    public final IResponses.IOnConsumePurchaseResponses onConsumeFinishedResponses;
	
    public SimulatedResponses(BillingTestData billingTestData) {
    	onQueryBillingSupportedResponses = billingTestData.getBillingSupportedResponses();
    	// Must run after the field is assigned, since it reads and changes that same responses
    	// object.
    	setDefaultValuesForEmptyOnQueryBillingSupportedResponses();
        onQueryPurchasedFinishedResponses = billingTestData.getOwnedItems();
        onQueryItemDetailsFinishedResponses = billingTestData.getItemDetails();
        onConsumeFinishedResponses = billingTestData.getConsumeResponses();	
	}
    
    private void setDefaultValuesForEmptyOnQueryBillingSupportedResponses() {
    	for (ItemType type : ItemType.values()) {
    		if (onQueryBillingSupportedResponses.getResponse(type) == null) {
    			onQueryBillingSupportedResponses.setOkResponse(type);
    		}
    	}
    }
}
