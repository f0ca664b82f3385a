package com.velrera.gcm;

import android.content.Context;
import android.content.Intent;

import com.velrera.util.PreferenceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Starts the GCM registration service and keeps the registration id.
 */
public final class Util {

	private static final String REGISTRATION_ID = "registration_id";

	/**
	 * Regiseter registers only for the action equal to its simple class name.
	 */
	public static void startRegService(final Context context) {
		startRegiseter(context, Regiseter.class.getSimpleName());
	}

	public static void startUnRegService(final Context context) {
		startRegiseter(context, "Unregister");
	}

	private static void startRegiseter(final Context context, final String action) {
		final Intent intent = new Intent(context, Regiseter.class);
		intent.setAction(action);
		context.startService(intent);
	}

	/**
	 * Returns "" when no id is stored.
	 */
	public static String getRegistrationId(final Context context) {
		return PreferenceUtil.getSharedPreferance(context).getString(REGISTRATION_ID, "");
	}

	public static void storeRegistrationId(final Context context, final String regId) {
		PreferenceUtil.getPreferenceEditor(context).putString(REGISTRATION_ID, regId).commit();
	}

	public static boolean checkPlayServices(final Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}
}
