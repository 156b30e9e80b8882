package com.cyridex.css.exception;

/**
 * Unchecked base of the business errors. The error code is an HTTP status string such as "404",
 * which ReceiveHandler answers with.
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public BaseException(String errorMsg, String errorDetail, String errorCode, Object[] parameters,
			Throwable cause, String errorLanguage) {
		super(errorMsg == null ? errorCode : errorDetail == null ? errorMsg : errorMsg + ": " + errorDetail, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
