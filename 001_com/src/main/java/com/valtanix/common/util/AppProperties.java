package com.valtanix.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application settings in conf/application.properties on the classpath, read once on first use.
 */
public class AppProperties {

	private static AppProperties instance;

	private final Properties properties = new Properties();

	private AppProperties() throws IOException {
		final InputStream in = AppProperties.class.getResourceAsStream("/conf/application.properties");
		if (in == null) {
			throw new IOException("conf/application.properties not found on the classpath");
		}
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * A failed read is not remembered, so the next call tries again.
	 */
	public static synchronized AppProperties getInstance() throws IOException {
		if (instance == null) {
			instance = new AppProperties();
		}
		return instance;
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
