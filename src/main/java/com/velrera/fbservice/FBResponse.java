/*
 * Receives FBService results: an Album list, or null on failure.
 */
package com.velrera.fbservice;

public interface FBResponse {

    void onComplete(Object data);

}
