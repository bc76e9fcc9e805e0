/*
 * Parses one condition element that maps an input to an OutputResponse, with a subclass per input
 * type: an item type read from an attribute, an OnQueryItemFilter element, or a purchaseToken
 * string. parseXml fills input and output from child elements, and validateXml rejects a condition
 * that lacks either one.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import org.xmlpull.v1.XmlPullParser;

abstract class ConditionResponse<T> implements XmlParserUtil.IXmlParser {

	T input;
	OutputResponse output;

	@Override
	public void parseXml(XmlPullParser p, String ns) throws Exception {
		// The loop ends at the first END_TAG that next() returns, so each child parser must leave
		// the parser on its own element's end tag.
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if ("input".equals(p.getName())) {
				input = parseXmlInputCondition(p, ns);
			} else if ("output".equals(p.getName())) {
				output = XmlParserUtil.newInstance(p, OutputResponse.class, ns);
			}
		}
	}
	
	/**
	 * Parses the input condition of the corresponding element.
	 */
	abstract T parseXmlInputCondition(XmlPullParser p, String ns) throws Exception;

	@Override
	public void validateXml() throws Exception {
		if (input == null) {
			throw new IllegalArgumentException("Condition cannot have null input!");
		}
		if (output == null) {
			throw new IllegalArgumentException("Condition cannot have null ouput!");
		}
	}

	@Override
	public String xmlTagName() {
		return "condition";
	}

	public static class IsBillingSupportedResponse extends ConditionResponse<ItemType> {

		@Override
		ItemType parseXmlInputCondition(XmlPullParser p, String ns) throws Exception {
			p.require(XmlPullParser.START_TAG, ns, "input");
			ItemType type = XmlParserUtil.getItemTypeFromAttribute(p, ns);

			// The input element must be empty with nothing between its tags: this single next()
			// has to land on its end tag or require throws.
			p.next();

			p.require(XmlPullParser.END_TAG, ns, "input");

			return type;
		}

	}

	public static class OnQueryItemFilterResponse extends ConditionResponse<OnQueryItemFilter> {

		@Override
		OnQueryItemFilter parseXmlInputCondition(XmlPullParser p, String ns) throws Exception {
			return XmlParserUtil.newInstance(p, OnQueryItemFilter.class, ns);
		}

	}
	
	public static class ConsumePurchaseResponse extends ConditionResponse<String> {

		@Override
		String parseXmlInputCondition(XmlPullParser p, String ns) throws Exception {
			p.require(XmlPullParser.START_TAG, ns, "input");
			
			// A missing attribute leaves the token null, which validateXml would reject as a null
			// input.
			String purchaseToken = p.getAttributeValue(ns, "purchaseToken");

			p.next();

			p.require(XmlPullParser.END_TAG, ns, "input");

			return purchaseToken;
		}

	}
	
	@Override
	public String toString() {
		return "INPUT CONDITION: " + input + " --> OUTPUT: " + output;
	}

}
