/*
 * Turns a Google Play product CSV stream into GooglePlayProduct objects. The first line is dropped
 * as a header, and every other line must split into exactly seven fields. Field 4 is split again
 * on semicolons into locale, title and description triples, and field 6 into country and price
 * pairs, all fed to a GooglePlayProduct.Builder. Any malformed line aborts the whole parse with an
 * Exception naming the file and line.
 */
package com.solsalor.sdk.test.billing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GooglePlayCsvParser {

	private final String fileName;
	
	public GooglePlayCsvParser(String fileName) {
		this.fileName = fileName;
	}

	public Set<GooglePlayProduct> parse(InputStream in) throws Exception {
		Set<GooglePlayProduct> products = new HashSet<GooglePlayProduct>();
		
		Reader rd = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(rd);

		String line;
		int lineNumber = 0;
		while ((line = br.readLine()) != null) {
			lineNumber++;

			System.out.println(line);

			if (lineNumber == 1) {
				System.out.println("Ignoring header line");
			}
			else {
				String[] parsed = parseCsv(line, ',', '\\');
				int n = 7;
				if (parsed.length != n) {
					throw new Exception("Malformed Google Play CSV file " + fileName + " at line " + lineNumber + ": should have " + n + " CSV fields but found " + parsed.length);
				}
				
				GooglePlayProduct.Builder productBuilder = new GooglePlayProduct.Builder()
						.productId(parsed[0])
						.publishedState(parsed[1])
						.purchaseType(parsed[2])
						.autoTranslate(parsed[3])
						;

				// The line split has already consumed one level of backslashes, so a semicolon
				// that must stay inside a title is written \\\; in the file: the first pass yields
				// \; and this pass yields a literal semicolon.
				String[] parsedProductLocales = parseCsv(parsed[4], ';', '\\');
				// An empty field still yields one empty token, so an empty locale column fails
				// this check, as does an empty price column below.
				if ((parsedProductLocales.length % 3) != 0) {
					throw new Exception("Malformed Google Play CSV file " + fileName + " at line " + lineNumber + ": incomplete product locale");
				}

				for (int i = 0; i < parsedProductLocales.length; i += 3) {
					productBuilder.productLocale(parsedProductLocales[i], parsedProductLocales[i + 1], parsedProductLocales[i + 2]);
				}
				
				productBuilder.autoFillPrices(parsed[5]);
				
				String[] parsedLocalisedPrices = parseCsv(parsed[6], ';', '\\');
				if ((parsedLocalisedPrices.length % 2) != 0) {
					throw new Exception("Malformed Google Play CSV file " + fileName + " at line " + lineNumber + ": incomplete localised price");
				}

				for (int i = 0; i < parsedLocalisedPrices.length; i += 2) {
					productBuilder.localisedPrice(parsedLocalisedPrices[i], parsedLocalisedPrices[i + 1]);
				}

				products.add(productBuilder.build());
			}
		}
		
		return products;
	}
	
	/**
	 * Splits on delimiter, with escape making the next character literal; ++i skips that character
	 * so it never counts as a delimiter. The last token is always added, so "a;b" gives two
	 * tokens, "a;" gives "a" and "", and "" gives one empty token.
	 */
	private String[] parseCsv(String data, char delimiter, char escape) throws Exception
	{
		List<String> parsed = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		char[] chars = data.toCharArray();

		for (int i=0; i<chars.length; i++) {
			char c = chars[i];
			if (c == escape) {
				if (i == chars.length - 1) {
					throw new Exception("Unexpected escape character " + escape + "");
				}
				sb.append(chars[++i]);
			}
			else if (c == delimiter) {
				parsed.add(sb.toString());
				sb.setLength(0);
			}
			else {
				sb.append(c);
			}
		}
		parsed.add(sb.toString());

		return parsed.toArray(new String[parsed.size()]);
	}
}

/* Example GooglePlay CSV file:

Product ID,Published State,Purchase Type,Auto Translate,Locale;Title;Description,Auto Fill Prices,Price
arabic_skin_package,published,managed_by_android,true,en-US;English Package;Adds skin in Arabic style,FALSE,CA;2290000;USD;US;990000;USD
dinner_jacket_for_arabs,inactive,managed_by_android,false,en-US;English Package;Adds skin in Arabic style,FALSE,CA;1000000;USD;US;1010000;USD
lapp_power_arm,published,managed_by_android,TRUE,en-US;English Package;Adds skin in Arabic style,FALSE,CA;1020000;USD;US;1030000;USD

 */
