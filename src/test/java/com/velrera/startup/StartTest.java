/*
 * Builds the splash screen three times under Robolectric and reads which activity it starts each
 * time. With nothing stored it goes to the terms screen. After acceptance is stored it goes to the
 * walk-through, and after login as well it goes to the profile container. Between the first two
 * routes the test waits for the like table to fill and counts its rows.
 */
package com.velrera.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velrera.Device;
import com.velrera.db.DBConstant;
import com.velrera.profile.ProfileContianer;
import com.velrera.util.LoginUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash routes by the stored state, and InitDB seeds likes_core.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
	}

	@Test
	public void splashRoutesByStoredStateAndSeedsCoreLikes() throws Exception {
		assertEquals(TermsAndConditions.class.getName(), routeFromSplash());
		Device.runStartedServices();
		// Polls until the row with _id 2008 exists, so the full count below is taken only once
		// seeding has reached that row.
		Device.waitFor(() -> app.getContentResolver().query(DBConstant.LIKE_URI, null, "_id = ?",
				new String[] { "2008" }, null).getCount() == 1);
		assertEquals(8, app.getContentResolver().query(DBConstant.LIKE_URI, null, null, null, null)
				.getCount());

		// Storing acceptance alone moves the route from terms to the walk-through; the login flag
		// stored next moves it on to the profile container.
		LoginUtil.acceptTermsAndConditions(app);
		assertEquals(WalkThrough.class.getName(), routeFromSplash());
		LoginUtil.setLoggedInStatus(app);
		assertEquals(ProfileContianer.class.getName(), routeFromSplash());
	}

	private String routeFromSplash() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Idling the main looper for the configured splash timeout lets tasks the splash posted
		// within that delay run, so getNextStartedActivity has the intent it started.
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.splash_timeout)));
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}
}
