/*
 * Builds the content of a progress dialog: a FrameLayout holding a single ProgressBar, centred at
 * its wrapped size.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Builds the content of the progress dialog from framework views alone.
 */
class ProgressDialogContentFactory {

	/**
	 * The flag is passed straight to the bar, and the activity is the context of both views.
	 */
	static View make(Activity activity, boolean indeterminate) {
		FrameLayout content = new FrameLayout(activity);
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setIndeterminate(indeterminate);
		content.addView(progressBar, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return content;
	}
}
