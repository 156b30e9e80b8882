/*
 * An application exception that carries an error code plus an optional message, detail, message
 * parameters, cause and language. Each constructor forwards to BaseException's six-argument
 * constructor in the order message, detail, code, parameters, cause, language. Arguments a
 * constructor does not take are passed as null.
 */
package com.cyridex.css.exception;

public class BusinessException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Error codes are HTTP status numbers held as strings. AUTH_FAILED is the code
	 * DigestAuthFilter throws on any authentication failure.
	 */
	public static final String AUTH_FAILED = "401";
	public static final String NOT_SUPPORT = "404";

	public BusinessException(String errorCode) {
		super(null, null, errorCode, null, null, null);
	}

	public BusinessException(String errorCode, Object[] parameters) {
		super(null, null, errorCode, parameters, null, null);
	}

	public BusinessException(String errorCode, Throwable e) {
		super(null, null, errorCode, null, e, null);
	}

	public BusinessException(String errorCode, Object[] parameters, Throwable e) {
		super(null, null, errorCode, parameters, e, null);
	}

	/**
	 * Here the first String is the language, unlike the three-String overloads below, where it is
	 * the message. Any two-String call resolves to this overload, so a message passed first would
	 * be taken as the language.
	 */
	public BusinessException(String errorLanguage, String errorCode) {
		super(null, null, errorCode, null, null, errorLanguage);
	}

	public BusinessException(String errorMsg, String errorCode,
			Object[] parameters) {
		super(errorMsg, null, errorCode, parameters, null, null);
	}

	public BusinessException(String errorMsg, String errorCode,
			Object[] parameters, Throwable e) {
		super(errorMsg, null, errorCode, parameters, e, null);
	}

	/**
	 * Three Strings mean message, detail and code. With an Object[] as the third argument instead,
	 * the (message, code, parameters) overload is chosen.
	 */
	public BusinessException(String errorMsg, String errorDetail,
			String errorCode) {
		super(errorMsg, errorDetail, errorCode, null, null, null);
	}

	public BusinessException(String errorMsg, String errorDetail,
			String errorCode, Throwable e) {
		super(errorMsg, errorDetail, errorCode, null, e, null);
	}

	public BusinessException(String errorMsg, String errorDetail,
			String errorCode, Object[] parameters) {
		super(errorMsg, errorDetail, errorCode, parameters, null, null);
	}

	public BusinessException(String errorMsg, String errorDetail,
			String errorCode, Object[] parameters, Throwable e) {
		super(errorMsg, errorDetail, errorCode, parameters, e, null);
	}

}
