/*
 * Dialog with a full-screen theme that hosts the purchase options web view in a dimmed window 85%
 * of the display wide. It forwards back presses to a supplied handler instead of closing itself.
 */
package com.solsalor.sdk.test.billing;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solsalor.sdk.billing.Item;

class PurchaseOptionsDialog extends Dialog {

	public final IBackPressedHandler backPressedHandler;

	public PurchaseOptionsDialog(final Context context, final Item item, final IBackPressedHandler backPressedHandler, final PurchaseOptionsWebView purchaseOptionsView, final boolean isPending) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		final Display d = getWindow().getWindowManager().getDefaultDisplay();
		// Pending dialogs wrap their content height; otherwise the height is 80% of the display,
		// so a 1000 by 2000 display gives an 850 by 1600 window.
		getWindow().setLayout((int) (d.getWidth() * 0.85), isPending ? LayoutParams.WRAP_CONTENT : (int) (d.getHeight() * 0.8));
		getWindow().getAttributes().dimAmount = 0.7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Default cancelling is turned off, so the dialog cannot close on its own; back presses
		// still reach the override below, which hands them to the handler.
		setCancelable(false);
		purchaseOptionsView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(purchaseOptionsView);
		this.backPressedHandler = backPressedHandler;
	}

	@Override
	public void onBackPressed() {
		backPressedHandler.onBackPressed();
	}
}
