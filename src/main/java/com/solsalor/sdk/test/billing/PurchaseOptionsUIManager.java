/*
 * Drives one simulated purchase. It shows a progress dialog, then builds the options web view and
 * the dialog that holds it, and turns the link the user taps into a call on the test billing
 * server plus a callback to the purchase listener. Every outcome method, including the back-press
 * cancel, finishes by dismissing both dialogs through closeFlexionUI. triggerPurchase must run
 * first, because screenChange and the click handling use the web view it creates.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;

class PurchaseOptionsUIManager implements IBackPressedHandler {

	private final Item item;
	private final String developerPayload;
	private final Activity activity;

	private PurchaseOptionsProgressDialog progressDialog;
	private PurchaseOptionsDialog optionsDialog;
	private PurchaseOptionsWebView purchaseOptionsView;
	private final OnPurchaseFinishedCallback purchaseListener;
	private final IFlexionBillingServer flexionServer;

	public PurchaseOptionsUIManager(final Activity activity, final IFlexionBillingServer flexionServer, final Item item, final String developerPayload, final OnPurchaseFinishedCallback purchaseListener) {
		this.activity = activity;
		this.developerPayload = developerPayload;
		this.item = item;
		this.purchaseListener = purchaseListener;
		this.flexionServer = flexionServer;
	}

	public synchronized void triggerPurchase() {
		// The progress dialog covers the wait while the web view is built; showProgressDialog
		// first closes any dialogs that are still open.
		showProgressDialog();

		// The pending flag is read from the server here and again in recreateDialog, so both the
		// view and the dialog height depend on whether this item has a pending purchase.
		purchaseOptionsView = new PurchaseOptionsWebView(activity, item, this, flexionServer.hasPendingPurchase(item));
		purchaseOptionsView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Every link load is intercepted: the action is the URL with the tag removed, so
				// the tag followed by "PENDING" gives "PENDING", and returning true stops the web
				// view from navigating.
				showProgressDialog();
				// option links have the form ACTION_TAG followed by the action
				simulatePurchaseClick(url.replace(PurchaseOptionsWebView.ACTION_TAG, ""));
				return true;
			}
		});
		
		recreateDialog();
	}

	private void recreateDialog() {
		// The previous dialog is dismissed before a new one takes over the same web view.
		if (optionsDialog != null) {
			optionsDialog.dismiss();
		}
		
		optionsDialog = new PurchaseOptionsDialog(activity, item, this, purchaseOptionsView, flexionServer.hasPendingPurchase(item));
		
		// runOnUiThread runs the task at once when called on the UI thread and otherwise posts it,
		// so callers on other threads see the dialog appear later.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FSdkTestLog.info("STARTING Flexion Billing purchase flow UI");
				optionsDialog.show();
			}
		});
	}
	
	public synchronized void screenChange() {
		((ViewManager) purchaseOptionsView.getParent()).removeView(purchaseOptionsView);
		recreateDialog();
	}
	
	private void showProgressDialog() {
		closeFlexionUI();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is fetched once per manager and reused on later calls.
				if (progressDialog == null) {
					progressDialog = PurchaseOptionsProgressDialog.getInstance(activity);
				}
				progressDialog.show();
			}
		});
	}

	private void simulatePurchaseClick(final String action) {
		FSdkTestLog.debug("The purchase action: " + action);
		if ("OK".equalsIgnoreCase(action)) {
			simulateSuccessfulPurchase();
		} else if ("PENDING".equalsIgnoreCase(action)) {
			simulatePendingPurchase();
		} else if ("CANCEL".equalsIgnoreCase(action)) {
			simulateUserCancel();
		} else if ("PENDING_TO_PURCHASED".equalsIgnoreCase(action)) {
			simulatePendingToPurchased();
		} else if ("PENDING_TO_CANCELED".equalsIgnoreCase(action)) {
			simulatePendingToCanceled();
		} else {
			// Any other action must be the name of a ResponseType constant, as listed by
			// PurchaseOptions; otherwise valueOf throws IllegalArgumentException.
			simulateBillingError(BillingError.ResponseType.valueOf(action), "Test error: " + action);
		}
	}

	private void simulateBillingError(final BillingError.ResponseType errorCode, final String message) {
		flexionServer.simulateBillingError(errorCode, message, purchaseListener);
		closeFlexionUI();
	}

	public void simulateSuccessfulPurchase() {
		flexionServer.simulateSuccessfulPurchase(item, developerPayload, purchaseListener);
		closeFlexionUI();
	}

	private void simulatePendingPurchase() {
		flexionServer.simulatePendingPurchase(item, developerPayload, purchaseListener);
		closeFlexionUI();
	}

	private void simulatePendingToPurchased() {
		flexionServer.pendingPurchaseToPurchased(item);
		// The server has already moved the pending item; the listener is told through onError with
		// type ERROR and a message that explains the transition.
		purchaseListener.onError(new TestBillingErrorImpl(BillingError.ResponseType.ERROR, "Simulated PENDING to PURCHASED transition. The item should be returned with the next getPurchases() call"));
		closeFlexionUI();
	}

	private void simulatePendingToCanceled() {
		flexionServer.pendingPurchaseToCanceled(item);
		purchaseListener.onError(new TestBillingErrorImpl(BillingError.ResponseType.ERROR, "Simulated PENDING to CANCELED transition. The item is treated as failed."));
		closeFlexionUI();
	}

	private void closeFlexionUI() {
		FSdkTestLog.info("CLOSING Flexion Billing purchase flow UI");
		// The null checks cover calls made before the dialogs exist, such as the first
		// showProgressDialog in triggerPurchase.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (optionsDialog != null) {
			optionsDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// A back press counts as a user cancel, which is reported to the listener before the
		// dialogs close.
		simulateUserCancel();
	}

	private void simulateUserCancel() {
		purchaseListener.onUserCanceled();
		closeFlexionUI();
	}
}
