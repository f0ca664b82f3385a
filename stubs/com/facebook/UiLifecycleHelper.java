// Stand-in for the Facebook SDK 3 class UiLifecycleHelper, used because the SDK is not served by any registry here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Keeps the active session in step with a screen: it makes the active session if there is none,
 * registers the callback on it while resumed, and opens a session whose token was loaded from
 * the cache when the screen resumes.
 */
public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;
	private Session session;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
		if (activity != null) {
			Session.activeFor(activity);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// The session lives in memory and in the token cache; there is no state to restore.
	}

	public void onResume() {
		session = activity != null ? Session.activeFor(activity) : Session.getActiveSession();
		if (session == null) {
			return;
		}
		if (callback != null) {
			session.addCallback(callback);
		}
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.open(null);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share intent gives no result to match; whatever comes back ends the pending call.
		pendingCall = null;
	}

	public void onPause() {
		if (session != null && callback != null) {
			session.removeCallback(callback);
		}
		session = null;
	}

	public void onDestroy() {
		pendingCall = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		// Nothing to save: see onCreate.
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}
}
