/*
 * Wraps each billing callback so that every result is logged and then delivered to the caller's
 * callback on a newly started thread. wrapProxy chooses the wrapper with instanceof checks in a
 * fixed order. CallbackProxy supplies the shared onError, the logging and the name used in logs.
 * Each result starts its own thread, so when one wrapper receives two results, nothing orders
 * their delivery relative to each other.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import java.util.Map;

class SimulatedBillingCallbackProxy {

	/**
	 * Each branch returns a proxy that implements the interface it matched, which is what makes
	 * the cast hold. An object implementing several callback interfaces takes the first match. For
	 * example, one implementing both OnPurchaseFinishedCallback and OnConsumeFinishedCallback gets
	 * a consume proxy, which lacks onPending.
	 */
	@SuppressWarnings("unchecked")
	public static <CALLBACK extends FlexionBillingCallback> CALLBACK wrapProxy(CALLBACK original){
		if(original instanceof OnConsumeFinishedCallback){
			return (CALLBACK)new OnConsumeFinishedCallbackProxy((OnConsumeFinishedCallback)original);
		}
		else if(original instanceof OnPurchaseFinishedCallback){
			return (CALLBACK)new OnPurchaseFinishedCallbackProxy((OnPurchaseFinishedCallback)original);
		}
		else if(original instanceof OnQueryGetPurchasesFinishedCallback){
			return (CALLBACK)new OnQueryGetPurchasesFinishedCallbackProxy((OnQueryGetPurchasesFinishedCallback)original);
		}
		else if(original instanceof OnQueryBillingSupportedCallback){
			return (CALLBACK)new IsBillingSupportedCallbackProxy((OnQueryBillingSupportedCallback)original);
		}
		else if(original instanceof OnQueryItemDetailsFinishedCallback){
			return (CALLBACK)new OnQueryItemDetailsFinishedCallbackProxy((OnQueryItemDetailsFinishedCallback)original);
		}
		else{
			// A null original fails every instanceof check and ends here, with "null" in the
			// message.
			throw new IllegalArgumentException("Callback type \"" + original + "\" is not recognised!");
		}
	}

	/**
	 * Holds the wrapped callback and gives every wrapper the same threaded onError, so subclasses
	 * only add their success-style methods.
	 */
	private static abstract class CallbackProxy<PROXY_CALLBACK extends FlexionBillingCallback> implements FlexionBillingCallback{
		protected final PROXY_CALLBACK proxied;
		
		CallbackProxy(PROXY_CALLBACK proxied){
			this.proxied = proxied;
		}

		@Override
		public void onError(final BillingError error) {
			// The caller of onError returns at once; the log line and proxied.onError run later on
			// the new thread.
			new Thread(){
				@Override
				public void run() {
					log("onError(" + error + ")");
					proxied.onError(error);
				}}.start();
		}
		
		/**
		 * Prefixes each message with toString, so log lines name the wrapped callback's class
		 * rather than the proxy.
		 */
		protected void log(final String s){
			FSdkTestLog.debug(this.toString() + ": " +  s);
		}
		
		@Override
		public String toString(){
			// Also used when the service logs "calling ..." with the proxy, so those messages
			// identify the caller's callback too.
			return Utils.className(proxied);
		}
	}
	
	private static class OnConsumeFinishedCallbackProxy extends CallbackProxy<OnConsumeFinishedCallback> implements OnConsumeFinishedCallback{

		OnConsumeFinishedCallbackProxy(OnConsumeFinishedCallback proxied) {
			super(proxied);
		}
		
		@Override
		public void onSuccess() {
			// Same pattern as onError: log, then forward on a fresh thread.
			new Thread(){
				@Override
				public void run() {
					log("onSuccess()");
					proxied.onSuccess();
				}}.start();
		}
	}
	
	private static class OnPurchaseFinishedCallbackProxy extends CallbackProxy<OnPurchaseFinishedCallback> implements OnPurchaseFinishedCallback{

		OnPurchaseFinishedCallbackProxy(OnPurchaseFinishedCallback proxied) {
			super(proxied);
		}
		
		@Override
		public void onSuccess(final Purchase purchase) {
			new Thread(){
				@Override
				public void run() {
					log("onSuccess(" + purchase + ")");
					proxied.onSuccess(purchase);
				}}.start();
		}

		@Override
		public void onPending(final Purchase purchase) {
			new Thread(){
				@Override
				public void run() {
					log("onPending(" + purchase + ")");
					proxied.onPending(purchase);
				}}.start();
		}

		/**
		 * Cancels go through a thread as well, so every outcome of a purchase reaches the caller
		 * asynchronously.
		 */
		@Override
		public void onUserCanceled() {
			new Thread(){
				@Override
				public void run() {
					log("onUserCanceled()");
					proxied.onUserCanceled();
				}}.start();
		}
	}
	
	private static class OnQueryGetPurchasesFinishedCallbackProxy 
		extends CallbackProxy<OnQueryGetPurchasesFinishedCallback> 
		implements OnQueryGetPurchasesFinishedCallback{

		OnQueryGetPurchasesFinishedCallbackProxy(OnQueryGetPurchasesFinishedCallback proxied) {
			super(proxied);
		}

		@Override
		public void onSuccess(final ItemType itemType, final Map<String, Purchase> purchases) {
			// The map is forwarded by reference, so the log and the caller see the same object.
			new Thread(){
				@Override
				public void run() {
					log("onSuccess(" + itemType + ", " + purchases + ")");
					proxied.onSuccess(itemType, purchases);
				}}.start();
		}
	}
	
	private static class IsBillingSupportedCallbackProxy extends CallbackProxy<OnQueryBillingSupportedCallback> implements OnQueryBillingSupportedCallback{

		IsBillingSupportedCallbackProxy(OnQueryBillingSupportedCallback proxied) {
			super(proxied);
		}
		
		@Override
		public void onSuccess(final ItemType itemType) {
			new Thread(){
				@Override
				public void run() {
					log("onSuccess(" + itemType + ")");
					proxied.onSuccess(itemType);
				}}.start();
		}
	}
	
	private static class OnQueryItemDetailsFinishedCallbackProxy 
	extends CallbackProxy<OnQueryItemDetailsFinishedCallback> 
	implements OnQueryItemDetailsFinishedCallback {

		OnQueryItemDetailsFinishedCallbackProxy(OnQueryItemDetailsFinishedCallback proxied) {
			super(proxied);
		}

		@Override
		public void onSuccess(final ItemType itemType, final Map<String, Item> itemDetails) {
			// Receives the merged item map from either server path and delivers it on a separate
			// thread like the other results.
			new Thread(){
				@Override
				public void run() {
					log("onSuccess(" + itemType + ", " + itemDetails + ")");
					proxied.onSuccess(itemType, itemDetails);
				}}.start();
		}
	}
	
}
