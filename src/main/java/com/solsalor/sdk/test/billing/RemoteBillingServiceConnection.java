/*
 * Keeps one shared connection to the remote test billing service per application context and
 * converts the bound binder into its API interface.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;
import android.os.IBinder;

import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

class RemoteBillingServiceConnection extends
		AbsRemoteServiceConnection<FlexionSdkTestBillingApi> {

	private static volatile RemoteBillingServiceConnection INSTANCE;

	private RemoteBillingServiceConnection(Context context) {
		super(context);
	}

	public synchronized static RemoteBillingServiceConnection getInstance(
			Context context) {
		Context appContext = context.getApplicationContext();

		// A different application context replaces the instance, and the old connection is closed
		// first so it is not left bound.
		if (INSTANCE == null) {
			INSTANCE = new RemoteBillingServiceConnection(appContext);
		} else if (INSTANCE.getContext() != appContext) {
			INSTANCE.closeConnection();
			INSTANCE = new RemoteBillingServiceConnection(appContext);
		}

		return INSTANCE;
	}

	@Override
	FlexionSdkTestBillingApi getStub(IBinder service) {
		return FlexionSdkTestBillingApi.Stub.asInterface(service);
	}
}
