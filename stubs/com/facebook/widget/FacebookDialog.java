// Stand-in for the Facebook SDK 3 class FacebookDialog, used because the SDK is not served by any registry here.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

/**
 * A share through the Facebook app: present() sends the text to it with ACTION_SEND. Only call
 * it when the Facebook app (package com.facebook.katana) is installed.
 */
public class FacebookDialog {

	static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	/**
	 * A presented dialog, for UiLifecycleHelper.trackPendingDialogCall.
	 */
	public static class PendingCall {

		PendingCall() {
		}
	}

	public static class ShareDialogBuilder {

		private final Activity activity;
		private String name;
		private String description;
		private String link;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public FacebookDialog build() {
			StringBuilder text = new StringBuilder();
			for (String part : new String[]{name, description, link}) {
				if (part != null && part.length() > 0) {
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(part);
				}
			}
			return new FacebookDialog(activity, text.toString());
		}
	}

	private final Activity activity;
	private final String text;

	private FacebookDialog(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	public PendingCall present() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(FACEBOOK_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
		return new PendingCall();
	}
}
