/*
 * Wraps RestClient calls. doPost and doGet run the request and then check its JSON body, while
 * doPut only checks the response the client already holds. The check accepts a "code" of "600" or
 * "302" and otherwise throws RestException 1000 with the body's "message".
 */
package com.velrera.service;

import com.velrera.util.RLog;
import com.rv.restclient.RestClient;
import com.rv.restclient.RestException;

import java.text.ParseException;

import org.json.JSONObject;

public class GenericService {

	private static String HTTP_OK = "600";
	private static String HTTP_USER_EXISTS = "302";

	public RestClient getRestClient(String action) throws ParseException {
		return new RestClient(action);
	}

	public void doPost(RestClient restClient) throws Exception {
		restClient.setContentType("application/json");
		restClient.execute(RestClient.RequestMethod.POST);
		validateResponse(restClient);
	}

	public void doGet(RestClient restClient) throws Exception {
		restClient.execute(RestClient.RequestMethod.GET);
		validateResponse(restClient);
	}

	public void doPut(RestClient restClient) throws Exception {
		validateResponse(restClient);
	}

	private void validateResponse(RestClient restClient) throws Exception {
		String response = restClient.getResponse();
		RLog.e("API Response " + response);
		if (response != null) {
			JSONObject rootJson = new JSONObject(response);
			// getString throws if "code" is absent. A null response skips the check entirely and
			// counts as success.
			String code = rootJson.getString("code");
			if (!HTTP_OK.equals(code) && !HTTP_USER_EXISTS.equals(code)) {
				throw new RestException(1000, rootJson.optString("message"));
			}
		}
	}
}
