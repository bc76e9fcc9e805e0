/*
 * Imports products from a Google Play CSV asset as test items. parseXml takes the asset path,
 * locale and price country from attributes of the gpItemCsvImport element. loadGooglePlayCsvFile
 * then opens that asset through the parent parser's AssetManager, parses it with
 * GooglePlayCsvParser and turns each product into a SimulatedItem. parseXml must run first, since
 * it sets the fields the load reads.
 */
package com.solsalor.sdk.test.billing;

import android.content.res.AssetManager;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

class GooglePlayCsvImporter implements XmlParserUtil.IXmlParser {

	//<gpItemCsvImport assetFile="examplegoogleplay.csv" locale="ro" priceCountry="RO"/>

	private String assetFilePath;
	private String locale;
	private String priceCountry;

	public String getAssetFilePath() {
		return assetFilePath;
	}

	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
		assetFilePath = xmlPullParser.getAttributeValue(nameSpace, "assetFile");
		locale = xmlPullParser.getAttributeValue(nameSpace, "locale");
		priceCountry = xmlPullParser.getAttributeValue(nameSpace, "priceCountry");
	}

	@Override
	public void validateXml() throws Exception {}

	@Override
	public String xmlTagName() {
		return "gpItemCsvImport";
	}

	Set<Item> loadGooglePlayCsvFile(DescriptorXmlParser descriptorXmlParser) throws Exception
	{
		AssetManager assetManager = descriptorXmlParser.assetManager;
		InputStream csvInputStream = assetManager.open(assetFilePath);
		GooglePlayCsvParser csvParser = new GooglePlayCsvParser(assetFilePath);

		Set<GooglePlayProduct> gpProducts;
		// The stream is closed in finally, so a parse exception does not leave the asset open.
		try {
			gpProducts = csvParser.parse(csvInputStream);
		} finally {
			csvInputStream.close();
		}

		Set<Item> items = new HashSet<Item>(gpProducts.size());
		for(GooglePlayProduct gpProduct : gpProducts) {
			items.add(gpProduct2Item(gpProduct, locale, priceCountry));
		}
		return items;
	}

	

	private Item gpProduct2Item(GooglePlayProduct gpProduct, String locale, String priceCountry) {
		String id = gpProduct.getProductId();
		// Every imported product becomes an IN_APP item, whatever its purchase type.
		ItemType type = ItemType.IN_APP;
		// A null or empty priceCountry falls back to the first listed price; a country with no
		// listed price gives an empty price string.
		GooglePlayProduct.LocalisedPrice localisedPrice = gpProduct.getLocalisedPrice(priceCountry);
		String price = (localisedPrice == null) ? "" : localisedPrice.getFormattedPrice();
		GooglePlayProduct.ProductLocale productLocale = gpProduct.getProductLocale(locale);
		String title = productLocale.getTitle();
		String description = productLocale.getDescription();
		return new SimulatedItem(id, type, price, title, description, 0L, "");
	}
}
