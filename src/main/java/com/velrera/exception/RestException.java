package com.velrera.exception;

/**
 * Generic exception class
 *
 */
public class RestException extends Exception {

}
