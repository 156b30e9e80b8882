/*
 * Stand-in for the maker's cloud-storage library (not published): the string helpers it offers.
 */
package com.cyridex.base.cloud.storage.util;

public class StringUtil {

	public static boolean stringIsBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * The value as a number; blank or non-numeric text gives 0.
	 */
	public static int praseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
