/*
 * Tests the notice that a match was made. setUp registers both users, places them, records their
 * mutual likes and drains the services the sign-in started. deliver broadcasts a GCM receive
 * intent, runs the service the receiver starts, and waits for exactly one more notification. The
 * tests then check the notice's text, the extras of its content intent, the screens that intent
 * opens and the match id stored on the device.
 */
package com.velrera.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velrera.Device;
import com.velrera.profile.ProfileContianer;
import com.velrera.service.Url;
import com.velrera.startup.ProfileMatch;
import com.velrera.startup.R;
import com.velrera.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The made-match notice. 1001 is signed in; 1002 (Casey Sample, about 5 miles away) and
 * 1001 like each other, and the server's push reaches the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1002\",\"firstName\":\"Casey\",\"lastName\":\"Sample\","
				+ "\"emailId\":\"casey@example.com\"}");
		// This relative email is the third recipient the mail test expects.
		Device.post(Url.ADD_REL_EMAIL, "{\"facebookId\":\"1002\",\"relativeEmail1\":\"kin@example.com\"}");
		Device.signIn("1001", "trust@example.com");
		Device.post(Url.UPDATE_LOCATION, "{\"facebookId\":\"1001\",\"latitude\":\"40.0\",\"longitude\":\"-75.0\"}");
		// 0.1° of longitude at latitude 40° is about 0.1 × 69.2 × cos 40° ≈ 5.3 miles, which the
		// screen is expected to show as "5 miles away".
		Device.post(Url.UPDATE_LOCATION, "{\"facebookId\":\"1002\",\"latitude\":\"40.0\",\"longitude\":\"-75.1\"}");
		Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"1001\",\"potentialMatchId\":\"1002\"}");
		Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"1002\",\"potentialMatchId\":\"1001\"}");
		LoginUtil.setRegisterStatus(app);
		// The queued services are taken off the queue without being run, so deliver's peek only
		// sees the service the push starts.
		while (shadowOf(app).getNextStartedService() != null) {
			// the device has done what the sign-in asked for
		}
	}

	@Test
	public void theNoticeOpensMadeMatchWithBothUsersAndConnectsByMail() throws Exception {
		// Stored as 2, so the "3" asserted below is one more than the stored count.
		LoginUtil.setMatchCount(app, 2);
		Notification notice = deliver("1002", "1001");
		assertEquals("It's a match with Casey!", shadowOf(notice).getContentText());

		// This is the intent wrapped inside the notice's PendingIntent, which tapping the notice
		// would start.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(ProfileContianer.class.getName(), open.getComponent().getClassName());
		assertEquals("1002", open.getStringExtra("match_id"));
		ProfileContianer screen = Robolectric.buildActivity(ProfileContianer.class, open).setup().get();
		assertEquals("3", text(screen, R.id.my_match_count));
		// The match's name arrives after a background load, so the test waits for it instead of
		// asserting at once.
		Device.waitFor(() -> "Casey Sample".equals(text(screen, R.id.match_usr_name)));
		assertEquals("Robin Example", text(screen, R.id.loged_user));
		assertEquals("5 miles away", text(screen, R.id.txt_top));

		screen.findViewById(R.id.connect_mail).performClick();
		// The mail button starts a chooser, and EXTRA_INTENT holds the mail itself. Its recipients
		// are the match, the trusted email and the match's relative, in that order.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "casey@example.com", "trust@example.com", "kin@example.com" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void theNoticeStoresTheOtherUsersIdWhicheverFieldHoldsIt() throws Exception {
		// The ids are swapped here: the signed-in user's id is in potentialMatchId, and the other
		// user's id must still be the one stored.
		Notification notice = deliver("1001", "1002");
		assertEquals("1002", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("match_id"));
		assertEquals("1002", LoginUtil.getMatchFbId(app));

		// Opened without extras, so this screen can only find 1002 through the stored match id.
		Activity screen = Robolectric.buildActivity(ProfileMatch.class).setup().get();
		Device.waitFor(() -> "Casey Sample".equals(text(screen, R.id.match_usr_name)));
	}

	@Test
	public void aLaterNoticeOpensItsOwnMatch() throws Exception {
		deliver("1003", "1001");
		deliver("1002", "1001");
		for (Notification notice : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			// Every notice that is listed must open 1002, so none is left opening the earlier
			// match 1003.
			assertEquals("1002", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("match_id"));
		}
	}

	@Test
	public void aFailedRefreshStillHidesTheIndicator() throws Exception {
		Intent open = shadowOf(deliver("1002", "1001").contentIntent).getSavedIntent();
		// Clears the server's data, so the screen's refresh fails while the signed-in name still
		// comes from the device.
		Device.server.reset();
		ProfileContianer screen = Robolectric.buildActivity(ProfileContianer.class, open).setup().get();
		Device.waitFor(() -> "Robin Example".equals(text(screen, R.id.loged_user)));
		Device.waitFor(() -> screen.findViewById(R.id.nav_circular_progress).getVisibility() == View.GONE);
	}

	/** Delivers the server's push as the device does, and returns the notification it leads to. */
	private Notification deliver(String potentialMatchId, String facebookId) throws Exception {
		NotificationManager notices = app.getSystemService(NotificationManager.class);
		// Counted beforehand, so the new notice is the one at index shown.
		int shown = shadowOf(notices).size();
		// The action and the package category are those of a GCM delivery, which the receiver's
		// filter matches.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("potentialMatchId", potentialMatchId).putExtra("facebookId", facebookId)
				.putExtra("message", "It's a match with Casey!");
		app.sendBroadcast(push);
		// peek leaves the intent queued, so runStartedServices can still take it and run the
		// service.
		Device.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Device.runStartedServices();
		Device.waitFor(() -> shadowOf(notices).size() == shown + 1);
		return shadowOf(notices).getAllNotifications().get(shown);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
