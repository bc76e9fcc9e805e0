/*
 * Holds one process-wide billing service that is built lazily by reflection. createBillingService
 * must succeed with a non-null Context before getBillingServiceInstance is called, or that call
 * throws. Both entry points synchronize on the class, so concurrent first calls create at most one
 * instance.
 */
package com.solsalor.sdk;

import android.content.Context;

import com.solsalor.sdk.billing.FlexionBillingService;

import java.lang.reflect.Constructor;

public class Flexion {

	/**
	 * Set once by createBillingService and never cleared here, so the Context passed on later
	 * calls is ignored.
	 */
	private static FlexionBillingService BILLING_SERVICE;
	private static final String TEST_BILLING_SERVICE_IMPL_CLASS = "com.solsalor.sdk.test.billing.SimulatedFlexionBillingService";
	
	private Flexion() {
	}

	public static synchronized FlexionBillingService getBillingServiceInstance() {
		
		if (BILLING_SERVICE == null) {
			throw new IllegalStateException("You must call createBillingService before this operation");
		}
		
		return BILLING_SERVICE;
	}
	
	public static synchronized FlexionBillingService createBillingService(Context context) {
		
		if (context == null) {
			throw new IllegalStateException("Context must not be null");
		}
		
		if (BILLING_SERVICE == null) {
			BILLING_SERVICE = createSimulatedBillingServiceInstance(context);
		}
		
		return BILLING_SERVICE;
	}
	
	private static FlexionBillingService createSimulatedBillingServiceInstance(Context context) {
		FlexionBillingService fbs;
		
		try {
			Class<FlexionBillingService> clazz = (Class<FlexionBillingService>)Class.forName(TEST_BILLING_SERVICE_IMPL_CLASS);
			
			Constructor<FlexionBillingService> constructor = clazz.getDeclaredConstructor(Context.class);
			// Lets the constructor run even when it isn't public; any reflection or constructor
			// failure is rethrown as a RuntimeException that names the cause.
			constructor.setAccessible(true);
			
			fbs = constructor.newInstance(context);
		} 
		catch (Exception e) {
			throw new RuntimeException("Flexion Test Implementation can't be instantiated: " + e.getClass().getName() + " - " + e.getMessage(), e);
		}
		
		return fbs;
	}
	
}
