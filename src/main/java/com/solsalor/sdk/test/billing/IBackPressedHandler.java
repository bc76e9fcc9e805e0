package com.solsalor.sdk.test.billing;

/**
 * Implemented by components that react to the back button.
 */
interface IBackPressedHandler {

	/**
	 * Invoked when the back button is pressed.
	 */
	void onBackPressed();

}
