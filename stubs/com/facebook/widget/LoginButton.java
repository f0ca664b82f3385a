// Stand-in for the Facebook SDK 3 class LoginButton, used because the SDK is not served by any registry here.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that logs in on click: it opens the active session as Session.openActiveSession does
 * with login UI, which tells the session's callbacks on the main thread. Clicking while the
 * session is open does nothing.
 */
public class LoginButton extends Button {

	private Fragment fragment;
	/** Kept as given; the account's "declined" list in the data decides what is not granted. */
	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(context));
		}
		if (getText() == null || getText().length() == 0) {
			setText("Log in with Facebook");
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Session.openActiveSession(getContext(), fragment, true, null);
			}
		});
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions != null ? new ArrayList<String>(permissions)
				: new ArrayList<String>();
	}
}
