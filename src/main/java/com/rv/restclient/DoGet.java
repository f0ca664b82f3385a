/*
 * Builds an HTTP GET from client.url plus the encoded params, sets 40-second timeouts and HTTP/1.1
 * protocol params, adds the custom headers and passes the request to RestClient.executeRequest. No
 * Content-Type header or body is sent.
 */
package com.rv.restclient;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class DoGet {
	public void doGet(RestClient client) throws UnsupportedEncodingException,
			RestException {
		// getFormattedUrl adds no '?' or '&', so client.url must already end with the separator;
		// with no params the URL is used unchanged.
		HttpGet request = new HttpGet(client.url + client.getFormattedUrl());
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);

		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds //
		// which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 40000);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(httpParameters, true);
		request.setParams(httpParameters);
		for (NameValuePair h : client.headers) {
			request.addHeader(h.getName(), h.getValue());
			Log.e("RestClient header", "Name >>" + h.getName());
		}

		client.executeRequest(request);
	}

}
