package com.solsalor.sdk.test.service.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the separate test-data app, which can't be had here: a service answering
 * FlexionSdkTestBillingApi that keeps, in memory and per app id, the purchases and items set on it.
 * The example and the tests install it under Robolectric.
 */
public class TestDataBillingService extends Service {

	private final FlexionSdkTestBillingApi.Stub api = new FlexionSdkTestBillingApi.Stub() {

		private final Map<String, List<ParcelablePurchase>> purchases = new HashMap<String, List<ParcelablePurchase>>();
		private final Map<String, List<ParcelableItem>> items = new HashMap<String, List<ParcelableItem>>();

		public synchronized List<String> getAppsWithPurchases() {
			return new ArrayList<String>(purchases.keySet());
		}

		public synchronized List<ParcelablePurchase> getPurchases(String appId) {
			return purchases.get(appId);
		}

		public synchronized void setPurchases(String appId, List<ParcelablePurchase> appPurchases) {
			put(purchases, appId, appPurchases);
		}

		public synchronized List<String> getAppsWithItems() {
			return new ArrayList<String>(items.keySet());
		}

		public synchronized List<ParcelableItem> getItems(String appId) {
			return items.get(appId);
		}

		public synchronized void setItems(String appId, List<ParcelableItem> appItems) {
			put(items, appId, appItems);
		}
	};

	private static <T> void put(Map<String, List<T>> data, String appId, List<T> list) {
		if (list == null) {
			data.remove(appId);
		} else {
			data.put(appId, new ArrayList<T>(list));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return api;
	}
}
