/*
 * Parses one-row CSV strings laid out as in HEADER, and checks how prices are read and which
 * malformed rows are refused with which message.
 */
package com.solsalor.sdk.test.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;

public class GooglePlayCsvParserTest {

	/**
	 * Seven columns; the locale column holds locale;title;description and the price column holds
	 * country;price pairs.
	 */
	private static final String HEADER = "Product ID,Published State,Purchase Type,Auto Translate,Locale;Title;Description,Auto Fill Prices,Price\n";

	@Test
	public void theFirstPriceOfARowIsItsDefault() throws Exception {
		// Prices are given in millionths: 1500000 reads as "1.5" and 990000 as "0.99"; the first
		// pair, DE, is also the default returned for null.
		GooglePlayProduct product = parse("p,published,managed_by_android,TRUE,en-US;T;D,false,DE;1500000;US;990000").iterator().next();
		assertEquals("1.5", product.getLocalisedPrice(null).getFormattedPrice());
		assertEquals("0.99", product.getLocalisedPrice("US").getFormattedPrice());
		// A country that is not listed has no price at all, instead of falling back to the
		// default.
		assertNull(product.getLocalisedPrice("FR"));
	}

	@Test
	public void malformedRowsAreRefused() {
		// Rows need exactly seven fields; this one has six.
		assertRefused("should have 7 CSV fields but found 6", "p,published,managed_by_android,true,en-US;T;D,false");
		// The locale column lacks its description.
		assertRefused("incomplete product locale", "p,published,managed_by_android,true,en-US;T,false,US;990000");
		// The last price pair has a country but no price.
		assertRefused("incomplete localised price", "p,published,managed_by_android,true,en-US;T;D,false,US;990000;DE");
		assertRefused("Unexpected escape character", "p,published,managed_by_android,true,en-US;T;D,false,US;990000\\");
		// A decimal price cannot be read as whole millionths, so number parsing fails.
		assertRefused("For input string", "p,published,managed_by_android,true,en-US;T;D,false,US;0.99");
	}

	private static void assertRefused(String reason, String row) {
		Exception refused = assertThrows(Exception.class, () -> parse(row));
		assertTrue(refused.getMessage(), refused.getMessage().contains(reason));
	}

	private static Set<GooglePlayProduct> parse(String row) throws Exception {
		String csv = HEADER + row + "\n";
		return new GooglePlayCsvParser("test.csv").parse(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
	}
}
