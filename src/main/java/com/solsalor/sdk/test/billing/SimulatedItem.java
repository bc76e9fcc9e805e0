/*
 * A catalogue item for the simulated billing server that can be built in code or read from an
 * "item" XML element, and is serialisable. The argument-taking constructors run validateXml, which
 * rejects an empty id or a missing type; the no-argument constructor leaves every field null for
 * parseXml to fill. Items compare, sort and hash by type and id only, so differing price or text
 * never makes two items distinct.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

class SimulatedItem implements Item, Comparable<Item>, 
XmlParserUtil.IXmlParser, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String id;
	private ItemType type;
	private String price;
	private String title;
	private String description;
	private Long priceAmountMicros;
	private String priceCurrencyCode;

	public SimulatedItem() {
		//Needed for XML persistence
	}

	public SimulatedItem(String id, ItemType type) {
		// Title is the id, description is the id plus " description", and 99990000 micros match
		// the £99.99 label (99.99 × 1,000,000).
		this(id, type, "£99.99", id, id + " description", 99990000L, "GBP");
	}
	
	public SimulatedItem(String id, ItemType type, String price, String title,
			String description, Long priceAmountMicros, String priceCurrencyCode) {
		this.id = id;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
		validateXml();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public ItemType getType() {
		return type;
	}

	@Override
	public String getPrice() {
		return price;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	@Override
	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
	
	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) 
			throws Exception {
		id = xmlPullParser.getAttributeValue(nameSpace, "id");
		// Enum.valueOf throws if the type attribute is absent or names no ItemType, so one bad
		// element aborts parsing of this item.
		type = ItemType.valueOf(xmlPullParser.getAttributeValue(nameSpace, "type"));
		price = xmlPullParser.getAttributeValue(nameSpace, "price");
		title = xmlPullParser.getAttributeValue(nameSpace, "title");
		description = xmlPullParser.getAttributeValue(nameSpace, "description");
		
		String priceAmountMicrosAsString = xmlPullParser.getAttributeValue(nameSpace, "priceAmountMicros");
		// A missing or non-numeric priceAmountMicros becomes 0 instead of failing, since
		// Long.valueOf throws NumberFormatException for both, e.g. for "12.5".
		try {
			priceAmountMicros = Long.valueOf(priceAmountMicrosAsString);
		} catch (Exception e) {
			priceAmountMicros = 0L;
		}
		
		priceCurrencyCode = xmlPullParser.getAttributeValue(nameSpace, "priceCurrencyCode");
	}

	@Override
	public void validateXml() {
		if (id == null || id.length() < 1) {
			throw new IllegalArgumentException("Item Id cannot be null or empty!!");
		}
		if (type == null) {
			throw new IllegalArgumentException("Item (id: " + id + ") cannot have a null ItemType!!");
		}
	}

	@Override
	public String xmlTagName() {
		return "item";
	}

	/**
	 * Orders by type first, then by id within a type, so a sorted list groups items of one type
	 * together.
	 */
	@Override
	public int compareTo(Item another) {
		if(another.getType().equals(getType())) {
			return getId().compareTo(another.getId());
		}
		return getType().compareTo(another.getType());
	}

	/**
	 * Equal when id and type match, consistent with hashCode and compareTo; price and text fields
	 * are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		SimulatedItem other = (SimulatedItem) o;
		return other.getId().equals(getId()) && other.getType().equals(getType());
	}

	@Override
	public int hashCode() {
		// Mixes id then type with multipliers 17 and 31, so both fields that define equality feed
		// the hash.
		int hash = 1;
		hash = hash * 17 + id.hashCode();
		hash = hash * 31 + type.hashCode();
		return hash;
	}

	@Override
	public String toString() {
		return "Item [id=" + id + ", type=" + type + ", price=" + price
				+ ", title=" + title + ", description=" + description
				+ ", priceAmountMicros=" + priceAmountMicros
				+ ", priceCurrencyCode=" + priceCurrencyCode + "]";
	}
}
