/*
 * Progress dialog for the busy moments of the purchase flow, cached as one static instance tied to
 * an activity. getInstance builds a new dialog when the activity differs or the cached one has
 * been dismissed. dismiss clears the stored activity, so the next request always starts fresh.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

class PurchaseOptionsProgressDialog extends Dialog {

	private static PurchaseOptionsProgressDialog INSTANCE;

	public static PurchaseOptionsProgressDialog getInstance(final Activity activity) {
		// Comparing activities by identity keeps a dialog from being shown over an activity other
		// than the one it was created for.
		if (INSTANCE == null || INSTANCE.activity != activity) {
			INSTANCE = new PurchaseOptionsProgressDialog(activity);
		}
		return INSTANCE;
	}

	private Activity activity;

	private PurchaseOptionsProgressDialog(final Activity activity) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);

		this.activity = activity;
		
		// The window feature has to be requested before setContentView, which Android rejects once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A transparent background shows only the progress content over the dimmed screen, in a
		// window 85% of the display wide and 20% high.
		getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		setContentView(ProgressDialogContentFactory.make(activity, true));
		final Display d = getWindow().getWindowManager().getDefaultDisplay();
		getWindow().setLayout((int) (d.getWidth() * 0.85), (int) (d.getHeight() * 0.2));
		getWindow().getAttributes().dimAmount = 0.7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCancelable(false);
	}

	@Override
	public void dismiss() {
		// With activity set to null, the check in getInstance fails for every live activity, so a
		// later call builds a new dialog.
		activity = null;
		super.dismiss();
	}
}
