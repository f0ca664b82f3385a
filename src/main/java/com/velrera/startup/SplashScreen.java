/*
 * Shows the splash layout, starts the database and location services, and posts a runnable delayed
 * by the splash_timeout resource. When it runs, that runnable sends the user to the terms,
 * walk-through or profile screen depending on stored login state. Because onPause finishes the
 * activity, leaving early makes isFinishing true and the delayed runnable navigates nowhere.
 */
package com.velrera.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velrera.db.InitDB;
import com.velrera.profile.LocationReporting;
import com.velrera.profile.ProfileContianer;
import com.velrera.util.BaseActivity;
import com.velrera.util.LoginUtil;
import com.velrera.util.Util;

public class SplashScreen extends BaseActivity {
	private Handler handler;
	private SplashHandler splashThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		splashHandler();
		Intent intent = new Intent(this,InitDB.class);
		startService(intent);
		Intent i = new Intent(this, LocationReporting.class);
		startService(i);
		Util.printKeyHash(this);
	}

	/**
	 * Finishing here keeps the splash out of the back stack and cancels navigation for a user who
	 * leaves before the timeout.
	 */
	@Override
	protected void onPause() {
		exitTheScreen();
		super.onPause();
	}

	private void exitTheScreen() {		
		finish();
	}

	@SuppressLint("HandlerLeak")
	private void splashHandler() {
		handler = new Handler();
		splashThread = new SplashHandler();
		handler.postDelayed(splashThread, getResources().getInteger(
				R.integer.splash_timeout));
	}

	private class SplashHandler implements Runnable {
		public void run() {
			Context context = getApplicationContext();
			// Needed because the handler still fires after onPause has called finish.
			if (!isFinishing()) {
				// Users who are not logged in see the terms screen until they accept it, then the
				// walk-through; logged-in users go straight to the profile container.
				if (!LoginUtil.isLoggedIn(context)) {
					if (!LoginUtil.isTermsandCondtionsAccepted(context)) {
						startActivity(TermsAndConditions.class, true);
					} else {
						startActivity(WalkThrough.class, true);
					}
				} else {			
					startActivity(ProfileContianer.class, true);
				}
			}
		}
	}
}
