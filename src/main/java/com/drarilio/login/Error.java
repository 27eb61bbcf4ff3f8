/*
 * Carries an error code and message, both empty strings until set, through chained setters that
 * return the same object.
 */
package com.drarilio.login;

public class Error {

	private String errorCode = "";
	private String errorMessage = "";

	public Error setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Error setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
