/*
 * Keeps one response per input: setOkResponse and setErrorResponse record the outcome, getResponse
 * returns it, and removeResponse and clear drop entries. Three subinterfaces fix the input to an
 * ItemType, an OnQueryItemFilter or a String.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;

/**
 * Stores and specifies the code path provided for each input/output cases.
 */
interface IResponses<INPUT> {

	public OutputResponse getResponse(INPUT input);

	public void setOkResponse(INPUT input);

	public void setErrorResponse(INPUT input, BillingError errorResponse);
	
	public boolean removeResponse(INPUT input);
	
	public void clear();

	public static interface IIsBillingSupportedResponses extends IResponses<ItemType> {}

	public static interface IOnQueryItemFilterResponses extends IResponses<OnQueryItemFilter> {}
	
	public static interface IOnConsumePurchaseResponses extends IResponses<String> {}

}
