/*
 * Holds the outcome read from an XML "output" element: OK, cancelled, or a billing error built
 * from its billingResponse and errorMessage attributes. When billingResponse is missing, parsing
 * leaves the defaults, which isOk reports as success.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

import org.xmlpull.v1.XmlPullParser;

class OutputResponse implements XmlParserUtil.IXmlParser {
	private boolean isCancelled;
	private BillingError billingError;

	OutputResponse() {
	}
	
	OutputResponse(final BillingError billingError) {
		this.billingError = billingError;
	}

	boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * Success means neither cancelled nor carrying an error, so a freshly constructed instance
	 * counts as OK.
	 */
	boolean isOk() {
		return !isCancelled() && billingError == null;
	}

	BillingError getBillingError() {
		return billingError;
	}

	@Override
	public void parseXml(final XmlPullParser parser, final String namespace) throws Exception {
		final String billingResponse = parser.getAttributeValue(namespace, "billingResponse");
		if (billingResponse == null) {
			return;
		}
		// CANCELLED must match exactly, while OK is accepted after trimming and in any case, such
		// as " ok ".
		if ("CANCELLED".equals(billingResponse)) {
			isCancelled = true;
		} else if (!"OK".equalsIgnoreCase(billingResponse.trim().toUpperCase())) {
			// Any other value must be the exact name of a ResponseType constant, such as "ERROR",
			// otherwise the enum valueOf throws IllegalArgumentException.
			final BillingError.ResponseType responseCode = BillingError.ResponseType.valueOf(billingResponse);
			if (responseCode == null) {
				throw new IllegalArgumentException("Invalid billingResponse value '" + billingResponse + "'");
			}
			billingError = new TestBillingErrorImpl(responseCode, parser.getAttributeValue(namespace, "errorMessage"));
		}
	}
	
	@Override
	public void validateXml() throws Exception {
		
	}

	@Override
	public String xmlTagName() {
		return "output";
	}
	
	@Override
	public String toString() {
		if (isOk()) {
			return "{OK}";
		}
		if (isCancelled()) {
			return "{USER_CANCELED}";
		}
		return "{" + billingError + "}";
	}
}
