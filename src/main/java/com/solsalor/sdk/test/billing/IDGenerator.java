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

	private static long lastId;

	private static synchronized String getUniqueId(String prefix) {
		// The clock, moved on past the last id made, so IDs made within the same millisecond differ.
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return prefix + lastId;
	}

}
