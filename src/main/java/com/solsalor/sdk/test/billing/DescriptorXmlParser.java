package com.solsalor.sdk.test.billing;

import android.content.res.AssetManager;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the flexion root element of the test descriptor; its billing child is handed to
 * BillingXmlParser, and the asset manager stays reachable for CSV imports.
 */
class DescriptorXmlParser {

	final AssetManager assetManager;

	public DescriptorXmlParser(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	public FlexionDescriptor parseXml(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take it from the stream.
		parser.setInput(in, null);
		parser.nextTag();
		// Throws unless the root element is flexion.
		parser.require(XmlPullParser.START_TAG, null, "flexion");

		FlexionDescriptor descriptor = new FlexionDescriptor();
		BillingXmlParser billingXmlParser = new BillingXmlParser(this);
		// Whole child subtrees are skipped, so only a billing element directly under flexion is
		// read.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("billing")) {
				descriptor.setBillingData(billingXmlParser.readBillingData(parser));
			} else {
				billingXmlParser.skip(parser);
			}
		}
		return descriptor;
	}
}
