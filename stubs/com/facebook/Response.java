// Stand-in for the Facebook SDK 3 class Response, used because the SDK is not served by any registry here.
package com.facebook;

/**
 * The answer to one Request: the raw JSON text and, on failure, an error whose raw form is
 * {"error":{"message":"..."}}.
 */
public class Response {

	private final Request request;
	private final String rawResponse;
	private final FacebookRequestError error;

	Response(Request request, String rawResponse, FacebookRequestError error) {
		this.request = request;
		this.rawResponse = rawResponse;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public Request getRequest() {
		return request;
	}
}
