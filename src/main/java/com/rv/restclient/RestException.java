package com.rv.restclient;

/**
 * Generic exception class
 *
 */
public class RestException extends Exception {

	/**
	 * 1025 socket timeout, 1026 unknown host, 1027 other transport failure; 1000 a server error.
	 */
	public final int errorCode;

	public RestException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
