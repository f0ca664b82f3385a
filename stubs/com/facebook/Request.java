// Stand-in for the Facebook SDK 3 class Request, used because the SDK is not served by any registry here.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request, answered from a local JSON data file for the account of the request's
 * session (the active session when none is given) instead of the network.
 *
 * The file is named by the system property fb.data (default "stubs/facebook-data.json",
 * relative to the working directory) and is read again on every request:
 * <pre>
 * {"accounts": {"&lt;id&gt;": {"me": {id, name, first_name, ..., hometown, education, work},
 *                        "declined": [permission], "likes": [page id],
 *                        "events": [{id, name, location, start_time, timezone}],
 *                        "albums": [{"id", "name", "photos": [photo id]}],
 *                        "friends": [account id]}},
 *  "pages": {"&lt;page id&gt;": {"id", "name", "likes", "link"}}}
 * </pre>
 * GET paths answered (leading and trailing "/" ignored): me (only the fields named in a "fields"
 * parameter, when given), me/albums, &lt;album id&gt;/photos (paged by the "offset" and "limit"
 * parameters), me/likes, &lt;page id&gt;, me/events and
 * me/friends (friends that are accounts in the file). Anything else, or a session that is not
 * open, answers with an error.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	static final String PROPERTY_DATA = "fb.data";
	private static final String DEFAULT_DATA = "stubs/facebook-data.json";

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "facebook-request");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
		setParameters(parameters);
	}

	/**
	 * The callback gets a GraphUser over the me answer, or null with an error response.
	 */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback == null) {
					return;
				}
				GraphUser user = null;
				if (response.getError() == null) {
					try {
						user = new User(new JSONObject(response.getRawResponse()));
					} catch (JSONException e) {
						user = null;
					}
				}
				callback.onCompleted(user, response);
			}
		});
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	public String getGraphPath() {
		return graphPath;
	}

	public String getVersion() {
		return "v2.0";
	}

	/**
	 * Answers on the calling thread; the callback, if any, runs there too.
	 */
	public Response executeAndWait() {
		Response response = answer(accountId());
		deliver(response);
		return response;
	}

	/**
	 * Answers on a background thread and runs the callback on the main thread.
	 */
	public void executeAsync() {
		final String account = accountId();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Response response = answer(account);
				Session.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						deliver(response);
					}
				});
			}
		});
	}

	/**
	 * Answers every request on a background thread, then on the main thread runs each request's
	 * callback in order and after them the batch callbacks.
	 */
	public static void executeBatchAsync(final RequestBatch batch) {
		final List<Request> requests = batch.getRequests();
		final List<String> accounts = new ArrayList<String>();
		for (Request request : requests) {
			accounts.add(request.accountId());
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final List<Response> responses = new ArrayList<Response>();
				for (int i = 0; i < requests.size(); i++) {
					responses.add(requests.get(i).answer(accounts.get(i)));
				}
				Session.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < requests.size(); i++) {
							requests.get(i).deliver(responses.get(i));
						}
						for (RequestBatch.Callback batchCallback : batch.getCallbacks()) {
							batchCallback.onBatchCompleted(batch);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the whole data file named by fb.data.
	 */
	static JSONObject readData() throws IOException, JSONException {
		InputStream in = new FileInputStream(System.getProperty(PROPERTY_DATA, DEFAULT_DATA));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}

	private String accountId() {
		Session owner = session != null ? session : Session.getActiveSession();
		return owner != null ? owner.openAccountId() : null;
	}

	private void deliver(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	private Response answer(String account) {
		try {
			if (httpMethod != HttpMethod.GET) {
				return error("Only GET requests are answered");
			}
			if (account == null) {
				return error("The session is not open");
			}
			JSONObject data = readData();
			JSONObject accounts = data.optJSONObject("accounts");
			JSONObject user = accounts != null ? accounts.optJSONObject(account) : null;
			if (user == null) {
				return error("Unknown account " + account);
			}
			JSONObject result = graph(data, user);
			if (result == null) {
				return error("Unsupported path " + graphPath);
			}
			return new Response(this, result.toString(), null);
		} catch (IOException e) {
			return error("Cannot read the data file: " + e.getMessage());
		} catch (JSONException e) {
			return error("Bad data file: " + e.getMessage());
		}
	}

	private JSONObject graph(JSONObject data, JSONObject user) throws JSONException {
		String path = graphPath != null ? graphPath : "";
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		JSONObject pages = data.optJSONObject("pages");
		if (pages == null) {
			pages = new JSONObject();
		}
		JSONObject me = user.optJSONObject("me");
		if (me == null) {
			me = new JSONObject();
		}
		String fields = parameters.getString("fields");

		if (path.equals("me")) {
			if (fields == null || fields.trim().length() == 0) {
				return me;
			}
			JSONObject result = new JSONObject();
			for (String field : fields.split(",")) {
				field = field.trim();
				if (me.has(field)) {
					result.put(field, me.get(field));
				}
			}
			return result;
		}
		JSONArray list = new JSONArray();
		if (path.equals("me/albums")) {
			JSONArray albums = array(user, "albums");
			for (int i = 0; i < albums.length(); i++) {
				JSONObject album = albums.getJSONObject(i);
				list.put(new JSONObject().put("id", album.optString("id")).put("name", album.optString("name")));
			}
			return listOf(list);
		}
		if (path.equals("me/likes")) {
			JSONArray likes = array(user, "likes");
			for (int i = 0; i < likes.length(); i++) {
				String id = likes.getString(i);
				JSONObject like = new JSONObject().put("id", id);
				JSONObject page = pages.optJSONObject(id);
				if (page != null && page.has("name")) {
					like.put("name", page.get("name"));
				}
				list.put(like);
			}
			return listOf(list);
		}
		if (path.equals("me/events")) {
			return listOf(array(user, "events"));
		}
		if (path.equals("me/friends")) {
			JSONArray friends = array(user, "friends");
			JSONObject accounts = data.getJSONObject("accounts");
			for (int i = 0; i < friends.length(); i++) {
				JSONObject friend = accounts.optJSONObject(friends.getString(i));
				if (friend != null) {
					JSONObject friendMe = friend.optJSONObject("me");
					String name = friendMe != null ? friendMe.optString("name") : "";
					list.put(new JSONObject().put("id", friends.getString(i)).put("name", name));
				}
			}
			return listOf(list);
		}
		if (path.endsWith("/photos") && path.indexOf('/') == path.length() - 7) {
			return photos(user, path.substring(0, path.length() - 7));
		}
		if (path.length() > 0 && path.indexOf('/') < 0) {
			return pages.optJSONObject(path);
		}
		return null;
	}

	/**
	 * One page of an album of this account, or null when the account has no such album.
	 */
	private JSONObject photos(JSONObject user, String albumId) throws JSONException {
		JSONArray albums = array(user, "albums");
		JSONArray photos = null;
		for (int i = 0; i < albums.length() && photos == null; i++) {
			JSONObject album = albums.getJSONObject(i);
			if (albumId.equals(album.optString("id"))) {
				photos = array(album, "photos");
			}
		}
		if (photos == null) {
			return null;
		}
		int offset = 0;
		int limit = photos.length();
		try {
			offset = Integer.parseInt(parameters.getString("offset", "0").trim());
			limit = Integer.parseInt(parameters.getString("limit", String.valueOf(limit)).trim());
		} catch (NumberFormatException e) {
			// A malformed number keeps the default.
		}
		JSONArray list = new JSONArray();
		for (int i = Math.max(offset, 0); i < photos.length() && list.length() < limit; i++) {
			list.put(new JSONObject().put("id", photos.getString(i)));
		}
		return listOf(list);
	}

	private static JSONArray array(JSONObject object, String name) {
		JSONArray array = object.optJSONArray(name);
		return array != null ? array : new JSONArray();
	}

	private static JSONObject listOf(JSONArray list) throws JSONException {
		return new JSONObject().put("data", list);
	}

	private Response error(String message) {
		String raw;
		try {
			raw = new JSONObject().put("error", new JSONObject().put("message", message)).toString();
		} catch (JSONException e) {
			raw = "{\"error\":{}}";
		}
		return new Response(this, raw, new FacebookRequestError(message));
	}

	/**
	 * A GraphUser over the JSON object of the me answer.
	 */
	private static final class User implements GraphUser {

		private final JSONObject json;

		User(JSONObject json) {
			this.json = json;
		}

		@Override
		public String getId() {
			return text("id");
		}

		@Override
		public String getName() {
			return text("name");
		}

		@Override
		public String getFirstName() {
			return text("first_name");
		}

		@Override
		public String getMiddleName() {
			return text("middle_name");
		}

		@Override
		public String getLastName() {
			return text("last_name");
		}

		@Override
		public String getBirthday() {
			return text("birthday");
		}

		@Override
		public Object getProperty(String propertyName) {
			Object value = json.opt(propertyName);
			return value == JSONObject.NULL ? null : value;
		}

		private String text(String name) {
			Object value = getProperty(name);
			return value != null ? value.toString() : null;
		}
	}
}
