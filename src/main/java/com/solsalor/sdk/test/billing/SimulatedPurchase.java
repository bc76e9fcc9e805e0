/*
 * A purchase record for the simulated billing server, built in code (create draws new order and
 * token ids) or read from a "purchase" XML element, and serialisable. Identity rests on the token
 * alone: equals, hashCode and compareTo ignore every other field. The field-setting constructors
 * run validateXml, so a purchase with no token, no time or a time in the future cannot be built
 * through them. Times are parsed and printed with one shared minute-precision pattern, guarded by
 * its own lock.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

class SimulatedPurchase implements Purchase, Comparable<Purchase>, 
XmlParserUtil.IXmlParser, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by every purchase, for both
	 * parsing and toString, so each use holds its lock.
	 */
	private static final SimpleDateFormat DATE_FORMATTER = 
			new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
	
	private ItemType type;
	private String orderId;
	private String itemId;
	private Date purchaseTime;
	private PurchaseState state;
	private String devPayload;
	private String token;
	
	public SimulatedPurchase() {
		//Needed for XML persistence
	}

	/**
	 * An IN_APP, PURCHASED record stamped now, with only the token supplied by the caller.
	 */
	public SimulatedPurchase(String token) {
		this(ItemType.IN_APP, "default_orderId", "default_item_id", 
				new Date(), PurchaseState.PURCHASED, 
				"default_developer_payload", token);
	}

	public SimulatedPurchase(ItemType type, String orderId, String itemId,
			PurchaseState state, String devPayload, String token) {
		// Stamps the purchase with the current time; the full constructor below then validates it.
		this(type, orderId, itemId, new Date(), state, devPayload, token);
	}
	
	public SimulatedPurchase(ItemType type, String orderId, String itemId,
			Date purchaseTime, PurchaseState state, String devPayload,
			String token) {
		super();
		this.type = type;
		this.orderId = orderId;
		this.itemId = itemId;
		this.purchaseTime = purchaseTime;
		this.state = state;
		this.devPayload = devPayload;
		this.token = token;
		// Throws IllegalArgumentException when token or time is invalid; the message includes
		// toString, which copes with a null time.
		validateXml();
	}
	
	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace)
			throws Exception {
		// Enum.valueOf throws for an absent or unknown type or state attribute, ending the parse
		// of this element.
		type = ItemType.valueOf(xmlPullParser.getAttributeValue(nameSpace, "type"));
		orderId = xmlPullParser.getAttributeValue(nameSpace, "orderId");
		itemId = xmlPullParser.getAttributeValue(nameSpace, "itemId");
		state = PurchaseState.valueOf(xmlPullParser.getAttributeValue(nameSpace, "state"));
		token = xmlPullParser.getAttributeValue(nameSpace, "token");
		
		// Parsed last; an absent or empty attribute means the current time, while a string not in
		// the dd-MM-yyyy HH:mm pattern throws ParseException.
		purchaseTime = parsePurchaseTime(xmlPullParser
				.getAttributeValue(nameSpace, "purchaseTime"));
	}

	@Override
	public void validateXml() {
		if(token == null) {
			throw new IllegalArgumentException("Purchase token cannot be null!!"+this);
		}
		
		if(purchaseTime == null) {
			throw new IllegalArgumentException("Purchase time cannot be null!!"+this);
		}
		
		if(purchaseTime.after(new Date())) {
			throw new IllegalArgumentException("Purchase time cannot be set in future!!"+this);
		}
	}

	@Override
	public String xmlTagName() {
		return "purchase";
	}

	@Override
	public ItemType getItemType() {
		return type;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public Date getPurchaseTime() {
		return purchaseTime;
	}

	@Override
	public PurchaseState getState() {
		return state;
	}

	@Override
	public String getDeveloperPayload() {
		return devPayload;
	}

	@Override
	public String getToken() {
		return token;
	}

	/**
	 * The only mutator after construction; it skips validateXml, which checks only token and time.
	 */
	public void updateToState(PurchaseState state) {
		this.state = state;
	}
	
	/**
	 * Seconds and milliseconds are not in the pattern, so a time printed by toString and parsed
	 * back is truncated to the minute.
	 */
	private Date parsePurchaseTime(String purchaseTimeStr) throws ParseException {
		if(purchaseTimeStr == null || purchaseTimeStr.length() == 0) {
			return new Date();
		}
		synchronized (DATE_FORMATTER) {
			return DATE_FORMATTER.parse(purchaseTimeStr);
		}
	} 

	/**
	 * Two purchases are equal when their tokens match, whatever their state or item; any Purchase
	 * implementation can compare equal to this one.
	 */
	@Override
	public boolean equals(Object o) {
		return ((Purchase) o).getToken().equals(getToken());
	}

	@Override
	public int compareTo(Purchase another) {
		return getToken().compareTo(another.getToken());
	}

	@Override
	public int hashCode() {
		return getToken().hashCode();
	}

	/**
	 * Copies every field through the full constructor, so validation runs again; the Date object
	 * itself is shared with the original, not copied.
	 */
	@Override
	public SimulatedPurchase clone() {
		return new SimulatedPurchase(type, orderId, itemId, purchaseTime, state,
				devPayload, token);
	}

	
	/**
	 * Stamps the current time and takes fresh order and token ids from IDGenerator.
	 */
	public static SimulatedPurchase create(Item item, String developerPayload,
			PurchaseState purchaseState) {
		return new SimulatedPurchase(item.getType(), IDGenerator.newOrderID(), item.getId(),
				purchaseState, developerPayload, IDGenerator.newTokenID());
	}

	@Override
	public String toString() {
		// A null time prints as null rather than reaching the formatter.
		synchronized (DATE_FORMATTER) {
			return "{Purchase type:" + type + ", orderId:" + orderId
					+ ", itemId:" + itemId 
					+ ", state:" + state
					+ ", developerPayload:" + devPayload + ", token:" + token
					+ ", purchaseTime:" + (purchaseTime == null ? null : DATE_FORMATTER.format(purchaseTime)) + "}";
		}
	}
}
