/*
 * Holds the outcome of an operation. The no-argument constructor marks success, while the
 * Throwable constructor marks failure and copies the throwable's message into message.
 */
package com.velrera.exception;

import com.rv.restclient.RestException;

public class Response {

    public int errorCode;
    public String message;
    public Object apiResponse;
    private boolean isSucces;

    public Response() {
        this.isSucces = true;
    }

    public Response(Throwable e) {
        this.isSucces = false;
        setMessage(e);
    }

    public boolean isSucces() {
        return isSucces;
    }

    private void setMessage(Throwable e) {
        message = e.getMessage();
        if (e instanceof RestException) {
            RestException restException = (RestException) e;

        }
    }
}
