/*
 * Holds the intent action name that identifies the remote test billing service.
 */
package com.solsalor.sdk.test.service;

public class FlexionSdkTestAIDLActions {

	public static String REMOTE_TEST_BILLING_SERVICE = "com.solsalor.sdk.test.REMOTE_TEST_BILLING_SERVICE";
	
}
