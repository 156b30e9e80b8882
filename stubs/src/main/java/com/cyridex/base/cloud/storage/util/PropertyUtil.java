/*
 * Stand-in for the maker's cloud-storage library (not published): holds the settings file that
 * the servers load at start.
 */
package com.cyridex.base.cloud.storage.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {

	private static Properties properties = new Properties();

	/**
	 * Loads the properties file at path, replacing whatever was loaded before.
	 */
	public static void init(String path) throws IOException {
		Properties loaded = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			loaded.load(in);
		}
		properties = loaded;
	}

	/**
	 * The trimmed value, or null when the key is not set.
	 */
	public static String getProperty(String key) {
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * The value as a number; a missing or non-numeric value gives 0.
	 */
	public static int getPropertyAsInt(String key) {
		return StringUtil.praseInt(getProperty(key));
	}
}
