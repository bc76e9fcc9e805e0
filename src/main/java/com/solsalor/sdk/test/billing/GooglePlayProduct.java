/*
 * Holds one Google Play product as read from CSV and is created only through its Builder. The
 * builder collects raw strings and lists. The constructor parses the two boolean flags and indexes
 * locales by locale code and prices by country in LinkedHashMaps, so lookups go by key while the
 * listed order is kept. Price lookups fall back to the first listed price when no country is
 * given.
 */
package com.solsalor.sdk.test.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GooglePlayProduct
{
	private final String productId;
	private final String publishedState;
	private final String purchaseType;
	private final boolean autoTranslate;
	private final Map<String, ProductLocale> productLocales;
	private final boolean autoFillPrices;
	private final Map<String, LocalisedPrice> localisedPrices;
	
	private GooglePlayProduct(String productId, String publishedState, String purchaseType, String autoTranslate, List<ProductLocale> productLocales, String autoFillPrices, List<LocalisedPrice> localisedPrices)
	{
		this.productId = productId;
		this.publishedState = publishedState;
		this.purchaseType = purchaseType;
		// parseBoolean ignores case and treats anything else as false: "TRUE" gives true, while
		// "yes" or the builder's default "" gives false.
		this.autoTranslate = Boolean.parseBoolean(autoTranslate);
		this.productLocales = new LinkedHashMap<String, ProductLocale>();
		for (ProductLocale productLocale : productLocales) {
			// A repeated locale keeps its first position in the order but takes the later entry's
			// value, since LinkedHashMap re-insertion does not reorder; prices below behave the
			// same way.
			this.productLocales.put(productLocale.locale, productLocale);
		}
		this.autoFillPrices = Boolean.parseBoolean(autoFillPrices);
		this.localisedPrices = new LinkedHashMap<String, LocalisedPrice>();
		for (LocalisedPrice localisedPrice : localisedPrices) {
			this.localisedPrices.put(localisedPrice.country, localisedPrice);
		}
	}

	public String getProductId() {
		return productId;
	}

	public String getPublishedState() {
		return publishedState;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public boolean isAutoTranslate() {
		return autoTranslate;
	}
	
	public Collection<ProductLocale> getProductLocales() {
		return productLocales.values();
	}

	/**
	 * Null or empty gives null rather than a default; otherwise an exact, case-sensitive key match
	 * is needed.
	 */
	public ProductLocale getProductLocale(String locale) {
		if (locale == null || locale.length() == 0) {
			return null;
		}
		return productLocales.get(locale);
	}

	public boolean isAutoFillPrices() {
		return autoFillPrices;
	}

	public Collection<LocalisedPrice> getLocalisedPrices() {
		return localisedPrices.values();
	}
	
	public LocalisedPrice getDefaultLocalisedPrice() {
		if (localisedPrices.size() == 0) {
			return null;
		}
		// Insertion order makes this the first price added to the builder.
		return localisedPrices.values().iterator().next();
	}

	/**
	 * A null or empty country means the default price; a country that is not listed gives null,
	 * not the default.
	 */
	public LocalisedPrice getLocalisedPrice(String country) {
		if (country == null || country.length() == 0) {
			return getDefaultLocalisedPrice();
		}
		return localisedPrices.get(country);
	}

	public static class ProductLocale
	{
		private final String locale;
		private final String title;
		private final String description;

		public ProductLocale(String locale, String title, String description)
		{
			this.locale = locale;
			this.title = title;
			this.description = description;
		}

		public String getLocale() {
			return locale;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}
	}
	
	public static class LocalisedPrice
	{
		private final String country;
		private final Long microUnitsPrice;
			
		private LocalisedPrice(String country, String price)
		{
			this.country = country;
			// The price text must be a whole number of micro-units; otherwise Long.valueOf throws
			// NumberFormatException, which aborts the CSV parse.
			this.microUnitsPrice = Long.valueOf(price);
		}
		
		public String getCountry() {
			return country;
		}

		public Long getMicroUnitsPrice() {
			return microUnitsPrice;
		}

		public String getFormattedPrice() {
			// Divides micro-units by one million as a float: 990000 gives "0.99", 2290000 gives
			// "2.29" and 1000000 gives "1.0".
			return "" + (getMicroUnitsPrice() / 1000000f);
		}
	}

	public static class Builder
	{
		/**
		 * Unset fields stay empty strings, so unset flags parse as false.
		 */
		private String productId = "";
		private String publishedState = "";
		private String purchaseType = "";
		private String autoTranslate = "";
		private List<ProductLocale> productLocales = new ArrayList<ProductLocale>();
		private String autoFillPrices = "";
		private List<LocalisedPrice> localisedPrices = new ArrayList<LocalisedPrice>();

		public Builder()
		{
		}

		public Builder productId(String productId)
		{
			this.productId = productId;
			return this;
		}

		public Builder publishedState(String publishedState)
		{
			this.publishedState = publishedState;
			return this;
		}

		public Builder purchaseType(String purchaseType)
		{
			this.purchaseType = purchaseType;
			return this;
		}

		public Builder autoTranslate(String autoTranslate)
		{
			this.autoTranslate = autoTranslate;
			return this;
		}

		public Builder productLocale(String locale, String title, String description)
		{
			productLocales.add(new ProductLocale(locale, title, description));
			return this;
		}
		
		public Builder autoFillPrices(String autoFillPrices)
		{
			this.autoFillPrices = autoFillPrices;
			return this;
		}

		public Builder localisedPrice(String country, String price)
		{
			localisedPrices.add(new LocalisedPrice(country, price));
			return this;
		}

		public GooglePlayProduct build()
		{
			return new GooglePlayProduct(
					productId,
					publishedState,
					purchaseType,
					autoTranslate,
					productLocales,
					autoFillPrices,
					localisedPrices
					);
		}
	}

}
