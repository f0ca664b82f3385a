// Stand-in for the Facebook SDK 3 class FacebookRequestError, used because the SDK is not served by any registry here.
package com.facebook;

public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
