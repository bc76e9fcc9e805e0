/*
 * Implements the billing server interface by reading items and purchases from a remote test data
 * app through RemoteDataGateway, while simulated responses and billing-support answers come from a
 * SimulatedFlexionServerLocal built on the same Context. Most operations log, ask the gateway for
 * the remote items or purchases data, and finish in a callback that hands that data to
 * SimulatedFlexionServerLogic or to a handler class, which then reports to the caller's callback.
 * In getPurchases and launchPurchaseFlow a failed fetch is logged and reported as REQUEST_FAILED;
 * the pending-purchase methods only log it. Those pending-purchase methods edit the fetched
 * purchases map and write it back through the gateway, and dispose closes the gateway connection.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.List;

/**
 * Simulated billing server whose items and purchases are fetched from and persisted in
 * a remote application. Responses and billing support checks still come from the local server.
 */
class SimulatedFlexionServerRemote implements IFlexionBillingServer {
	/**
	 * Supplies the configured simulated responses and answers billing-support queries; no items or
	 * purchases are read from it here.
	 */
	private final SimulatedFlexionServerLocal localServer;
	/**
	 * Owns the connection to the remote test data app; every read and write of items and purchases
	 * in this class goes through it, and dispose closes it.
	 */
	private final RemoteDataGateway remoteDataGateway;

	public SimulatedFlexionServerRemote(Context context) {
		localServer = new SimulatedFlexionServerLocal(context);
		remoteDataGateway = new RemoteDataGateway(context);
	}

	/**
	 * Billing support is answered by the local server alone; the remote app is not contacted.
	 */
	@Override
	public void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) throws BillingException {
		log("isBillingSupported(" + itemType + ", " + callback + ")"
				+ "... will call local server as remote isBillingSupported() is not supported yet!");
		localServer.isBillingSupported(itemType, callback);
	}
	 
	@Override
	public void getItemDetails(final ItemType itemType, final List<String> itemIds, 
			final OnQueryItemDetailsFinishedCallback callback) throws BillingException {		
		// The handler carries the query, the local server and the gateway, and is given to the
		// gateway to receive the remote items data; the answer to the caller is produced there.
		final RemoteGetItemDetailsCallbackHandler remoteHandler = new RemoteGetItemDetailsCallbackHandler(
				itemType, itemIds, callback, localServer, remoteDataGateway);
		
		log("getItemDetails(" + itemType + ", " + itemIds + "," + callback + ")");
		remoteDataGateway.getRemoteItemsData(remoteHandler);
	}

	@Override
	public void getPurchases(final ItemType itemType, final List<String> itemIds,
			final OnQueryGetPurchasesFinishedCallback callback) throws BillingException {
		// Taken from the local server before the fetch starts; the callback reads its
		// query-purchases and billing-supported response lists.
		final SimulatedResponses simulatedResponses = localServer.getResponses();
		
		log("getPurchases(" + itemType + ", " + itemIds + "," + callback + ")");
		remoteDataGateway.getRemotePurchasesData(new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				SimulatedFlexionServerLogic.simulateGetPurchases(itemType, itemIds, 
						simulatedResponses.onQueryPurchasedFinishedResponses, 
						simulatedResponses.onQueryBillingSupportedResponses, 
						remotePurchasesData,
						callback);
			}
			@Override
			public void onError(Exception ex) {
				String errorStr = "Failed to get purchases from remote flexion test data app";
				FSdkTestLog.error(errorStr, ex);
				SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED, errorStr, callback);
			}
		});
	}

	@Override
	public void consumePurchase(final String purchaseToken, OnConsumeFinishedCallback callback) throws BillingException {
		// The handler receives the token, the local responses, the gateway and the caller's
		// callback, and is given the remote purchases data once the gateway delivers it.
		final RemoteConsumePurchaseCallbackHandler remoteHandler = new RemoteConsumePurchaseCallbackHandler(
				purchaseToken, localServer.getResponses(), remoteDataGateway, callback);
		
		log("consumePurchase(" + purchaseToken + ", " + callback + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}

	@Override
	public void launchPurchaseFlow(final Activity activity,
			final String itemId, final ItemType itemType, final String payload,
			final OnPurchaseFinishedCallback callback) throws BillingException {
		
		// The item is checked against the remote items data before any purchase UI is shown; an id
		// or type absent there ends in ITEM_UNAVAILABLE instead of a purchase flow.
		remoteDataGateway.getRemoteItemsData(new RemoteDataGateway.IRemoteItemsDataCallback() {
			@Override
			public void onSuccess(SimulatedItemsDataRemote remoteItemsData) {
				final Item item = remoteItemsData.get(itemType, itemId);
				if (item != null) {
					log("launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId + ", " + itemType + ", " + payload + ", " + callback + ")");
					// The purchase UI needs the UI thread; this callback runs on a worker thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SimulatedFlexionServerLogic.launchPurchaseFlow(SimulatedFlexionServerRemote.this, activity, item,
									payload, callback);
						}
					});
				} else {
					SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, 
							"Item NOT FOUND {ItemId: " + itemId + ", itemType: " + itemType + "}", 
							callback);
				}
			}
			@Override
			public void onError(Exception ex) {
				String errorStr = "Failed to validate purchasing item from remote flexion test data app";
				FSdkTestLog.error(errorStr, ex);
				SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED, errorStr,
						callback);
			}
		});
	}
	

	@Override
	public void simulateSuccessfulPurchase(final Item item,
			final String developerPayload,
			final OnPurchaseFinishedCallback callback) {
		// Anonymous subclass: payload, simulatedResponses and updateRemotePurchaseCallback used
		// below are fields inherited from RemoteGetPurchasesCallbackHandler.
		final RemoteGetPurchasesCallbackHandler remoteHandler = new RemoteGetPurchasesCallbackHandler(
				item, developerPayload, remoteDataGateway, localServer.getResponses(), callback) {

			@Override
			void executeLogicAfterGetFromRemote(SimulatedPurchasesDataRemote purchases) {
				// The result goes to updateRemotePurchaseCallback rather than the caller's
				// callback, which was passed to the handler's constructor instead.
				SimulatedFlexionServerLogic.simulateSuccessfulPurchase(
						item, payload, 
						simulatedResponses.onQueryBillingSupportedResponses, 
						purchases, 
						updateRemotePurchaseCallback);
			}
		};

		log("simulateSuccessfulPurchase(" + item + ", " + developerPayload + ", " + callback + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}

	@Override
	public void simulatePendingPurchase(final Item item,
			final String developerPayload,
			final OnPurchaseFinishedCallback callback) {		
		// Same shape as simulateSuccessfulPurchase; only the SimulatedFlexionServerLogic method
		// called differs.
		final RemoteGetPurchasesCallbackHandler remoteHandler = new RemoteGetPurchasesCallbackHandler(
				item, developerPayload, remoteDataGateway, localServer.getResponses(), callback) {

			@Override
			void executeLogicAfterGetFromRemote(SimulatedPurchasesDataRemote purchases) {
				SimulatedFlexionServerLogic.simulatePendingPurchase(
						item, payload, 
						simulatedResponses.onQueryBillingSupportedResponses, 
						purchases, 
						updateRemotePurchaseCallback);
			}
		};

		log("simulatePendingPurchase(" + item + ", " + developerPayload + ", " + callback + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}

	@Override
	public void simulateBillingError(BillingError.ResponseType error, String errorMessage,
			OnPurchaseFinishedCallback callback) {
		log("simulateBillingError(" + error + ", " + errorMessage + ", " + callback + ")");
		// Needs no remote data, so the error is simulated at once without touching the gateway.
		SimulatedFlexionServerLogic.simulateBillingError(error, errorMessage, callback);
	}

	@Override
	public void dispose() {
		remoteDataGateway.closeConnection();
	}
	
	private static void log(String message) {
		FSdkTestLog.debug("Simulated Server (connects to remote app): "  + message);
	}

	@Override
	public boolean hasPendingPurchase(final Item item) {
		// Reset first so that a failed fetch, whose callback leaves the field untouched, yields
		// false rather than the answer of an earlier call.
		hasPendingPurchase = false;
		final RemoteDataGateway.IRemotePurchasesDataCallback remoteHandler = new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onError(Exception ex) {
				String errorStr = "Failed to update purchases from remote flexion test data app";
				FSdkTestLog.error(errorStr, ex);
			}
			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				Purchase purchase = remotePurchasesData.get(item.getType(), item.getId());
				hasPendingPurchase = purchase != null
						&& purchase.getState() == PurchaseState.PENDING;
			}
		};
		
		log("hasPendingPurchase(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
		
		// Returns whatever the callback has stored in the field by the time getRemotePurchasesData
		// returns.
		return hasPendingPurchase;
	}
	
	/**
	 * Written by the callback in hasPendingPurchase and read as that method's return value; shared
	 * by every call on this instance.
	 */
	private boolean hasPendingPurchase = false;

	@Override
	public void pendingPurchaseToPurchased(final Item item) {
		final RemoteDataGateway.IRemotePurchasesDataCallback remoteHandler = new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onError(Exception ex) {
				String errorStr = "Failed to update purchases from remote flexion test data app";
				FSdkTestLog.error(errorStr, ex);
			}
			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				Purchase purchase = remotePurchasesData.get(item.getType(), item.getId());
				// Only a pending purchase is promoted; a missing entry or one in any other state
				// is left as is and nothing is written.
				if(purchase != null
						&& purchase.getState() == PurchaseState.PENDING) {
					// Order id, purchase time, payload and token are carried over and only the
					// state becomes PURCHASED; the constructor runs validateXml, so a null token
					// or time would throw here.
					Purchase newPurchase = new SimulatedPurchase(
							purchase.getItemType(),
							purchase.getOrderId(), 
							purchase.getItemId(), 
							purchase.getPurchaseTime(), 
							PurchaseState.PURCHASED, 
							purchase.getDeveloperPayload(), 
							purchase.getToken());
					
					// The purchase is replaced under its item id key; the modified data is then
					// written back with no completion callback.
					remotePurchasesData.data.get(item.getType()).put(
							purchase.getItemId(), 
							newPurchase);
					remoteDataGateway.setRemotePurchasesData(remotePurchasesData, null);
				}
			}
		};
		
		log("pendingPurchaseToPurchased(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}

	@Override
	public void pendingPurchaseToCanceled(final Item item) {
		RemoteDataGateway.IRemotePurchasesDataCallback remoteHandler 
		= new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onError(Exception ex) {
				String errorStr = "Failed to update purchases from remote flexion test data app";
				FSdkTestLog.error(errorStr, ex);
			}
			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remotePurchasesData) {
				Purchase purchase = remotePurchasesData.get(item.getType(), item.getId());
				if(purchase != null
						&& purchase.getState() == PurchaseState.PENDING) {				
					// Canceling removes the pending entry outright rather than storing a canceled
					// state, then writes the map back with no completion callback.
					remotePurchasesData.data.get(item.getType())
					.remove(purchase.getItemId());
					remoteDataGateway.setRemotePurchasesData(remotePurchasesData, null);
				}
			}
		};
		
		log("pendingPurchaseToCanceled(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(remoteHandler);
	}
}
