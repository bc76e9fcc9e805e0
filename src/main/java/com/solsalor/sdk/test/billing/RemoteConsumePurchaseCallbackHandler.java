/*
 * Chains a consume request across the remote test data app: it receives the purchases fetched from
 * that app, runs the simulated consume on them, and only after the changed data has been written
 * back does it report success to the caller's callback. Consume errors reach that callback
 * unchanged, while failures to fetch or write back become REQUEST_FAILED errors naming the token.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingError.ResponseType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.test.billing.RemoteDataGateway.IRemotePurchasesDataCallback;

class RemoteConsumePurchaseCallbackHandler implements IRemotePurchasesDataCallback {

	final String purchaseToken;
	final SimulatedResponses simulatedResponses;
	final RemoteDataGateway remoteDataGateway;
	final OnConsumeFinishedCallback originalCallback;
	
	/**
	 * Second stage: holds the fetched data so that a successful consume is followed by a
	 * write-back of that same object to the remote app.
	 */
	private class UpdateRemotePurchaseOnConsumeFinishedCallback implements OnConsumeFinishedCallback {
		
		final SimulatedPurchasesDataRemote remoteData;
		
		public UpdateRemotePurchaseOnConsumeFinishedCallback(SimulatedPurchasesDataRemote remoteData) {
			this.remoteData = remoteData;
		}
		
		@Override
		public void onError(BillingError billingError) {
			originalCallback.onError(billingError);
		}

		@Override
		public void onSuccess() {
			remoteDataGateway.setRemotePurchasesData(remoteData, new IRemotePurchasesDataCallback() {
				
				@Override
				public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
					// This is the only place originalCallback.onSuccess is called, so the caller
					// sees success only once the remote app has accepted the updated purchases.
					originalCallback.onSuccess();
				}
				
				@Override
				public void onError(Exception ex) {
					String errorStr = "Failed update consumed token: " + purchaseToken + ", on remote flexion test data app";
					FSdkTestLog.error(errorStr, ex);
					originalCallback.onError( new TestBillingErrorImpl(ResponseType.REQUEST_FAILED, errorStr) );
				}
			});
		}
	}
	
	public RemoteConsumePurchaseCallbackHandler(String purchaseToken, SimulatedResponses simulatedResponses, RemoteDataGateway remoteGateway, OnConsumeFinishedCallback originalCallback) {
		this.purchaseToken = purchaseToken;
		this.simulatedResponses = simulatedResponses;
		this.remoteDataGateway = remoteGateway;
		this.originalCallback = originalCallback;
	}

	@Override
	public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
		// The consume runs against the data just fetched, using the configured consume responses;
		// its outcome comes back through updateOnSuccessCallback.
		UpdateRemotePurchaseOnConsumeFinishedCallback updateOnSuccessCallback = new UpdateRemotePurchaseOnConsumeFinishedCallback(remotePurchasesData);
		SimulatedFlexionServerLogic.simulateConsumePurchase(purchaseToken, simulatedResponses.onConsumeFinishedResponses, remotePurchasesData, updateOnSuccessCallback);
	}

	@Override
	public void onError(Exception ex) {
		String errorStr = "Failed to consume with token: " + purchaseToken + ", on remote flexion test data app";
		FSdkTestLog.error(errorStr, ex);
		originalCallback.onError( new TestBillingErrorImpl(ResponseType.REQUEST_FAILED, errorStr) );
	}
}
