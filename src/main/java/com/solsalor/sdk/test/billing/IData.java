package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

import java.util.Collection;
import java.util.Map;

/**
 * Specifies the interface of a test data store.
 * 
 * @param <T> the parametrized type of test data which is stored.
 */
interface IData<T> {

	/**
	 * Items and purchases are looked up by item type together with id.
	 */
	public T get(ItemType itemType, String id);

	public Map<String, T> getAll(ItemType itemType);

	public void add(T item);

	public void addAll(Collection<T> items);

	/**
	 * Store for the simulated catalogue of items.
	 */
	public static interface IItemsTestData extends IData<Item> {}

	/**
	 * Store for simulated purchases; unlike the base interface, these can also be found and
	 * removed by id alone.
	 */
	public static interface IPurchasesTestData extends IData<Purchase> {
		/**
		 * Get (without removal) by id alone.
		 */
		public Purchase get(String id);

		/**
		 * Get and remove.
		 */
		public Purchase remove(String id);

		/**
		 * Marks the purchase as consumed; returns 'false' if it cannot be consumed.
		 */
		public boolean consume(Purchase purchase);
	}

}
