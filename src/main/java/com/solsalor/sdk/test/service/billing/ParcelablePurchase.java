/*
 * Purchase record that crosses process boundaries as a Parcel and can also be Java-serialized.
 * Type and state travel as strings, and the purchase time travels as text in the DATE_FORMATTER
 * pattern, so parceling keeps only whole seconds. Purchases are equal by token and ordered by
 * purchase time.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParcelablePurchase implements Parcelable, Comparable<ParcelablePurchase>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Day-month-year with whole seconds in the default time zone; a time of 12:30:45.678 comes
	 * back from a round trip as 12:30:45.
	 */
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
	
    public String typeStr;
    public String orderId;
    public String itemId;
    
    public Date purchaseTime;
    public String stateStr;
    public String devPayload;
    public String token;
	
    public ParcelablePurchase() {}

	private ParcelablePurchase(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<ParcelablePurchase> CREATOR = new Parcelable.Creator<ParcelablePurchase>() {
		public ParcelablePurchase createFromParcel(Parcel in) {
			return new ParcelablePurchase(in);
		}

		public ParcelablePurchase[] newArray(int size) {
			return new ParcelablePurchase[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeStr);
		dest.writeString(orderId);
		dest.writeString(itemId);
		// A null time is written as a null string and is read back as null.
		dest.writeString(purchaseTime != null ? DATE_FORMATTER.format(purchaseTime) : null);
		dest.writeString(stateStr);
		dest.writeString(devPayload);
		dest.writeString(token);
	}

	private void readFromParcel(Parcel in) {
		typeStr = in.readString();
		orderId = in.readString();
		itemId = in.readString();
		// The string is read before parse can fail, so the following fields stay aligned; for a
		// null or unparseable string the exception is printed and purchaseTime keeps its default
		// null.
		try {
			purchaseTime = DATE_FORMATTER.parse(in.readString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		stateStr = in.readString();
		devPayload = in.readString();
		token = in.readString();
	}
	
	@Override
	public String toString() {
		return "{Purchase type:" + typeStr + ", orderId:" + orderId + ", itemId:"
				+ itemId + ", state:" + stateStr + ", developerPayload:" + devPayload
				+ ", token:" + token + ", purchaseTime:"
				+ (purchaseTime != null ? DATE_FORMATTER.format(purchaseTime) : null) + "}";
	}
	
	@Override
	public boolean equals(Object o) {
		ParcelablePurchase another = (ParcelablePurchase) o;
		// Needs a non-null token on this object; two purchases with the same token are equal
		// whatever their other fields hold.
		return this == another || token.equals(another.token);
	}

	@Override
	public int compareTo(ParcelablePurchase another) {
		// Sorts oldest first, and both purchase times must be non-null.
		return purchaseTime.compareTo(another.purchaseTime);
	}
}
