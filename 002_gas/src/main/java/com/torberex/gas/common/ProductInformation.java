package com.torberex.gas.common;

import java.io.InputStream;
import java.util.Properties;

public class ProductInformation {

	private ProductInformation() {
	}

	/**
	 * The product properties object.  
	 */
	private static Properties productProps = null;

	/**
	 * Does lazy loading and returning of the product properties object with the product information in it.
	 */
	private static Properties getProductProperties() {
		// Loaded on first use and kept for later calls.
		if (productProps == null) {
			try {
				productProps = new Properties();
				// A missing resource gives a null stream, and Properties.load then throws; the
				// catch sets Version to "unknown", so the identification reads "JGAS/unknown".
				try (InputStream in = new ProductInformation().getClass().getClassLoader().getResourceAsStream("jgas.properties");){
					productProps.load(in);
				}
			} catch (final Exception ioe) {
				ioe.printStackTrace();
				productProps.setProperty("Version", "unknown");
			}
		}

		return productProps;
	}

	/**
	 * Returns the product identification string used for client/connection identification
	 */
	public static String getIdentification() {
		return  "JGAS/" + getVersion();
	}

	/**
	 * Return the version.
	 */
	public static String getVersion() {
		return getProductProperties().getProperty("Version");
	}
};
