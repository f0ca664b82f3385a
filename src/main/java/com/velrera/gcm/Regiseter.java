/*
 * Registers or unregisters the device for cloud messages on a worker thread, choosing the
 * operation from the intent's action and the login state.
 */
package com.velrera.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velrera.service.Service;
import com.velrera.service.ServiceImpl;
import com.velrera.util.LoginUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class Regiseter extends IntentService {

	public Regiseter() {
		super("Register/Unregister");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Registers only when the action equals this class's simple name and a user is logged in;
		// any other action, or a logged-out user, unregisters.
		if ((Regiseter.class.getSimpleName().equals(action))
				&& LoginUtil.isLoggedIn(getApplicationContext())) {
			handleRegister();
		} else {
			handleUnRegister();
		}
	}

	private void handleUnRegister() {
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(getApplicationContext());
		try {
			gcm.unregister();
			// Clearing the stored id makes the next register run request a new one; if unregister
			// throws, the old id stays stored.
			Util.storeRegistrationId(getApplicationContext(), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void handleRegister() {
		String regid;
		Context context = getApplicationContext();

		regid = Util.getRegistrationId(context);
		if (Util.checkPlayServices(context)) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			// Nothing happens when an id is already stored. The id is stored only after the server
			// call succeeds, so a failure at either step leaves it empty and a later run tries
			// again.
			if (regid.isEmpty()) {
				try {
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					Log.e("GCM id ", "Gcm id registered");
					Service service = new ServiceImpl(getApplicationContext());
					service.registerDevice(regid);
					Util.storeRegistrationId(getApplicationContext(),
							regid);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
