// Stand-in for Google Play services' com.google.android.gms.location.LocationClient, which no
// registry here serves. Connects on the main looper and reads the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.List;

public class LocationClient {

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean connected;

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connected = true;
			if (callbacks != null) {
				callbacks.onConnected(null);
			}
		}
	};

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** Returns at once; the client connects and calls onConnected(null) on the main looper. */
	public void connect() {
		if (!connected) {
			mainHandler.removeCallbacks(connectTask);
			mainHandler.post(connectTask);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** Also cancels a connect() that has not run yet. onDisconnected is not called. */
	public void disconnect() {
		mainHandler.removeCallbacks(connectTask);
		connected = false;
	}

	/** The newest (by getTime) last known location over all providers, or null. */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		List<String> providers = manager.getAllProviders();
		Location newest = null;
		if (providers != null) {
			for (String provider : providers) {
				Location location;
				try {
					location = manager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					continue;
				}
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		}
		return newest;
	}
}
