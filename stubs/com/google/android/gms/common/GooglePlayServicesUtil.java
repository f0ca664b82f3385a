// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, which
// no registry here serves. Services always count as available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
