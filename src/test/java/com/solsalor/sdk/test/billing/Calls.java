/*
 * Test callbacks for every billing call, plus helpers that start calls and drive the purchase
 * dialog. Each Call subclass routes its callback methods to answer(outcome, value), which stores
 * both and opens a one-shot latch. outcome(), value() and error() block through waitUntil, which
 * idles the main looper every 20 ms so that answers posted to the main thread are delivered. buy()
 * chains launch, tap and outcome, so the flow has ended when it returns; page() and tap() find the
 * dialog in the same way.
 */
package com.solsalor.sdk.test.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.FlexionBillingService;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowDialog;

/**
 * Callbacks that record how a call ended. Answers come on other threads: waiting runs the main
 * looper meanwhile and fails after a timeout.
 */
public class Calls {

	/**
	 * Milliseconds, shared by every wait in the tests.
	 */
	private static final long TIMEOUT = 20000;

	public abstract static class Call<T> implements FlexionBillingCallback {
		private final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile because the answering thread writes these fields and the test thread reads
		 * them.
		 */
		private volatile String outcome;
		private volatile T value;
		private volatile BillingError error;

		void answer(String outcome, T value) {
			// Fields are set before the count-down, so a reader that sees the latch open also sees
			// them.
			this.outcome = outcome;
			this.value = value;
			done.countDown();
		}

		@Override
		public void onError(BillingError error) {
			// Stored before answer() so that error() can read it once the latch opens.
			this.error = error;
			answer("onError", null);
		}

		/** The callback method that answered. */
		public String outcome() {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return done.getCount() == 0;
				}
			});
			return outcome;
		}

		/** What a successful answer carried; fails on an error. */
		public T value() {
			// outcome() waits first; value stays null for onUserCanceled and for Consumed.
			if ("onError".equals(outcome())) {
				fail("unexpected error " + error);
			}
			return value;
		}

		/** The error's type; fails on any other answer. */
		public BillingError.ResponseType error() {
			assertEquals("onError", outcome());
			// Every error must carry a description, or the test fails here.
			assertNotNull(error.getDescription());
			return error.getResponseType();
		}
	}

	public static class Supported extends Call<ItemType> implements OnQueryBillingSupportedCallback {
		public void onSuccess(ItemType itemType) {
			answer("onSuccess", itemType);
		}
	}

	public static class Items extends Call<Map<String, Item>> implements OnQueryItemDetailsFinishedCallback {
		public void onSuccess(ItemType itemType, Map<String, Item> items) {
			answer("onSuccess", items);
		}
	}

	public static class Purchases extends Call<Map<String, Purchase>> implements OnQueryGetPurchasesFinishedCallback {
		public void onSuccess(ItemType itemType, Map<String, Purchase> purchases) {
			answer("onSuccess", purchases);
		}
	}

	public static class Consumed extends Call<Void> implements OnConsumeFinishedCallback {
		public void onSuccess() {
			answer("onSuccess", null);
		}
	}

	public static class Purchased extends Call<Purchase> implements OnPurchaseFinishedCallback {
		public void onSuccess(Purchase purchase) {
			answer("onSuccess", purchase);
		}

		public void onPending(Purchase purchase) {
			answer("onPending", purchase);
		}

		public void onUserCanceled() {
			answer("onUserCanceled", null);
		}
	}

	public static Map<String, Item> items(FlexionBillingService billing, ItemType type, String... ids) {
		Items items = new Items();
		billing.getItemDetails(type, list(ids), items);
		return items.value();
	}

	public static Map<String, Purchase> purchases(FlexionBillingService billing) {
		Purchases purchases = new Purchases();
		billing.getPurchases(ItemType.IN_APP, list(), purchases);
		return purchases.value();
	}

	/**
	 * Returns without waiting, so tests can inspect or act on the dialog before anything is
	 * tapped.
	 */
	static Purchased launch(FlexionBillingService billing, Activity activity, String itemId) {
		Purchased purchased = new Purchased();
		billing.launchPurchaseFlow(activity, itemId, ItemType.IN_APP, "payload", purchased);
		return purchased;
	}

	/** A purchase flow ended by tapping the option. */
	static Purchased buy(FlexionBillingService billing, Activity activity, String itemId, String option) {
		Purchased purchased = launch(billing, activity, itemId);
		tap(option);
		// Waits for the answer, so the flow has ended before the caller goes on.
		purchased.outcome();
		return purchased;
	}

	static List<String> list(String... ids) {
		// Calling it with no ids gives an empty list, which the billing calls treat as all items
		// or purchases.
		return Arrays.asList(ids);
	}

	static Set<String> set(String... ids) {
		// A set lets tests compare keySet() results regardless of order.
		return new HashSet<String>(list(ids));
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			while (!condition.call()) {
				// The clock is checked only after the condition fails, so a condition that already
				// holds never times out.
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which is an Error and not an Exception, so
					// the catch below lets it pass unchanged.
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Checked exceptions from the condition, and an InterruptedException from the sleep,
			// are rethrown as test failures.
			throw new AssertionError(e);
		}
	}

	/** The page of the purchase dialog that is showing, once it is. */
	static PurchaseOptionsWebView page() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Only a showing PurchaseOptionsDialog counts; other dialogs keep the wait going.
				return dialog instanceof PurchaseOptionsDialog && dialog.isShowing();
			}
		});
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The page is expected to be the first child of the dialog's content view.
		return (PurchaseOptionsWebView) content.getChildAt(0);
	}

	/** Taps an option as the page does, by navigating to action://OPTION. */
	static void tap(String option) {
		PurchaseOptionsWebView page = page();
		// The prefix and the option form the same URL the page would load, e.g. "OK" selects the
		// OK option.
		page.getWebViewClient().shouldOverrideUrlLoading(page, PurchaseOptionsWebView.ACTION_TAG + option);
	}
}
