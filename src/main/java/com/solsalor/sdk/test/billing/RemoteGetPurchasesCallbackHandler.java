/*
 * Reads purchases from the remote test data service and hands them to a subclass's
 * executeLogicAfterGetFromRemote, which runs the actual purchase logic. Before that, onSuccess
 * wraps the same purchases object in an UpdateRemotePurchaseOnPurchaseFinishedCallback. That
 * wrapper writes the object back through remoteDataGateway, and only after the write succeeds does
 * it pass a success or pending result to originalCallback. A failed remote read and a failed write
 * both reach originalCallback as a REQUEST_FAILED error.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

abstract class RemoteGetPurchasesCallbackHandler implements RemoteDataGateway.IRemotePurchasesDataCallback{

	final Item item;
	final String payload;
	final RemoteDataGateway remoteDataGateway;
	final SimulatedResponses simulatedResponses;
	final OnPurchaseFinishedCallback originalCallback;
	/**
	 * Null until onSuccess runs. It is not final because it can only be built once the remote
	 * purchases object is known.
	 */
	UpdateRemotePurchaseOnPurchaseFinishedCallback updateRemotePurchaseCallback;
	
	
	/**
	 * Handles retrieving/updating purchases data remotely, before dispatching original purchase callback.
	 * @param item item of the purchase-flow.
	 * @param payload simulated payload of original purchase-flow.
	 * @param remoteDataGateway used to read/write remote data.
	 * @param simulatedResponses simulated responses
	 * @param originalCallback original purchase-callback to ultimately dispatch.
	 */
	public RemoteGetPurchasesCallbackHandler(Item item, 
			String payload, 
			RemoteDataGateway remoteDataGateway,
			SimulatedResponses simulatedResponses, 
			OnPurchaseFinishedCallback originalCallback) 
	{
		this.item = item;
		this.payload = payload;
		this.remoteDataGateway = remoteDataGateway;
		this.simulatedResponses = simulatedResponses;
		this.originalCallback = originalCallback;
	}
	
	@Override
	public void onSuccess(final SimulatedPurchasesDataRemote purchases) {
		// Set before the abstract step, so the field already refers to this read's data when
		// executeLogicAfterGetFromRemote runs.
		updateRemotePurchaseCallback = new UpdateRemotePurchaseOnPurchaseFinishedCallback(purchases);
		executeLogicAfterGetFromRemote(purchases);
	}
	
	/**
	 * Receives the same object the update callback saves, so changes made to it here are what gets
	 * written back.
	 */
	abstract void executeLogicAfterGetFromRemote(SimulatedPurchasesDataRemote purchases);

	@Override
	public void onError(final Exception ex) {
		String errorStr = "Failed to update purchases from remote flexion test data app";
		FSdkTestLog.error(errorStr, ex);
		originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
	}
	
	// Saves the remote purchases data before passing the purchase result on to the original callback.
	private class UpdateRemotePurchaseOnPurchaseFinishedCallback implements OnPurchaseFinishedCallback{
		/**
		 * Saved as it stands when a success or pending result arrives, not as it was first read.
		 */
		final SimulatedPurchasesDataRemote remoteData; 
		
		public UpdateRemotePurchaseOnPurchaseFinishedCallback(SimulatedPurchasesDataRemote remoteData) {
			this.remoteData = remoteData;
		}
		
		@Override
		public void onUserCanceled() {
			// NOT USED
		}
		
		@Override
		public void onError(BillingError error) {
			// makes no difference when "saving purchase", propagate the original error:
			originalCallback.onError(error);
		}
		
		@Override
		public void onSuccess(final Purchase purchase) {
			// The purchase is reported only after the write completes; a failed write becomes a
			// REQUEST_FAILED error naming the item and payload instead.
			remoteDataGateway.setRemotePurchasesData(remoteData, new RemoteDataGateway.IRemotePurchasesDataCallback(){

				@Override
				public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
					originalCallback.onSuccess(purchase);
				}

				@Override
				public void onError(Exception e) {
					String errorStr = "Failed complete purchase on remote flexion test data app for " 
							+ item + ", payload: " + payload;
					FSdkTestLog.error(errorStr, e);
					originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
				}});
		}

		@Override
		public void onPending(final Purchase purchase) {
			// Same write-then-forward order as onSuccess, but success of the write leads to
			// onPending.
			remoteDataGateway.setRemotePurchasesData(remoteData, new RemoteDataGateway.IRemotePurchasesDataCallback(){

				@Override
				public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
					originalCallback.onPending(purchase);
				}

				@Override
				public void onError(Exception e) {
					String errorStr = "Failed complete purchase on remote flexion test data app for " 
							+ item + ", payload: " + payload;
					FSdkTestLog.error(errorStr, e);
					originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, errorStr));
				}});
		}
	}

}
