/*
 * IntentService whose onHandleIntent returns at once, so queued intents complete without work.
 */
package com.velrera.syncdata;

import android.app.IntentService;
import android.content.Intent;

public class SynckEvents extends IntentService {

	public SynckEvents() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
