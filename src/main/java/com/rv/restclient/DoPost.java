/*
 * Builds an HTTP POST to client.url with 40-second timeouts, the client's Content-Type and custom
 * headers. It chooses one body from the client's fields, then passes the request to
 * RestClient.executeRequest.
 */
package com.rv.restclient;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DoPost {

	void doPost(RestClient client) throws UnsupportedEncodingException,
			RestException {

		HttpPost request = new HttpPost(client.url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);

		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds //
		// which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 40000);
		request.setParams(httpParameters);
		// The header comes from contentType whichever body is chosen below, and contentType
		// defaults to form-encoded.
		request.addHeader("Content-Type", client.contentType);
		Log.e("Teh content type ", "The value " + client.contentType);
		for (NameValuePair h : client.headers) {
			Log.e("Rest Header", h.getName());
			request.addHeader(h.getName(), h.getValue());
		}

		// Each setEntity replaces the previous one, so the order sets precedence: a non-empty
		// jsonObject beats jsonBody, and either beats the form params. Example: params a=1 plus
		// addJsonParam(k, v) sends {"k":"v"}.
		if (!client.params.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(client.params, "UTF-8"));
		}
		Log.e("POST Request", "The entity" + client.entity + ">>json"
				+ client.jsonBody);
		if (client.jsonObject.length() > 0) {
			String tempBody = client.jsonObject.toString();
			if (!TextUtils.isEmpty(tempBody)) {
				request.setEntity(new StringEntity(tempBody, "UTF-8"));
			} else {
				request.setEntity(new StringEntity(client.jsonBody, "UTF-8"));
			}
		} else {
			// With no JSON and no params, no entity is set.
			if (!TextUtils.isEmpty(client.jsonBody)) {
				request.setEntity(new StringEntity(client.jsonBody, "UTF-8"));
			}
		}
		if (client.jsonObject != null) {
			Log.e("Json body", "The json body" + client.jsonObject.toString());
		}
		client.executeRequest(request);
	}

}
