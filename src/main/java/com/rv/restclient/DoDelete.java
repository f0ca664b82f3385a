/*
 * Builds an HTTP DELETE to client.url with 40-second connect and read timeouts, the client's
 * Content-Type and custom headers, then hands it to RestClient.executeRequest. Params go into the
 * request's HttpParams, not into the URL or a body.
 */
package com.rv.restclient;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DoDelete {

	void doDelete(RestClient client)
			throws UnsupportedEncodingException, RestException {

		HttpDelete request = new HttpDelete(client.url);

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);

		HttpConnectionParams.setSoTimeout(httpParameters, 40000);
		request.addHeader("Content-Type", client.contentType);

		// addHeader appends, so a custom Content-Type entry is sent beside the one added above.
		for (NameValuePair h : client.headers) {
			request.addHeader(h.getName(), h.getValue());
		}

		if (!client.params.isEmpty()) {
			for (NameValuePair param : client.params) {
				httpParameters.setParameter(param.getName(), param.getValue());
			}
		}

		request.setParams(httpParameters);

		client.executeRequest(request);

	}

}
