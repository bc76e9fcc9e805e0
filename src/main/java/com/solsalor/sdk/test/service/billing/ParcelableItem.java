/*
 * Item definition that travels between processes as a Parcel and can also be Java-serialized.
 * writeToParcel and readFromParcel must list the fields in the same order, since a Parcel carries
 * no field names. CREATOR is what the binder calls use to rebuild instances. Items are equal and
 * ordered by itemId alone.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ParcelableItem implements Parcelable, Comparable<ParcelableItem>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public String itemId;
	public String typeStr;

	public String price;
	public String title;
	public String description;

	public Long priceAmountMicros;
	public String priceCurrencyCode;
	
	public ParcelableItem() {
	}
	
	private ParcelableItem(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator<ParcelableItem>() {
		public ParcelableItem createFromParcel(Parcel in) {
			return new ParcelableItem(in);
		}

		public ParcelableItem[] newArray(int size) {
			return new ParcelableItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemId);
		dest.writeString(typeStr);
		
		dest.writeString(price);
		dest.writeString(title);
		dest.writeString(description);

		// The Long is unboxed for writeLong, so this field must be set before the item is
		// parceled.
		dest.writeLong(priceAmountMicros);
		dest.writeString(priceCurrencyCode);
	}

	private void readFromParcel(Parcel in) {
		itemId = in.readString();
		typeStr = in.readString();
		
		price = in.readString();
		title = in.readString();
		description = in.readString();

		// Read back as a primitive and boxed, so after a round trip the field is never null.
		priceAmountMicros = in.readLong();
		priceCurrencyCode = in.readString();
	}

	@Override
	public String toString() {
		return "Item [itemId=" + itemId + ", typeStr=" + typeStr + ", price="
				+ price + ", title=" + title + ", description=" + description
				+ ", priceAmountMicros=" + priceAmountMicros
				+ ", priceCurrencyCode=" + priceCurrencyCode + "]";
	}

	@Override
	public boolean equals(Object o) {
		// The cast assumes the argument is a ParcelableItem, and this object's itemId must be
		// non-null.
		ParcelableItem another = (ParcelableItem) o;
		return this == another || itemId.equals(another.itemId);
	}
	
	@Override
	public int compareTo(ParcelableItem another) {
		// Orders by itemId one character at a time, so "a10" sorts before "a2".
		return itemId.compareTo(another.itemId);
	}
}
