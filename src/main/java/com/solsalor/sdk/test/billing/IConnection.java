package com.solsalor.sdk.test.billing;

/**
 * Implemented by objects holding a connection that must be released.
 */
interface IConnection {

	/**
	 * Closes this connection.
	 */
	void closeConnection();

}
