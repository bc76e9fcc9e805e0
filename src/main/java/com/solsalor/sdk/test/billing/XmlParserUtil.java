/*
 * Helpers that pull typed elements out of an XmlPullParser stream. newInstance creates a parser
 * object by reflection, checks that the stream is on that object's start tag, lets it consume its
 * content and validate itself, then checks for the matching end tag. readSet repeats this for each
 * child of a list element and collects the results in a set. Failures are wrapped in an exception
 * naming the element or list, so a nested error carries the chain of tags it passed through.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

class XmlParserUtil {

	/**
	 * Implemented by each element type: xmlTagName gives the expected tag, parseXml reads from the
	 * start tag onward, and validateXml checks the parsed fields.
	 */
	interface IXmlParser {
		String xmlTagName();
		void parseXml(XmlPullParser xmlPullParser, String xmlNameSpace) throws Exception;
		void validateXml() throws Exception;
	}
	
	static <T extends IXmlParser> T newInstance(XmlPullParser xmlPullParser, Class<T> parserType) throws Exception {
		return newInstance(xmlPullParser, parserType, null);
	}
	
	static <T extends IXmlParser> T newInstance(XmlPullParser xmlPullParser, Class<T> parserType, String xmlNameSpace) throws Exception {
		// parserType needs an accessible no-argument constructor; a reflection failure is thrown
		// here, before the try block, so it is not wrapped.
		T parser = parserType.newInstance();
		try {
			xmlPullParser.require(XmlPullParser.START_TAG, xmlNameSpace, parser.xmlTagName());
			parser.parseXml(xmlPullParser, xmlNameSpace);
			parser.validateXml();
			// parseXml may stop either on its own end tag or one event before it; advancing one
			// event in the second case lets the end-tag check below pass in both.
			if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
				xmlPullParser.next();
			}
			xmlPullParser.require(XmlPullParser.END_TAG, xmlNameSpace, parser.xmlTagName());
		} catch (Exception ex) {
			throw new Exception("Failed to read element: " + parser.xmlTagName(), ex);
		}
		return parser;
	}
	
	static <T extends IXmlParser> Set<T> readSet(XmlPullParser xmlPullParser, Class<T> parserType, String xmlListTagName) throws Exception {
		return readSet(xmlPullParser, parserType, xmlListTagName, null);
	}
	
	static <T extends IXmlParser> Set<T> readSet(XmlPullParser xmlPullParser, Class<T> parserType, String xmlListTagName, String xmlNameSpace) throws Exception {
		Set<T> data = new HashSet<T>();
		try {
			xmlPullParser.require(XmlPullParser.START_TAG, xmlNameSpace, xmlListTagName);
			// Loops until the list's end tag; text and other events between children are skipped,
			// and newInstance leaves each child on its end tag so the next call to next moves past
			// it.
			while (xmlPullParser.next() != XmlPullParser.END_TAG) {
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					T parser = newInstance(xmlPullParser, parserType, xmlNameSpace);
					// Duplicate detection relies on the element type's equals and hashCode, and
					// one duplicate aborts the whole set.
					if (data.contains(parser)) {
						throw new IllegalArgumentException("Duplicates of for " + parser.xmlTagName() + " are not allowed in " + xmlListTagName + " set!");
					} else {
						data.add(parser);
					}
				} 
			}
			xmlPullParser.require(XmlPullParser.END_TAG, xmlNameSpace, xmlListTagName);
		} catch (Exception ex) {
			throw new Exception("Failed to read set of elements: " + xmlListTagName, ex);
		}
		return data;
	}
	
	static ItemType getItemTypeFromAttribute(XmlPullParser xmlPullParser, String xmlNameSpace) {
		String typeStr = xmlPullParser.getAttributeValue(xmlNameSpace, "type");
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the attribute is missing.
        ItemType type = ItemType.valueOf(typeStr);
        if (type == null) throw new IllegalArgumentException("Invalid item type: " + typeStr);
        return type;
	}
}
