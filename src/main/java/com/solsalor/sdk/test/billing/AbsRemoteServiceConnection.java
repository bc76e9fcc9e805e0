package com.solsalor.sdk.test.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.solsalor.sdk.test.service.FlexionSdkTestAIDLActions;

/**
 * Binds to the remote test data service on construction and hands its API to callers once
 * connected.
 */
abstract class AbsRemoteServiceConnection<REMOTE_API> implements ServiceConnection, IConnection {
	
	public static interface IRemoteConnection<T> {
		
		void onTimeout();
		void onConnected(T remoteApi);
	}
	
	/**
	 * Waits at most 10 s, polling every 800 ms, so about 13 checks before onTimeout.
	 */
	private final static long TIMEOUT_TIME_IN_MILLISEC = 10 * 1000; 
	private final static long CHECK_CONNECTION_PERIOD_IN_MILLISEC = 800;
	
	private final Context context;
	private volatile boolean isShuttingDown;
	private volatile REMOTE_API remoteServiceApi;

	AbsRemoteServiceConnection(Context context) {
		super();
		
		this.context = context;
		startConnection();
	}

	/**
	 * Service intents must be explicit, so the action is resolved to the test data app's component
	 * first; with no such app nothing is bound, and callers wait until they time out.
	 */
	private void startConnection() {
		Intent it = new Intent(FlexionSdkTestAIDLActions.REMOTE_TEST_BILLING_SERVICE);
		ResolveInfo service = context.getPackageManager().resolveService(it, 0);
		if (service != null) {
			it.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
			context.bindService(it, this, Context.BIND_AUTO_CREATE);
		}
	}

	public Context getContext() {
		return context;
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		this.remoteServiceApi = null;
		FSdkTestLog.warn("Disconnected from Flexion Test Data app!!");
	}
	
	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		// Ignores a connection that arrives after closeConnection.
		if (!isShuttingDown) {
			remoteServiceApi = getStub(service);
			FSdkTestLog.info("Connected to Flexion Test Data app!");
		}
	}
	
	/**
	 * The callback runs on the caller's thread if already connected, otherwise on a new worker
	 * thread.
	 */
	public synchronized void connect(final IRemoteConnection<REMOTE_API> connection) {

		if (remoteServiceApi != null) {
			// if we're already connected, just immediately return the connection via the callback
			connection.onConnected(remoteServiceApi);
		}
		else {
			// we need to wait for connection
			FSdkTestLog.info("Waiting for remote Flexion Test Data app...");
			// spawn a new thread, so that we don't block the calling thread
			new Thread(new Runnable() {
				public void run() {
					waitForConnection(connection);
				}
			}).start();
		}
	}
	
	private void waitForConnection(final IRemoteConnection<REMOTE_API> connection) {
		long timeout = System.currentTimeMillis() + TIMEOUT_TIME_IN_MILLISEC;
		try {
			// Stops early on shutdown; a shutdown then reports onTimeout, because the API was
			// cleared.
			while (remoteServiceApi == null && System.currentTimeMillis() < timeout && !isShuttingDown) {
				Thread.sleep(CHECK_CONNECTION_PERIOD_IN_MILLISEC);
			}
			
			if (remoteServiceApi == null) {
				FSdkTestLog.warn("Remote call to Flexion Test Data app timed out!");
				connection.onTimeout();
			} else {
				connection.onConnected(remoteServiceApi);
			}
			
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the callback is not called in this case.
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void closeConnection() {
		
		// Set before unbinding so a late onServiceConnected and any waiting loop both see the
		// shutdown.
		this.isShuttingDown = true;
		this.remoteServiceApi = null;
		
		try {
			this.context.unbindService(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	abstract REMOTE_API getStub(IBinder service);
}
