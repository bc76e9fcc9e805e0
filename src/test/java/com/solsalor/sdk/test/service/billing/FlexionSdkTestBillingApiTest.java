/*
 * A single test sends purchases and items through the FlexionSdkTestBillingApi binder interface.
 * An anonymous Binder forwards each transaction to the Stub from TestDataBillingService, so
 * asInterface returns a Proxy and every call is written to and read from Parcels. Comparing
 * toString output before and after shows whether each field survived the round trip.
 */
package com.solsalor.sdk.test.service.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binder interface as another process sees it: calls go through the Proxy and onTransact in
 * real Parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexionSdkTestBillingApiTest {

	@Test
	public void purchasesAndItemsCrossTheBinder() throws Exception {
		// The intent is ignored, because onBind always returns the same Stub.
		final FlexionSdkTestBillingApi.Stub service = (FlexionSdkTestBillingApi.Stub) new TestDataBillingService().onBind(null);
		// Since this plain Binder has no local interface attached, asInterface has to wrap it in a
		// Proxy instead of returning the Stub itself.
		FlexionSdkTestBillingApi api = FlexionSdkTestBillingApi.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.onTransact(code, data, reply, flags);
			}
		});
		assertFalse(api instanceof FlexionSdkTestBillingApi.Stub);

		ParcelablePurchase purchase = new ParcelablePurchase();
		purchase.typeStr = "IN_APP";
		purchase.orderId = "o1";
		purchase.itemId = "gold";
		// Every field gets a distinct value, so a field dropped or swapped in the Parcel would
		// change the toString output.
		purchase.purchaseTime = new Date(1700000000000L);
		purchase.stateStr = "PENDING";
		purchase.devPayload = "payload";
		purchase.token = "t1";
		api.setPurchases("app", Arrays.asList(purchase));
		assertEquals(purchase.toString(), api.getPurchases("app").get(0).toString());

		ParcelableItem item = new ParcelableItem();
		item.itemId = "gold";
		item.typeStr = "IN_APP";
		// The pound sign and the micros amount check that non-ASCII text and long values cross the
		// Parcel unchanged.
		item.price = "£0.99";
		item.title = "Gold";
		item.description = "Coins";
		item.priceAmountMicros = 990000L;
		item.priceCurrencyCode = "GBP";
		api.setItems("app", Arrays.asList(item));
		assertEquals(item.toString(), api.getItems("app").get(0).toString());

		// Each app list holds only "app", the one id written above.
		assertEquals(Collections.singletonList("app"), api.getAppsWithPurchases());
		assertEquals(Collections.singletonList("app"), api.getAppsWithItems());
		// An app id that was never set yields null, not an empty list.
		assertNull(api.getPurchases("other"));
	}
}
