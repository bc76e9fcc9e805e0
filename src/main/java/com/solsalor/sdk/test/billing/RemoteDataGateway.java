/*
 * Moves simulated item and purchase data between this app and a separate test billing service
 * reached over a bound AIDL interface, keyed by this app's package name. Each get or set call
 * starts a new thread that asks the shared RemoteBillingServiceConnection to connect, then makes
 * its remote call in onConnected or reports a TimeoutException in onTimeout. Results and errors
 * come back only through the supplied callback, so callers must chain any follow-up work, such as
 * a set after a get, inside that callback.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.test.billing.AbsRemoteServiceConnection.IRemoteConnection;
import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

import java.util.concurrent.TimeoutException;

class RemoteDataGateway {

	private final Context context;
	
	RemoteDataGateway(Context context) {
		this.context = context;
	}
	
	/**
	 * Every remote get and set passes this package name, so data is read and written per calling
	 * app.
	 */
	String getAppId() {
		return context.getPackageName();
	}
	
	interface IRemoteItemsDataCallback extends IRemoteDataErrorCallback {
		void onSuccess(final SimulatedItemsDataRemote remoteData);
	}
	
	interface IRemotePurchasesDataCallback extends IRemoteDataErrorCallback {
		void onSuccess(final SimulatedPurchasesDataRemote remotePurchasesData);
	}
	
	@SuppressWarnings("synthetic-access")
	void getRemotePurchasesData(final IRemotePurchasesDataCallback getPurchaseCallback) {
		log("calling getRemotePurchasesData...");
		
		connect(new IRemoteConnection<FlexionSdkTestBillingApi>() {
			
			@Override
			public void onTimeout() {
				getPurchaseCallback.onError( new TimeoutException("Connection to remote test app timed out!") );
			}
			
			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				SimulatedPurchasesDataRemote remoteData = null;
				// Any exception, whether from the binder call, from wrapping the result, or thrown
				// by the callback's own onSuccess, lands in the catch and is reported through the
				// same callback's onError.
				try {
					remoteData = new SimulatedPurchasesDataRemote( remoteServiceApi.getPurchases(getAppId()) );
					log("getRemotePurchasesData - success! remote app returned :[" + remoteData + "]");
					
					if (getPurchaseCallback != null) {
						getPurchaseCallback.onSuccess(remoteData);
					}
				} catch (Exception ex) {
					log("getRemotePurchasesData - failed! remote call failed due to: " + ex.getMessage());
					handleError(getPurchaseCallback, ex);
				}
			}
		});
	}
	
	@SuppressWarnings("synthetic-access")
	void setRemotePurchasesData(final SimulatedPurchasesDataRemote remoteData, final IRemotePurchasesDataCallback setPurchaseCallback) {
		log("calling setRemotePurchasesData([" + remoteData + "])");
		
		connect(new IRemoteConnection<FlexionSdkTestBillingApi>() {
			
			@Override
			public void onTimeout() {
				// The setters' timeout paths tolerate a null callback; the getters' are always given one.
				if (setPurchaseCallback != null) {
					setPurchaseCallback.onError( new TimeoutException("Connection to remote test app timed out!") );
				}
			}
			
			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				try {
					// The local data is converted to its parcelable form for the binder call; the
					// callback then receives the same object that was passed in, not data read
					// back from the remote app.
					remoteServiceApi.setPurchases(getAppId(), remoteData.toParcelablePurchases());
					log("setRemotePurchasesData - success!");
					
					if (setPurchaseCallback != null) {
						setPurchaseCallback.onSuccess(remoteData);
					}
				} catch (Exception ex) {
					log("setRemotePurchasesData - failed! due to: " + ex.getMessage());
					handleError(setPurchaseCallback, ex);
				}
			}
		});
	}
	
	@SuppressWarnings("synthetic-access")
	void getRemoteItemsData(final IRemoteItemsDataCallback getItemsCallback) {
		log("calling getRemoteItemsData...");
		
		connect(new IRemoteConnection<FlexionSdkTestBillingApi>() {
			
			@Override
			public void onTimeout() {
				getItemsCallback.onError( new TimeoutException("Connection to remote test app timed out!") );
			}
			
			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				SimulatedItemsDataRemote remoteData = null;
				try {
					remoteData = new SimulatedItemsDataRemote( remoteServiceApi.getItems(getAppId()) );
					log("getRemoteItemsData - success! remote app returned :[" + remoteData + "]");
					
					if (getItemsCallback != null) {
						getItemsCallback.onSuccess(remoteData);
					}
				} catch (Exception ex) {
					log("getRemoteItemsData - failed! remote call failed due to: " + ex.getMessage());
					handleError(getItemsCallback, ex);
				}
			}
		});
	}
	
	@SuppressWarnings("synthetic-access")
	void setRemoteItemsData(final SimulatedItemsDataRemote remoteData, final IRemoteItemsDataCallback setItemsCallback) {
		log("calling setRemoteItemsData([" + remoteData + "])");
		
		connect(new IRemoteConnection<FlexionSdkTestBillingApi>() {
			
			@Override
			public void onTimeout() {
				// The item write-back passes a null callback, as onConnected below allows.
				if (setItemsCallback != null) {
					setItemsCallback.onError( new TimeoutException("Connection to remote test app timed out!") );
				}
			}
			
			@Override
			public void onConnected(FlexionSdkTestBillingApi remoteServiceApi) {
				try {
					remoteServiceApi.setItems(getAppId(), remoteData.toParcelableItems());
					log("setRemoteItemsData - success!");
					
					if (setItemsCallback != null) {
						setItemsCallback.onSuccess(remoteData);
					}
				} catch (Exception ex) {
					log("setRemoteItemsData - failed! due to: " + ex.getMessage());
					handleError(setItemsCallback, ex);
				}
			}
		});
	}
	
	/**
	 * Delivers the error to the callback when there is one; with a null callback the stack trace
	 * is printed so the failure still shows in the log.
	 */
	private void handleError(IRemoteDataErrorCallback callback, Exception ex) {
		if (callback != null) {
			callback.onError(ex);
		} else {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs the connect on a new thread so the caller returns at once; getInstance is given the
	 * stored context and keys on its application context, so every gateway in one app shares one
	 * connection.
	 */
	private void connect(final IRemoteConnection<FlexionSdkTestBillingApi> remoteConnection) {
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				RemoteBillingServiceConnection.getInstance(context).connect(remoteConnection);
			}
		}).start();
	}
	
	@SuppressWarnings("synthetic-access")
	public void closeConnection() {
		RemoteBillingServiceConnection.getInstance(context).closeConnection();
	}
	
	private static void log(final String message) {
		FSdkTestLog.debug("Flexion Test Remote-gateway: " + message);
	}
	
	/**
	 * Error half shared by both callback interfaces, and the parameter type of handleError, so
	 * either kind of callback can be passed to it.
	 */
	private interface IRemoteDataErrorCallback {
		void onError(Exception ex);
	}
}
