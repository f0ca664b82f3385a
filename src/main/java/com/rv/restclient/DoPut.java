/*
 * Builds an HTTP PUT the same way as the POST path: 40-second timeouts, the client's Content-Type
 * and headers, and one chosen body, then RestClient.executeRequest.
 */
package com.rv.restclient;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DoPut {
	void doPut(RestClient client) throws UnsupportedEncodingException,
			RestException {

		HttpPut request = new HttpPut(client.url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);

		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds //
		// which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 40000);
		request.setParams(httpParameters);
		request.addHeader("Content-Type", client.contentType);

		for (NameValuePair h : client.headers) {
			request.addHeader(h.getName(), h.getValue());
		}

		// Later setEntity calls replace earlier ones: non-empty jsonObject text wins over
		// jsonBody, which wins over the form params encoded as UTF-8.
		if (!client.params.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(client.params, "UTF-8"));
		}
		// initClient always sets jsonObject to a new JSONObject, so length() counts the keys added
		// through addJsonParam.
		if (client.jsonObject.length() > 0) {
			String tempBody = client.jsonObject.toString();
			if (!TextUtils.isEmpty(tempBody)) {
				request.setEntity(new StringEntity(tempBody, "UTF-8"));
			} else {
				request.setEntity(new StringEntity(client.jsonBody, "UTF-8"));
			}
		} else {
			// TextUtils.isEmpty treats null and "" alike, so a jsonBody left null by initClient
			// sends no body.
			if (!TextUtils.isEmpty(client.jsonBody)) {
				request.setEntity(new StringEntity(client.jsonBody, "UTF-8"));
			}
		}
		client.executeRequest(request);
	}

}
