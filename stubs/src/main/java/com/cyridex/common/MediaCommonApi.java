/*
 * Plain stand-in for the maker's media library (not published). The servers call
 * initStreamCover() at start; nothing in this code uses what it would set up.
 */
package com.cyridex.common;

import org.apache.log4j.Logger;

public class MediaCommonApi {

	private static Logger logger = Logger.getLogger(MediaCommonApi.class);

	public static void initStreamCover() {
		logger.info("media library stand-in: stream cover not set up");
	}
}
