/*
 * Handles incoming cloud messages on a worker thread. onHandleIntent checks that the intent
 * carries extras and is a regular data message, passes the extras to sendNotification, and then
 * completes the wakeful intent. sendNotification picks the other person's id from the message,
 * stores it, adds one to the stored match count through LoginUtil, and posts a notification that
 * opens ProfileContianer with that id.
 */
package com.velrera.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.velrera.profile.ProfileContianer;
import com.velrera.startup.R;
import com.velrera.util.LoginUtil;
import com.velrera.util.RLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	/**
	 * The string names the worker thread that IntentService creates for this service.
	 */
	public GcmIntentService() {

		super("GCM Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		RLog.e("Received: ", "recieved Intent Started");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(GcmIntentService.this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(extras);
			}
		}
		// Runs on every path, also for empty or non-message intents, so each intent started
		// through GcmBroadcastReceiver is handed back to it.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle msg) {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(this, ProfileContianer.class);
		String potentialMatchID;
		// The message must carry potentialMatchId. If it equals the signed-in user's own account
		// id, the other party is in facebookId instead; for example, with own id A and
		// potentialMatchId A, the facebookId value is used.
		if (!msg.getString("potentialMatchId").equals(LoginUtil.getFacebookAccountId(getApplicationContext()))) {
			potentialMatchID = msg.getString("potentialMatchId");

		} else {
			potentialMatchID = msg.getString("facebookId");
		}
		resultIntent.putExtra("match_id", potentialMatchID);
		LoginUtil.setMatchFbId(getApplicationContext(), potentialMatchID);
		// With request code 0 an existing PendingIntent for this activity is reused, because extras
		// are not compared; FLAG_UPDATE_CURRENT gives it this message's match id.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both branches add one to the stored count: 0 becomes 1 and 3 becomes 4.
		if ((LoginUtil.getMatchCount(getApplicationContext()) == 0)) {
			LoginUtil.setMatchCount(getApplicationContext(), 1);
		} else {
			LoginUtil.setMatchCount(getApplicationContext(),
					LoginUtil.getMatchCount(getApplicationContext()) + 1);
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.bliss_logo)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg
						.getString("message")))
				.setContentText(msg.getString("message"));
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		// The id is the current time cut to an int, so messages arriving in different milliseconds
		// post separate notifications instead of replacing one another.
		mNotificationManager.notify((int) System.currentTimeMillis(),
				mBuilder.build());
		RLog.e("Received: ", "recievedmsg " + msg);
	}

}
