/*
 * Reads the billing section of a test descriptor from an XmlPullParser into BillingData and
 * BillingTestData. readBillingData walks the children of a billing element and passes testData to
 * readBillingTestData. That method hands each known child to XmlParserUtil helpers and stores the
 * results on a BillingTestData, whose remote-service flag comes from the testData start tag. Items
 * imported from a Google Play CSV asset are loaded through the parent DescriptorXmlParser, so that
 * parser must be supplied. Unrecognised elements at either level are passed over with skip.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.IOException;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class BillingXmlParser {

	/**
	 * A null namespace makes require and getAttributeValue match names without checking any
	 * namespace.
	 */
	private final String ns = null;

	private final DescriptorXmlParser parentParser;

	public BillingXmlParser(DescriptorXmlParser parentParser) {
		this.parentParser = parentParser;
	}

	/**
	 * Parses the billing element; unknown child elements are skipped.
	 */
	public BillingData readBillingData(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, ns, "billing");

		BillingData billingData = new BillingData();
		// next() first returns END_TAG at billing's own close tag, because each handled child
		// leaves the parser on its own end tag; text and whitespace events are passed over below.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("testData")) {
				billingData.setBillingTestData(readBillingTestData(parser));
			} else {
				skip(parser);
			}
		}

		return billingData;
	}

	/**
	 * Parses the testData element and leaves the parser on its end tag.
	 */
	public BillingTestData readBillingTestData(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, ns, "testData");

		// The flag is read before the loop calls next(), while the parser still sits on the
		// testData start tag that carries the attribute.
		BillingTestData btd = new BillingTestData(shouldUseRemoteTestDataService(parser));
		// Each branch must leave the parser on the end tag of the child it handled, as skip does;
		// otherwise that end tag would end this loop early.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("items")) {
				Set<SimulatedItem> items = XmlParserUtil.readSet(parser, SimulatedItem.class, "items");
				btd.addAllItems(items);
			} else if (name.equals("gpItemCsvImport")) {
				GooglePlayCsvImporter gpSpec = XmlParserUtil.newInstance(parser, GooglePlayCsvImporter.class);
				Set<Item> gpItems = null;
				try {
					gpItems = gpSpec.loadGooglePlayCsvFile(parentParser);
				} catch (Exception e) {
					// Any exception while loading the CSV asset is logged and that import is
					// dropped, so the rest of testData still loads.
					FSdkTestLog.warn("Could not parse Google Play CSV file " + gpSpec.getAssetFilePath() + ": " + e.getMessage());
				}
				if (gpItems != null) {
					btd.addAllItems(gpItems);
				}
			} else if (name.equals("purchases")) {
				Set<SimulatedPurchase> purchases = XmlParserUtil.readSet(parser, SimulatedPurchase.class, "purchases");
				btd.addPurchases(purchases);
			} else if (name.equals("isBillingSupported")) {
				Set<ConditionResponse.IsBillingSupportedResponse> isBillingSupportedResponses = XmlParserUtil.readSet(parser, ConditionResponse.IsBillingSupportedResponse.class, "isBillingSupported");
				// Each condition pairs an input with the response to give for it, and is added to
				// the test data one entry at a time.
				for (ConditionResponse<ItemType> conditionEntry : isBillingSupportedResponses) {
					btd.addBillingSupportedResponse(conditionEntry.input, conditionEntry.output);
				}
			} else if (name.equals("getPurchases")) {
				Set<ConditionResponse.OnQueryItemFilterResponse> ownedItems = XmlParserUtil.readSet(parser, ConditionResponse.OnQueryItemFilterResponse.class, "getPurchases");
				for (ConditionResponse<OnQueryItemFilter> conditionEntry : ownedItems) {
					btd.addOwnedItem(conditionEntry.input, conditionEntry.output);
				}
			} else if (name.equals("getItemDetails")) {
				Set<ConditionResponse.OnQueryItemFilterResponse> itemDetails = XmlParserUtil.readSet(parser, ConditionResponse.OnQueryItemFilterResponse.class, "getItemDetails");
				for (ConditionResponse<OnQueryItemFilter> conditionEntry : itemDetails) {
					btd.addItemDetails(conditionEntry.input, conditionEntry.output);
				}
			} else if (name.equals("consumePurchase")) {
				Set<ConditionResponse.ConsumePurchaseResponse> consumeResponses = XmlParserUtil.readSet(parser, ConditionResponse.ConsumePurchaseResponse.class, "consumePurchase");
				for (ConditionResponse<String> conditionEntry : consumeResponses) {
					btd.addConsumeResponses(conditionEntry.input, conditionEntry.output);
				}
			} else {
				skip(parser);
			}
		}
		// Confirms the loop stopped on testData's own close tag; require throws
		// XmlPullParserException otherwise.
		parser.require(XmlPullParser.END_TAG, ns, "testData");

		btd.checkIntegrity();

		return btd;
	}

	private boolean shouldUseRemoteTestDataService(XmlPullParser parser) throws Exception {
		String useRemoteTestDataService = parser.getAttributeValue(ns, "useRemoteTestDataService");

		// A missing attribute means false; otherwise only a case-insensitive "true" enables it, so
		// "TRUE" gives true and "yes" or "1" gives false.
		if (useRemoteTestDataService == null) {
			return false;
		}

		return useRemoteTestDataService.toLowerCase().equals("true");
	}

	/**
	 * Must start on a start tag or it throws. Start tags count up and end tags down, so for
	 * <a><b/></a> depth goes 1, 2, 1, 0, and the loop stops with the parser on </a>.
	 */
	void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
