/*
 * Stores test items through AbsData, telling it each item's type and id through the two overrides,
 * and is built with the key "flexionSdkTest_items".
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

class SimulatedItemsData extends AbsData<Item> implements IData.IItemsTestData {

	public SimulatedItemsData(Context context) {
		super(context, "flexionSdkTest_items", "items data");
	}

	@Override
	ItemType getItemType(Item item) {
		return item.getType();
	}

	@Override
	String getItemId(Item item) {
		return item.getId();
	}
}
