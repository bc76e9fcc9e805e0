/*
 * Maps an input condition to the canned OutputResponse that a simulated billing call should
 * return; getResponse yields null for a key with no entry. The private constructor limits
 * subclasses to the nested classes. Each nested class keys on a different input: an item type, a
 * query filter, or a purchase token.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;

import java.util.HashMap;
import java.util.Map;

abstract class AbsResponses<INPUT> extends HashMap<INPUT, OutputResponse> implements IResponses<INPUT> {

	private static final long serialVersionUID = 1L;

	private AbsResponses() {
		super();
	}

	public OutputResponse getResponse(INPUT input) {
		return get(input);
	}

	public void setOkResponse(INPUT input) {
		// An OutputResponse built without an error stands for success.
		put(input,  new OutputResponse());
	}

	public void setErrorResponse(INPUT input, BillingError error) {
		put(input, new OutputResponse(error));
	}

	public boolean removeResponse(INPUT input) {
		// True only when a non-null response was stored for the key.
		return (remove(input) != null);
	}

	@Override
	public String toString() {
		if (size() == 0) {
			return "{empty}";
		}

		StringBuilder output = new StringBuilder();
		for (Map.Entry<INPUT, OutputResponse> condition : this.entrySet()) {

			// Each entry starts on a new line, so the map reads as a block under a heading.
			output.append("\n" + condition.getKey() + ": " + condition.getValue());
		}

		return output.toString();
	}

	public static class IsBillingSupportedResponses extends AbsResponses<ItemType> implements IResponses.IIsBillingSupportedResponses  {
		private static final long serialVersionUID = 1L;

		public IsBillingSupportedResponses() {
			super();
		}
	}

	public static class OnQueryItemFilterResponses extends AbsResponses<OnQueryItemFilter> implements IResponses.IOnQueryItemFilterResponses {

		private static final long serialVersionUID = 1L;

		public OnQueryItemFilterResponses() {
			super();
		}
	}

	public static class OnConsumePurchaseResponses extends AbsResponses<String> implements IResponses.IOnConsumePurchaseResponses {

		private static final long serialVersionUID = 1L;

		public OnConsumePurchaseResponses() {
			super();
		}
	}
}
