/*
 * Singleton table of the choices the test purchase screen offers, each keyed by the action string
 * sent back when it is chosen and mapped to a display label.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

import java.util.LinkedHashMap;
import java.util.Map;

class PurchaseOptions {

	public static final PurchaseOptions INSTANCE = new PurchaseOptions();
	private final Map<String, String> options = new LinkedHashMap<String, String>();
	private final Map<String, String> pendingOptions = new LinkedHashMap<String, String>();
	
	private PurchaseOptions() {
		// LinkedHashMap keeps insertion order, so OK, PENDING and CANCEL come first, followed by
		// one entry per ResponseType whose key and label are both the constant name.
		options.put("OK", "*** BUY ***");
		options.put("PENDING", "*** BUY PENDING ***");
		options.put("CANCEL", "--- Cancel ---");
		
		for (BillingError.ResponseType responseType : BillingError.ResponseType.values()) {
			final String action = responseType.name();
			options.put(action, action);
		}
		
		// Transitions for an existing pending purchase; their keys match the PENDING_TO_ branches
		// in the UI manager's action dispatch.
		pendingOptions.put("PENDING_TO_PURCHASED", "--- Pending to Purchased ---");		
		pendingOptions.put("PENDING_TO_CANCELED", "--- Pending to Canceled ---");		
	}

	public Map<String, String> getOptions() {
		return options;
	}
	
	public Map<String, String> getPendingOptions() {
		return pendingOptions;
	}
}
