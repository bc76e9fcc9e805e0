/*
 * Feeds XML strings straight to DescriptorXmlParser and checks both what BillingTestData reads
 * from them and which inconsistencies make parsing throw. assertRefused wraps the given test data
 * in flexion, billing and testData elements, and expects the reason text in the message of the
 * thrown exception or of any of its causes.
 */
package com.solsalor.sdk.test.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.solsalor.sdk.billing.ItemType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The test data's rules: what flexion.xml may hold and what it is refused for.
 */
@RunWith(RobolectricTestRunner.class)
public class DescriptorXmlParserTest {

	/**
	 * The same id under two types is allowed, since ids only need to be unique within a type.
	 */
	private static final String ITEMS = "<items><item id='a' type='IN_APP'/><item id='a' type='SUBSCRIPTION'/></items>";

	@Test
	public void billingTestDataIsReadFromTheBillingElement() throws Exception {
		// A billing element nested inside another element is skipped; only the billing element
		// directly under flexion is read, and the uppercase TRUE still reads as true.
		BillingTestData data = parse("<flexion><other><billing/></other><billing>"
				+ "<testData useRemoteTestDataService='TRUE'>" + ITEMS + "</testData></billing></flexion>");
		assertTrue(data.useRemoteTestDataService());
		assertNotNull(data.getItems().get(ItemType.SUBSCRIPTION).get("a"));
	}

	@Test
	public void inconsistentTestDataIsRefused() {
		// The same id and type twice is refused even when the attributes differ.
		assertRefused("Duplicates", "<items><item id='a' type='IN_APP'/><item id='a' type='IN_APP' title='b'/></items>");
		// A second items element is refused.
		assertRefused("multiple items", ITEMS + "<items><item id='a' type='IN_APP'/></items>");
		// Test data without any items element is refused.
		assertRefused("No items", "");
		// A type must name an ItemType constant; the reason text is the one that Enum.valueOf
		// produces.
		assertRefused("No enum constant", "<items><item id='a' type='CONSUMABLE'/></items>");
		// A purchase must refer to a known item.
		assertRefused("non-existing items", ITEMS + "<purchases><purchase type='IN_APP' itemId='b' state='PURCHASED' token='t'/></purchases>");
		// A token may appear only once, even across separate purchases elements.
		assertRefused("multiple purchases with same token", ITEMS
				+ "<purchases><purchase type='IN_APP' itemId='a' state='PURCHASED' token='t'/></purchases>"
				+ "<purchases><purchase type='IN_APP' itemId='c' state='PENDING' token='t'/></purchases>");
		// An itemRef in a condition must name a known item.
		assertRefused("non-existing item", ITEMS + "<getItemDetails><condition><input type='IN_APP'><itemRef id='b'/></input>"
				+ "<output/></condition></getItemDetails>");
		// billingResponse must name a ResponseType constant.
		assertRefused("No enum constant", ITEMS + "<consumePurchase><condition><input purchaseToken='t'/>"
				+ "<output billingResponse='PAYMENT_DECLINED'/></condition></consumePurchase>");
		// A condition without an output element is refused; the reason is matched exactly as the
		// parser words it.
		assertRefused("null ouput", ITEMS + "<isBillingSupported><condition><input type='IN_APP'/></condition></isBillingSupported>");
	}

	@Test
	public void missingFlexionXmlIsRefusedAtStart() {
		// Assets from the system resources hold no flexion.xml, so creating the test data must
		// fail at start.
		Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		assertThrows(IllegalStateException.class, () -> BillingTestData.newInstance(noAssets));
	}

	private static void assertRefused(String reason, String testData) {
		Exception refused = assertThrows(Exception.class,
				() -> parse("<flexion><billing><testData>" + testData + "</testData></billing></flexion>"));
		String causes = "";
		// Collects the message of every exception in the cause chain, since the reason may be on a
		// wrapped cause.
		for (Throwable cause = refused; cause != null; cause = cause.getCause()) {
			causes += " / " + cause.getMessage();
		}
		// The collected chain becomes the failure message, which shows what was actually thrown.
		assertTrue(causes, causes.contains(reason));
	}

	private static BillingTestData parse(String xml) throws Exception {
		DescriptorXmlParser parser = new DescriptorXmlParser(RuntimeEnvironment.getApplication().getAssets());
		FlexionDescriptor descriptor = parser.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return descriptor.getBillingData().getBillingTestData();
	}
}
