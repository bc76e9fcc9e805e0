package com.solsalor.sdk.test.billing;

class IDGenerator {

	/**
	 * Same clock based scheme as tokens, with an "o" prefix.
	 */
	public static String newOrderID() {
		return getUniqueId("o");
	}

	public static String newTokenID() {
		return getUniqueId("pt");
	}

	private static String getUniqueId(String prefix) {
		// IDs made within the same millisecond with the same prefix are identical.
		return prefix + System.currentTimeMillis();
	}

}
