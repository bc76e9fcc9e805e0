/*
 * Checks the billing service's lifecycle through the Flexion entry point. Before any service
 * exists, asking for the instance or creating one from a null context throws
 * IllegalStateException. Once a service is created from an activity, the getter and a second
 * create from the application context both return that same instance, which answers IN_APP as
 * supported.
 */
package com.solsalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.FlexionBillingService;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.test.billing.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlexionTest {

	@Test
	public void createBillingServiceStartsOneServiceFromFlexionXml() {
		// Order matters: these two checks hold only while no service has been created.
		assertThrows(IllegalStateException.class, () -> Flexion.getBillingServiceInstance());
		assertThrows(IllegalStateException.class, () -> Flexion.createBillingService((Context) null));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlexionBillingService service = Flexion.createBillingService(activity);
		assertSame(service, Flexion.getBillingServiceInstance());
		// A second create returns the existing instance even though a different context is passed.
		assertSame(service, Flexion.createBillingService(activity.getApplication()));

		Calls.Supported supported = new Calls.Supported();
		service.isBillingSupported(ItemType.IN_APP, supported);
		// value() waits for the answer and fails the test on onError.
		assertEquals(ItemType.IN_APP, supported.value());
	}
}
