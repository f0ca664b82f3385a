// Stand-in for the Facebook SDK 3 class Session, used because the SDK is not served by any registry here.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A login session over the local data file (see Request). There is no login screen: opening
 * logs in as the account named by the system property fb.account, or the first account in the
 * data file when it is not set. The token ("token-" + account id), the account id and the
 * declined permissions are kept in the private preferences file "facebook_session", so a Session
 * made later starts in CREATED_TOKEN_LOADED and opens from them without logging in again.
 * Status changes reach the callbacks on the main thread.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {

		final List<String> permissions;

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			this.permissions = permissions != null ? new ArrayList<String>(permissions)
					: new ArrayList<String>();
		}
	}

	static final String PROPERTY_ACCOUNT = "fb.account";
	private static final String PREFS = "facebook_session";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_DECLINED = "declined";

	private static volatile Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private volatile SessionState state;
	private volatile String accountId;
	private volatile String token;
	private volatile List<String> declined = new ArrayList<String>();

	/**
	 * Loads the cached token, if any, from the app's preferences.
	 */
	public Session(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		SharedPreferences prefs = prefs();
		accountId = prefs.getString(KEY_ACCOUNT, null);
		token = prefs.getString(KEY_TOKEN, null);
		if (accountId != null && token != null) {
			declined = split(prefs.getString(KEY_DECLINED, ""));
			state = SessionState.CREATED_TOKEN_LOADED;
		} else {
			accountId = null;
			token = null;
			state = SessionState.CREATED;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens the active session, making one first when there is none (or it belongs to another
	 * application instance). A closed session is opened again in place, so callbacks registered on
	 * it stay. Without login UI only a cached token can open it; otherwise null is returned.
	 * callback is told once, after the registered callbacks, how the opening ended.
	 */
	public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = activeFor(context);
		if (!allowLoginUI && !session.isOpened()
				&& session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		session.open(callback);
		return session;
	}

	/**
	 * The active session if it was made for this application, else a new one that becomes active.
	 */
	static Session activeFor(Context context) {
		Context app = context.getApplicationContext();
		Session session = activeSession;
		if (session == null || session.context != (app != null ? app : context)) {
			session = new Session(context);
			setActiveSession(session);
		}
		return session;
	}

	/**
	 * Logs in (or opens from the cached token) and notifies. An open session only answers once.
	 */
	void open(StatusCallback once) {
		if (isOpened()) {
			post(single(once), state, null);
			return;
		}
		boolean cached = state == SessionState.CREATED_TOKEN_LOADED;
		String id = cached ? accountId : System.getProperty(PROPERTY_ACCOUNT);
		JSONObject account;
		try {
			JSONObject accounts = Request.readData().getJSONObject("accounts");
			if (TextUtils.isEmpty(id)) {
				Iterator<String> keys = accounts.keys();
				id = keys.hasNext() ? keys.next() : null;
			}
			account = id != null ? accounts.optJSONObject(id) : null;
			if (account == null) {
				throw new Exception("No Facebook account " + id + " in the data file");
			}
		} catch (Exception e) {
			accountId = null;
			token = null;
			changeState(SessionState.CLOSED_LOGIN_FAILED, e, once);
			return;
		}
		if (!cached) {
			declined = strings(account.optJSONArray("declined"));
		}
		accountId = id;
		token = "token-" + id;
		save();
		PictureHost.start();
		changeState(SessionState.OPENED, null, once);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return token;
	}

	public List<String> getDeclinedPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(declined));
	}

	/**
	 * Grants the requested permissions: they leave the declined list, then the callbacks hear
	 * OPENED_TOKEN_UPDATED.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("The session is not open");
		}
		List<String> left = new ArrayList<String>(declined);
		left.removeAll(request.permissions);
		declined = left;
		save();
		changeState(SessionState.OPENED_TOKEN_UPDATED, null, null);
	}

	public void closeAndClearTokenInformation() {
		prefs().edit().clear().commit();
		accountId = null;
		token = null;
		declined = new ArrayList<String>();
		changeState(SessionState.CLOSED, null, null);
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	/**
	 * The account the Graph answers are for, or null when the session is not open.
	 */
	String openAccountId() {
		return isOpened() ? accountId : null;
	}

	static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private void changeState(SessionState newState, Exception exception, StatusCallback once) {
		state = newState;
		List<StatusCallback> targets;
		synchronized (callbacks) {
			targets = new ArrayList<StatusCallback>(callbacks);
		}
		if (once != null && !targets.contains(once)) {
			targets.add(once);
		}
		post(targets, newState, exception);
	}

	private void post(final List<StatusCallback> targets, final SessionState newState,
			final Exception exception) {
		if (targets.isEmpty()) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : targets) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	private static List<StatusCallback> single(StatusCallback callback) {
		List<StatusCallback> list = new ArrayList<StatusCallback>();
		if (callback != null) {
			list.add(callback);
		}
		return list;
	}

	private void save() {
		prefs().edit().putString(KEY_ACCOUNT, accountId).putString(KEY_TOKEN, token)
				.putString(KEY_DECLINED, TextUtils.join(",", declined)).commit();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static List<String> split(String text) {
		List<String> list = new ArrayList<String>();
		for (String part : text.split(",")) {
			if (part.trim().length() > 0) {
				list.add(part.trim());
			}
		}
		return list;
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
