package com.cyridex.css.util;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class CommonUtil {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final Random RANDOM = new SecureRandom();

	/**
	 * A random UUID without its dashes, 32 hex digits.
	 */
	public static String createUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	public static void deleteFileDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileDir(child);
			}
		}
		dir.delete();
	}

	/**
	 * The files in dir whose names start with prefix and end with "." + suffix, in name order.
	 */
	public static List<File> getFileList(String prefix, String suffix, File dir) {
		List<File> files = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				String name = child.getName();
				if (child.isFile() && name.startsWith(prefix) && name.endsWith("." + suffix)) {
					files.add(child);
				}
			}
		}
		files.sort(null);
		return files;
	}

	/**
	 * A random string of letters and digits of the given length.
	 */
	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}
}
