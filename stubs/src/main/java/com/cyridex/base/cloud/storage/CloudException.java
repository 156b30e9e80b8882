/*
 * Stand-in for the maker's cloud-storage library (not published): a failed storage call.
 */
package com.cyridex.base.cloud.storage;

public class CloudException extends Exception {

	private static final long serialVersionUID = 1L;

	public CloudException(String message) {
		super(message);
	}

	public CloudException(String message, Throwable cause) {
		super(message, cause);
	}
}
