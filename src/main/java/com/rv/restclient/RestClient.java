/*
 * Callers fill this object with URL, params, headers and JSON, call execute, then read the status,
 * reason, headers and body from the same instance. execute passes the instance to a per-method
 * helper (DoGet, DoPost, DoPut, DoDelete). The helper reads the package-private fields to build
 * the request and calls back executeRequest. executeRequest runs the request against one shared
 * HttpContext and stores the results in the response fields. The response type chooses between a
 * buffered string and a raw stream.
 */
package com.rv.restclient;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Holds one request's settings and the last response. Params, headers, JSON and cookies persist
 * across execute calls. Each call builds and closes its own AndroidHttpClient; with a stream
 * answer it stays open for the caller, and closing the stream releases the connection.
 */
public final class RestClient {

	/**
	 * Default value of contentType, set in initClient.
	 */
	public static final String APPLICATION_URL_ENCODED = "application/x-www-form-urlencoded";
	public static final String APPLICATION_JSON = "application/json";
	public static enum RequestMethod {
		GET, POST, PUT, DELETE
	}
	
	public enum ResponsType{
		STRING,STREAM
	}

	// Common properties to be used for any request.
	String url;
	/**
	 * Sent as the Content-Type header by POST, PUT and DELETE; GET ignores it.
	 */
	String contentType;
	/**
	 * Read only by DoPost's log line; setEntity(String) assigns jsonBody instead.
	 */
	String entity;
	/**
	 * Duplicates are allowed: addHeader appends, while resetHeader replaces the first entry with a
	 * matching name.
	 */
	List<NameValuePair> headers;
	/**
	 * Becomes the query string for GET, the form body for POST and PUT, and HttpParams entries for
	 * DELETE.
	 */
	List<NameValuePair> params;

	/**
	 * Built by addJsonParam; when it has keys, its text is the POST or PUT body ahead of jsonBody.
	 */
	JSONObject jsonObject;
	// Json body
	String jsonBody;

	/**
	 * Stays null when the single-argument constructor is used; passed to
	 * AndroidHttpClient.newInstance for every request.
	 */
	String userAgent;

	// Response from any rest call.
	private String response;
	private InputStream streamResponse;
	/**
	 * Accumulates across calls and repeated names overwrite, so of two Set-Cookie headers only the
	 * last value remains.
	 */
	private Map<String, String> responseHeaders;
	/**
	 * responseCode and message change only when a response arrives; after a RestException they
	 * keep the previous call's values.
	 */
	int responseCode;
	String message;

	/**
	 * Created once and reused for every request, so cookies received on one call are sent on the
	 * next.
	 */
	private HttpContext httpContext;

	private CookieStore cookieStore;
private ResponsType responseType;
	static final String TAG = "RestClient";
	public RestClient(String url, String useragent, Context context)
			throws ParseException {
		this.userAgent = useragent;
		this.initClient(url);
	}

	public RestClient(String url) throws ParseException {
		this.url = url;
		this.initClient(url);
	}

	/**
	 * Sets the defaults: empty params and headers, form-encoded content type, a fresh cookie
	 * context, no jsonBody, an empty jsonObject and STRING responses.
	 */
	private void initClient(String url) throws ParseException {
		this.url = url;
		this.params = new ArrayList<NameValuePair>();
		this.headers = new ArrayList<NameValuePair>();
		this.responseHeaders = new HashMap<String, String>();
		this.contentType = APPLICATION_URL_ENCODED;
		createHttpContext();
		this.jsonBody = null;
		this.jsonObject = new JSONObject();
		this.responseType=ResponsType.STRING;
	}
	
	public void setResponseType(ResponsType responseData){
		this.responseType=responseData;
	}

	public void setEntity(String entity) {
		this.jsonBody = entity;
	}

	/**
	 * Serializes any bean with Jackson into jsonBody; the text is sent only while jsonObject has
	 * no keys.
	 */
	public void setJsonBody(Object postBodyObj) throws Exception{
        ObjectMapper mapper = new ObjectMapper();
        Writer strWriter = new StringWriter();
        mapper.writeValue(strWriter, postBodyObj);

        this.jsonBody = strWriter.toString();

        Log.d("TAG","Json body"+this.jsonBody);
	}

	/**
	 * JSONObject.put replaces an existing key rather than adding a second one.
	 */
	public void addJsonParam(String key, String value)
			throws Exception {
       jsonObject.put(key, value);	

	}

	 public void addJsonParam(String key, JSONObject jsonObje)
	 throws Exception {
	 jsonObject.put(key, jsonObje);	
	 }
	 

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResponse() {
		return response;
	}
	
	public InputStream getStreamResponse() {
		return streamResponse;
	}

	public String getErrorMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Later responses write their headers into the supplied map.
	 */
	public void setResponseHeaders(Map<String, String> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Rest client execute call.
	 * */
	public void execute(RequestMethod method)
			throws UnsupportedEncodingException, RestException {
		// Fields are not cleared after a call, so params, headers and JSON are sent again on the
		// next execute.
		switch (method) {
		case GET: {
			new DoGet().doGet(this);
			break;
		}
		case POST: {
			new DoPost().doPost(this);
			break;
		}

		case PUT: {
			new DoPut().doPut(this);
			break;
		}
		case DELETE: {
			new DoDelete().doDelete(this);
			break;
		}
		default: {
			Log.e(TAG, "Unknown request method!!!");
		}
		};
	}

	void executeRequest(HttpUriRequest request) throws RestException {
		AndroidHttpClient client = createHttpClient();
		InputStream instream=null;
		// Browser-compatible cookie handling is applied to each new client before the request
		// runs.
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);
		HttpResponse httpResponse;

		try {
			Log.d(TAG, "Requested URL:: "
					+ "" + request.getURI());
			httpResponse = client.execute(request, httpContext);
			extractResponseHeaders(httpResponse.getAllHeaders());

			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();
			
			
			// With no entity, response and streamResponse keep their earlier values.
			if (entity != null) {
				if(this.responseType==ResponsType.STRING){
				instream = entity.getContent();
				response = convertStreamToString(instream);
				}else{
					// instream stays null here, so the finally block leaves this stream open for
					// the caller.
					streamResponse=entity.getContent();
				}
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException, SocketTimeoutException and UnknownHostException are all
			// IOExceptions, so they must be caught before the last handler. Each handler shuts the
			// connection manager down, then maps the failure to a RestException code.
			client.getConnectionManager().shutdown();
			e.printStackTrace();
			throw new RestException(1027,
					"No network connection.");
		} catch (SocketTimeoutException se) {
			Log.d(TAG, "Socket Timeout Exception");
			client.getConnectionManager().shutdown();
			se.printStackTrace();
			throw new RestException(1025,
					"Connection timed out.");
		} catch (UnknownHostException e) {
			Log.d(TAG, "Unknown HostException");
			client.getConnectionManager().shutdown();
			e.printStackTrace();
			throw new RestException(1026,
					"Connection timed out.");
		} catch (IOException ioe) {
			Log.d(TAG,
					"IOException InterruptedIOException (ConnectTimeoutException/SocketTimeoutException ) ");
			client.getConnectionManager().shutdown();
			ioe.printStackTrace();
			throw new RestException(1027,
					"No network connection.");
		} finally {
			// The client is closed after every request, so each call gets a new connection
			// manager. A stream answer keeps it open for the caller to read the stream.
			if (this.responseType == ResponsType.STRING) {
				client.close();
			}
			// Only the buffered STRING stream is closed here; a failure to close is printed and
			// not rethrown.
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return;
	}

	private static String convertStreamToString(InputStream is)
			throws IOException {

		// IOUtils.toString(InputStream) decodes with the platform default charset, not the
		// response's declared one.
		return IOUtils.toString(is);
	}

	private void extractResponseHeaders(Header[] headers) {

		for (Header h : headers) {
			this.responseHeaders.put(h.getName(), h.getValue());
		}
	}

	private AndroidHttpClient createHttpClient() {

		AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent);

		// Matches "https" anywhere in the URL, ignoring case, and registers the SSL socket factory
		// on port 443; failures are only logged.
		if (this.url.toLowerCase().indexOf("https") >= 0) {

			try {
				SocketFactory sf = SSLSocketFactory.getSocketFactory();
				Scheme scheme = new Scheme("https", sf, 443);
				client.getConnectionManager().getSchemeRegistry()
						.register(scheme);
			} catch (Exception ex) {
				Log.d(TAG, ex.getMessage());
			}
		}

		return client;

	}

	private void createHttpContext() throws ParseException {

		this.httpContext = new BasicHttpContext();
		this.cookieStore = new BasicCookieStore();
		// "http.cookie-store" is the HttpContext attribute HttpClient reads for its cookie store.
		httpContext.setAttribute("http.cookie-store", cookieStore);
	}

	/**
	 * Returns the params as a query string without a leading '?'. Example: a pair "a b"/"x y" is
	 * formatted as "a+b=x+y" and returned as "a%20b=x%20y".
	 */
	String getFormattedUrl() {

		String paramString = "";

		if (params != null && params.size() > 0) {
			// Adding parameters
			paramString = URLEncodedUtils.format(params, "UTF-8");
		}

		if (paramString != null) {
			// Encode spaces as %20 instead of "+".
			paramString = paramString.replace("+", "%20");
		}

		return paramString;
	}
	/**
	 * Re sets the new field for header
	 * */
	public void resetHeader(String name, String value) {
		// Finds the first header whose name equals name (case-sensitive), removes it and appends
		// the new pair, so the header moves to the end. If none matches, the pair is simply added.
		int k = 0;
		NameValuePair token = null;
		for (NameValuePair header : headers) {
			if (header.getName().equals(name)) {
				token = header;
				break;
			}
			k++;

		}

		if (token != null) {
			headers.remove(token);
		}
		headers.add(new BasicNameValuePair(name, value));
	}

}
