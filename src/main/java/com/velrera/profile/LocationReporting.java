/*
 * Reports the device's last known location to the server once per handled intent, and only when
 * Google Play services is available. onHandleIntent builds a LocationClient with this service as
 * both connection listeners, connects, and blocks on a one-count latch until onConnected or
 * onConnectionFailed releases it. It then checks the connection and the last location before
 * reportLocation sends latitude and longitude through ServiceImpl.updateLocation. The client is
 * disconnected at the end of every handled intent that got past the availability check.
 */
package com.velrera.profile;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;
import com.velrera.util.RLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.util.concurrent.CountDownLatch;

public class LocationReporting extends IntentService implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	private LocationClient locationClient;
	/** Released by onConnected or onConnectionFailed for the intent being handled. */
	private CountDownLatch connection;

	public LocationReporting() {
		// IntentService uses this name for its worker thread, which runs onHandleIntent for one
		// intent at a time.
		super("Report Location");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

			locationClient = new LocationClient(this, this, this);
			// A fresh latch for each intent, so a count released while handling an earlier intent
			// cannot let this wait pass.
			connection = new CountDownLatch(1);
			// connect() returns before the connection is up, and the service stops once this
			// method returns, so it waits here for the callback on the main thread.
			locationClient.connect();
			try {
				connection.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// A connected client can still have no last location, for example before any fix has
			// been taken; nothing is reported then.
			if (locationClient != null && locationClient.isConnected() && locationClient.getLastLocation() != null) {
				reportLocation();
			}
			locationClient.disconnect();
		}
	}

	private void reportLocation() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				RLog.e("Location reporting connected...>");
				if (locationClient != null && locationClient.isConnected()) {

					Location latlng = locationClient.getLastLocation();

					Service service = new ServiceImpl(
							LocationReporting.this.getApplicationContext());
					try {
						// Coordinates go out as decimal strings made by concatenation, so 12.5
						// becomes "12.5"; any failure in the call is printed and dropped.
						service.updateLocation(latlng.getLatitude() + "",
								latlng.getLongitude() + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					RLog.e("Location reporting failed...>");
				}

			}
		});
		thread.start();
		try {
			// The join makes onHandleIntent wait for the upload, so disconnect runs only after it
			// finishes.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// A failed connection also releases the latch; the isConnected check in onHandleIntent
		// then skips reporting.
		connection.countDown();
	}

	@Override
	public void onConnected(Bundle arg0) {
		RLog.e("On connected invoked..");
		connection.countDown();
	}

	@Override
	public void onDisconnected() {

	}

}
