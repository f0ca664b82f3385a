package com.velrera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the app's private shared preferences, where the login flags and ids are kept.
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "app_preferences";

	public static SharedPreferences getSharedPreferance(final Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getPreferenceEditor(final Context context) {
		return getSharedPreferance(context).edit();
	}
}
