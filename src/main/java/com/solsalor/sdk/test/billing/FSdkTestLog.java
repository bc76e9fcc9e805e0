/*
 * Sends messages to android.util.Log at debug, info, warn or error level, optionally with a
 * Throwable, always under one fixed tag so all test-mode output can be filtered together.
 */
package com.solsalor.sdk.test.billing;

import android.util.Log;

/**
 * Simple SDK wrapper around common Android Log mechanism.
 */
class FSdkTestLog {

	private static final String LOGGER_TAG = "FlexionBillingService_TEST_MODE";

	public static void debug(String infoMsg) {
		Log.d(LOGGER_TAG, infoMsg);
	}

	public static void info(String infoMsg) {
		Log.i(LOGGER_TAG, infoMsg);
	}

	public static void warn(String warnMsg) {
		Log.w(LOGGER_TAG, warnMsg);
	}

	public static void warn(String warnMsg, Throwable tr) {
		Log.w(LOGGER_TAG, warnMsg, tr);
	}

	public static void error(String errorMsg) {
		Log.e(LOGGER_TAG, errorMsg);
	}

	public static void error(String errorMsg, Throwable tr) {
		Log.e(LOGGER_TAG, errorMsg, tr);
	}

}
