package com.velrera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrera.startup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app from its launcher as a device would, under
 * Robolectric, against the server replacement, and prints each screen it reaches (its name and
 * visible texts) until a screen waits for the user. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = Device.setUp();
		System.out.println("Server replacement at " + Device.server.baseUrl());
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int splash = app.getResources().getInteger(R.integer.splash_timeout);
		while (next != null) {
			Activity screen = Robolectric
					.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			Device.runStartedServices();
			Device.settle(splash + 1000);
			print(screen);
			next = shadowOf(app).getNextStartedActivity();
		}
	}

	private static void print(Activity screen) {
		StringBuilder text = new StringBuilder("== " + screen.getClass().getName() + "\n");
		texts(screen.getWindow().getDecorView(), text);
		System.out.println(text);
	}

	private static void texts(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("   ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
