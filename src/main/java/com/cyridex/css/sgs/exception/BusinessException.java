package com.cyridex.css.sgs.exception;

/**
 * A request that cannot be served; the error code is the HTTP status to answer with.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public BusinessException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
