/*
 * Runs one shop session against the billing service from a single JUnit test: it binds the
 * test-data billing service, asks whether each item type is supported, lists all items and
 * purchases, fetches the chosen item, runs one purchase flow per requested option, and consumes
 * the item if a purchase for it is then listed. Each call gets its own Answer subclass, which
 * prints the result and opens a one-shot latch. await() idles the main looper until that latch
 * opens or 30 seconds pass, so the calls run strictly one after another. tap() watches the same
 * latch, so it stops looking for a dialog once the flow has already answered.
 */
package com.solsalor.example.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsalor.sdk.Flexion;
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
import com.solsalor.sdk.test.service.FlexionSdkTestAIDLActions;
import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;
import com.solsalor.sdk.test.service.billing.TestDataBillingService;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game's shop screen using the test billing service, with the taps a person would make.
 * Robolectric is the Android host here. Run it with
 * mvn -q test -Dtest=ShopExample [-Dexample.item=gold] [-Dexample.option=OK[,OPTION...]]
 */
@RunWith(RobolectricTestRunner.class)
public class ShopExample {

	@Test
	public void shop() {
		// setup() takes the activity through create, start and resume, so it is visible and can
		// host the purchase dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The test-data service is registered before the billing service is created, so a bind
		// made in remote mode finds it; the returned interface is not needed here.
		installTestDataApp(activity.getApplication());
		String itemId = System.getProperty("example.item", "gold");
		// Options are comma separated, e.g. -Dexample.option=PENDING,PENDING_TO_PURCHASED runs two
		// flows for the same item.
		String options = System.getProperty("example.option", "OK");

		FlexionBillingService billing = Flexion.createBillingService(activity);
		// One query per ItemType constant, each awaited before the next so the printed answers
		// stay in order; an onError answer still opens the latch, so an unsupported type does not
		// stop the run.
		for (ItemType type : ItemType.values()) {
			Supported supported = new Supported("isBillingSupported " + type);
			billing.isBillingSupported(type, supported);
			supported.await();
		}
		Items items = new Items("getItemDetails");
		// An empty id list asks for every item of the type.
		billing.getItemDetails(ItemType.IN_APP, Collections.<String>emptyList(), items);
		items.await();
		Purchases purchases = new Purchases("getPurchases");
		billing.getPurchases(ItemType.IN_APP, Collections.<String>emptyList(), purchases);
		purchases.await();
		// The shop shows the chosen item before it is bought.
		items = new Items("getItemDetails " + itemId);
		billing.getItemDetails(ItemType.IN_APP, Collections.singletonList(itemId), items);
		items.await();

		// Each option starts a new flow for the same item, so a later flow sees whatever the
		// earlier ones stored; options are trimmed, so "OK, CANCEL" also works.
		for (String option : options.split(",")) {
			Purchased purchased = new Purchased("launchPurchaseFlow " + itemId);
			billing.launchPurchaseFlow(activity, itemId, ItemType.IN_APP, "example payload", purchased);
			// tap runs before await because tap itself idles the looper until the dialog shows; if
			// the answer comes first, for example for an unknown item, it returns without tapping.
			tap(purchased, option.trim());
			purchased.await();
		}

		purchases = new Purchases("getPurchases");
		billing.getPurchases(ItemType.IN_APP, Collections.<String>emptyList(), purchases);
		purchases.await();
		// Purchases are keyed by item id; null when the item is not listed, or when getPurchases
		// answered onError and the map stayed empty, and then consuming is skipped.
		Purchase purchase = purchases.purchases.get(itemId);
		if (purchase != null) {
			Consumed consumed = new Consumed("consumePurchase " + purchase.getToken());
			billing.consumePurchase(purchase.getToken(), consumed);
			consumed.await();
		}
		// Disposed only after every answer has arrived, since each await returned before this
		// point.
		billing.dispose();
	}

	/**
	 * Taps an option of the purchase dialog, as its page does: by navigating its WebView to
	 * action://OPTION. Nothing is tapped when the flow ended without a dialog.
	 */
	private static void tap(Answer answer, String option) {
		// The same 30 second limit as await; if it runs out here, the await that follows reports
		// the missing answer.
		long end = System.currentTimeMillis() + 30000;
		while (answer.done.getCount() > 0 && System.currentTimeMillis() < end) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// isShowing skips the last dialog once it has been dismissed, e.g. after an earlier
			// flow.
			if (dialog != null && dialog.isShowing()) {
				ViewGroup content = dialog.findViewById(android.R.id.content);
				// A dialog whose first content child is not a WebView is passed over and the
				// search goes on.
				if (content.getChildAt(0) instanceof WebView) {
					WebView page = (WebView) content.getChildAt(0);
					System.out.println("  tap " + option);
					// The client is called directly, as if the page had navigated to the URL; the
					// method returns after exactly one tap.
					page.getWebViewClient().shouldOverrideUrlLoading(page, "action://" + option);
					return;
				}
			}
			// Idling lets posted main-thread work, such as showing the dialog, run before the next
			// look.
			idle(50);
		}
	}

	/**
	 * Installs the stand-in of the test-data app, which the billing service binds in remote mode,
	 * and returns its interface.
	 */
	public static FlexionSdkTestBillingApi installTestDataApp(Application application) {
		// The component is added to the package manager along with an intent filter for the remote
		// action, so an intent for that action resolves to this service.
		ComponentName component = new ComponentName(application, TestDataBillingService.class);
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(application.getPackageManager()).addIntentFilterForService(component,
				new IntentFilter(FlexionSdkTestAIDLActions.REMOTE_TEST_BILLING_SERVICE));
		Intent intent = new Intent(FlexionSdkTestAIDLActions.REMOTE_TEST_BILLING_SERVICE).setComponent(component);
		// The service is created and bound directly to get its binder;
		// setComponentNameAndServiceForBindService then hands that binder to any bindService call
		// for the component.
		IBinder binder = Robolectric.setupService(TestDataBillingService.class).onBind(intent);
		shadowOf(application).setComponentNameAndServiceForBindService(component, binder);
		return FlexionSdkTestBillingApi.Stub.asInterface(binder);
	}

	/**
	 * Runs the main thread's pending work, then waits up to the given time.
	 */
	private static void idle(long millis) {
		// Work posted to the main looper, such as answers delivered on the main thread, runs here;
		// the sleep then leaves time for other threads.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Prints the answer of one call; await() keeps the main thread running until it came.
	 */
	private abstract static class Answer implements FlexionBillingCallback {
		final String call;
		/**
		 * One count: the first answer opens it, and any later answer only prints.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		Answer(String call) {
			this.call = call;
		}

		void print(String result) {
			System.out.println(call + " -> " + result);
			// Counted down after printing, so the line appears before await returns.
			done.countDown();
		}

		@Override
		public void onError(BillingError error) {
			// An error counts as an answer, so await returns normally after it.
			print("onError " + error.getResponseType() + ": " + error.getDescription());
		}

		void await() {
			long end = System.currentTimeMillis() + 30000;
			while (done.getCount() > 0 && System.currentTimeMillis() < end) {
				idle(20);
			}
			// Reached either when the latch opened or when 30 seconds passed; only the second case
			// throws.
			if (done.getCount() > 0) {
				throw new AssertionError(call + " gave no answer");
			}
		}
	}

	private static class Supported extends Answer implements OnQueryBillingSupportedCallback {
		Supported(String call) {
			super(call);
		}

		public void onSuccess(ItemType itemType) {
			print("onSuccess " + itemType);
		}
	}

	private static class Items extends Answer implements OnQueryItemDetailsFinishedCallback {
		Items(String call) {
			super(call);
		}

		public void onSuccess(ItemType itemType, Map<String, Item> items) {
			print("onSuccess " + items);
		}
	}

	private static class Purchases extends Answer implements OnQueryGetPurchasesFinishedCallback {
		/**
		 * Starts empty so the lookup by item id works even when the call answered onError.
		 */
		Map<String, Purchase> purchases = Collections.emptyMap();

		Purchases(String call) {
			super(call);
		}

		public void onSuccess(ItemType itemType, Map<String, Purchase> purchases) {
			// Kept for the later lookup of the bought item's purchase.
			this.purchases = purchases;
			print("onSuccess " + purchases);
		}
	}

	private static class Purchased extends Answer implements OnPurchaseFinishedCallback {
		Purchased(String call) {
			super(call);
		}

		public void onSuccess(Purchase purchase) {
			print("onSuccess " + purchase);
		}

		public void onPending(Purchase purchase) {
			print("onPending " + purchase);
		}

		public void onUserCanceled() {
			print("onUserCanceled");
		}
	}

	private static class Consumed extends Answer implements OnConsumeFinishedCallback {
		Consumed(String call) {
			super(call);
		}

		public void onSuccess() {
			print("onSuccess");
		}
	}
}
