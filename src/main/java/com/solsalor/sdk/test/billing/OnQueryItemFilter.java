/*
 * Describes a query filter read from an XML "input" element: an item type taken from the element's
 * attribute and a set of item ids gathered from nested "itemRef" children, each parsed by the
 * ItemRef class. The filter can also be built directly from a type and ids. Its equals and
 * hashCode compare type and id set, so two filters match regardless of id order or duplicates.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

class OnQueryItemFilter implements XmlParserUtil.IXmlParser {
	public ItemType type;
	/**
	 * A HashSet, so duplicate ids collapse and order is lost; for example ids "a", "a", "b" are
	 * stored as two entries.
	 */
	public Set<String> itemIds = new HashSet<String>();

	public OnQueryItemFilter() {
		
	}
	
	public OnQueryItemFilter(final ItemType type, final String... itemIds) {
		this.type = type;
		for (final String itemId : itemIds) {
			this.itemIds.add(itemId);
		}
	}

	public OnQueryItemFilter(final ItemType type, final Collection<String> itemIds) {
		this.type = type;
		this.itemIds.addAll(itemIds);
	}
	
	@Override
	public void parseXml(final XmlPullParser parser, final String namespace) throws Exception {
		type = XmlParserUtil.getItemTypeFromAttribute(parser, namespace);

		// readSet parses child ItemRef elements of the "input" tag; their ids are added to any ids
		// already present from a constructor rather than replacing them.
		final Set<ItemRef> refs = XmlParserUtil.<ItemRef> readSet(parser, ItemRef.class, xmlTagName());
		if (refs != null && !refs.isEmpty()) {
			for (final ItemRef r : refs) {
				itemIds.add(r.itemId);
			}
		}
	}

	@Override
	public void validateXml() throws Exception {
		
	}

	@Override
	public String xmlTagName() {
		return "input";
	}

	@Override
	public int hashCode() {
		int hash = 1;
		// HashSet.hashCode sums its element hashes, so equal id sets in any order produce the same
		// value, which keeps this consistent with equals.
		hash = hash * 17 + type.hashCode();
		hash = hash * 31 + itemIds.hashCode();
		
		return hash;
	}
	
	@Override
	public boolean equals(final Object object) {
		final OnQueryItemFilter other = (OnQueryItemFilter) object;
		return type.equals(other.type) && itemIds.equals(other.itemIds);
	}
	
	@Override
	public String toString() {
		return "{Input type: " + type + ", itemIds: " + itemIds + "}";
	}

	public static class ItemRef implements XmlParserUtil.IXmlParser {
		String itemId;

		@Override
		public void parseXml(final XmlPullParser parser, final String namespace) throws Exception {
			itemId = parser.getAttributeValue(namespace, "id");
		}

		@Override
		public void validateXml() throws Exception {
			if (itemId == null || itemId.length() == 0) {
				throw new IllegalArgumentException("itemRef must have a valid id !");
			}
		}

		@Override
		public String xmlTagName() {
			return "itemRef";
		}
	}

}
