/*
 * Drives the My Matches screen against the test server that Device provides. Each test registers
 * users and likes through Device.post, signs in 1001, and then works the ProfileContianer activity
 * through its menu and fragments. openMyMatches builds the shared fixture, a mutual match with a
 * common event, and opens the list. openMatch finds a row by name and waits for that match's
 * Profile fragment, and waitForMail pulls the mail intent out of the chooser the app starts. The
 * last two tests call UnBlockUser and ServiceImpl.getMyMatches directly and check the content
 * provider tables.
 */
package com.velrera.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrera.Device;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.service.ServiceImpl;
import com.velrera.service.Url;
import com.velrera.startup.R;
import com.velrera.util.LoginUtil;
import com.velrera.vo.Event;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My matches, connect and block, and UnBlockUser. 1001 is signed in and matched with
 * 1002 (Casey), who goes to the same event.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMatchesTest {

	/**
	 * Returned by Device.setUp before each test; resource strings, the content resolver and the
	 * started activities are all read through it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
	}

	@Test
	public void myMatchesListsTheMatchWhoseProfileConnectsByMailAndBlocks() throws Exception {
		ProfileContianer screen = openMyMatches();
		// The My Matches badge is hidden once the list is open, even though openMyMatches stored a
		// match count of 2.
		assertEquals(View.GONE, screen.findViewById(R.id.my_match_count).getVisibility());
		openMatch(screen, "Casey");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.connect_container).getVisibility());

		screen.findViewById(R.id.connect_btn).performClick();
		Intent mail = waitForMail();
		// The recipients come in this order: the match's own address, the relative address 1002
		// added through ADD_REL_EMAIL, and the trusted address 1001 signed in with.
		assertArrayEquals(new String[] { "casey@example.com", "kin@example.com", "trust@example.com" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The body is the fixed mail text followed by a line naming the event stored in
		// openMyMatches, which 1002 also likes.
		assertEquals(app.getString(R.string.mail_text) + app.getString(R.string.common_event, "Summer Jazz Night"),
				mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Match: Robin & Casey", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		screen.findViewById(R.id.connect_block).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.block_msg), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Blocking has to reach the server, so the wait ends only when 1001's match list from
		// NEW_GET_MY_MATCHES no longer holds the quoted id of 1002.
		Device.waitFor(() -> !Device.get(Url.NEW_GET_MY_MATCHES + "1001").contains("\"1002\""));
		// The screen goes back to MyMatches after the block. Checking for a non-null cursor keeps
		// the count below from being read before the adapter has loaded.
		Device.waitFor(() -> screen.getFragment() instanceof MyMatches
				&& ((CursorAdapter) list(screen).getAdapter()).getCursor() != null);
		assertEquals(0, list(screen).getAdapter().getCount());
		// With no matches left, the empty view's find-matches button switches the screen to the
		// FindMatches fragment.
		list(screen).getEmptyView().findViewById(R.id.empty_find_matches).performClick();
		Device.waitFor(() -> screen.getFragment() instanceof FindMatches);
	}

	@Test
	public void aSecondConnectToTheSameMatchAsksFirst() throws Exception {
		ProfileContianer screen = openMyMatches();
		openMatch(screen, "Casey");
		screen.findViewById(R.id.connect_btn).performClick();
		waitForMail();
		// Back returns from the Profile fragment to the list, so the same row can be opened a
		// second time.
		screen.onBackPressed();

		openMatch(screen, "Casey");
		screen.findViewById(R.id.connect_btn).performClick();
		// Find matches, shown first, may have put up its own alert already.
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app
				.getString(R.string.mail_one_time_alert).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// No mail composer is started until the repeat-mail alert is confirmed.
		assertNull(shadowOf(app).peekNextStartedActivity());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForMail();
	}

	@Test
	public void connectMailListsOnlyTheEventsSharedWithThatMatch() throws Exception {
		// 1003 posts no liked events, so it shares none with 1001.
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1001\"}");
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1003\",\"firstName\":\"Kwame\",\"emailId\":\"kwame@example.com\"}");
		Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"1001\",\"potentialMatchId\":\"1003\"}");
		Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"1003\",\"potentialMatchId\":\"1001\"}");
		ProfileContianer screen = openMyMatches();
		openMatch(screen, "Casey");
		screen.findViewById(R.id.connect_btn).performClick();
		// The mail to 1002 is sent first, so that its event line cannot carry over into the next
		// mail.
		waitForMail();
		screen.onBackPressed();

		openMatch(screen, "Kwame");
		screen.findViewById(R.id.connect_btn).performClick();
		// Kwame's body is only the bare mail text, with no event line.
		assertEquals(app.getString(R.string.mail_text), waitForMail().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unBlockUserResetsProfilesBlockedNinetyOrMoreDaysAgo() throws Exception {
		Device.signIn("1001", "trust@example.com");
		// 89 days sits one day below the threshold and 90 days lies exactly on it, so this pair
		// pins the boundary: 90 is reset and 89 is not.
		block("2089", 89);
		block("2090", 90);

		// Running create and then startCommand with start id 1 runs the service as a single start
		// request would.
		Robolectric.buildService(UnBlockUser.class, new Intent()).create().startCommand(0, 1);
		// The test waits on the matched table and then checks both tables for both ids. block set
		// status 2, and a reset turns it to 0.
		Device.waitFor(() -> "0".equals(status(DBConstant.MATCHED_PROFILE_URI, "2090")));
		assertEquals("0", status(DBConstant.PROFILE_URI, "2090"));
		assertEquals("2", status(DBConstant.PROFILE_URI, "2089"));
		assertEquals("2", status(DBConstant.MATCHED_PROFILE_URI, "2089"));
	}

	@Test
	public void eachMutualMatchFromTheServerIsStoredOnce() throws Exception {
		Device.signIn("1001", "trust@example.com");
		ServiceImpl service = new ServiceImpl(app);
		// This first fetch runs while the server holds no matches for 1001.
		service.getMyMatches(); // none yet
		for (String other : new String[] { "1002", "1003" }) {
			Device.post(Url.REGISTER_USER, "{\"facebookId\":\"" + other + "\"}");
			ContentValues cv = new ContentValues();
			cv.put("_id", other);
			// Each id also gets a local profile row before it becomes a match.
			app.getContentResolver().insert(DBConstant.PROFILE_URI, cv);
		}
		// The server lists 1002 before 1003, which is stored first.
		for (String other : new String[] { "1003", "1002" }) {
			Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"1001\",\"potentialMatchId\":\"" + other + "\"}");
			Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"" + other + "\",\"potentialMatchId\":\"1001\"}");
			// A fetch follows each new mutual like. The second fetch receives 1003 again although
			// it is already stored, and the count of 2 below shows it was not stored twice.
			service.getMyMatches();
		}
		Cursor c = app.getContentResolver().query(DBConstant.MATCHED_PROFILE_URI, new String[] { "_id" }, null, null, "_id");
		assertEquals(2, c.getCount());
	}

	/**
	 * 1001 and 1002 like each other and both go to event 3001; then the app's main screen is
	 * opened with two unseen matches, and My Matches is chosen from its menu.
	 */
	private ProfileContianer openMyMatches() throws Exception {
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1002\",\"firstName\":\"Casey\",\"emailId\":\"casey@example.com\"}");
		Device.post(Url.ADD_REL_EMAIL, "{\"facebookId\":\"1002\",\"relativeEmail1\":\"kin@example.com\"}");
		Device.post(Url.ADD_USER_LIKED_EVENTS, "{\"facebookId\":\"1002\",\"userEvents\":[{\"userEventId\":\"3001\"}]}");
		Device.signIn("1001", "trust@example.com");
		Event event = new Event();
		event.id = "3001";
		event.name = "Summer Jazz Night";
		// The event starts 30 days from today, so it stays in the future whenever the test runs.
		event.startTime = LocalDate.now().plusDays(30) + "T19:00:00-0700";
		new DBAdapter(app).updateEventData(Arrays.asList(event));
		Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"1001\",\"potentialMatchId\":\"1002\"}");
		Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"1002\",\"potentialMatchId\":\"1001\"}");
		// These calls set what ProfileContianer reads on launch: the registered flag, and two
		// unseen matches for the badges.
		LoginUtil.setRegisterStatus(app);
		LoginUtil.setMatchCount(app, 2);

		ProfileContianer screen = Robolectric.buildActivity(ProfileContianer.class).setup().get();
		// The hamburger icon opens the sliding menu, which holds the My Matches item.
		screen.findViewById(R.id.profie_ham_icon).performClick();
		Device.menuItem(screen, R.string.m_my_matches).performClick();
		Device.waitFor(() -> screen.getFragment() instanceof MyMatches);
		return screen;
	}

	/** Waits for the list to hold a match of that name, taps it and waits for its profile. */
	private static void openMatch(ProfileContianer screen, String name) throws Exception {
		// This one-element array lets the lambda record the row index; -1 means no row has matched
		// yet.
		int[] at = { -1 };
		Device.waitFor(() -> {
			// Each row is built through the adapter's getView instead of being read from the
			// list's children. The instanceof check ends the loop if another fragment has replaced
			// MyMatches. If several rows carry the name, the last one wins.
			for (int i = 0; screen.getFragment() instanceof MyMatches && i < list(screen).getAdapter().getCount(); i++) {
				View row = list(screen).getAdapter().getView(i, null, list(screen));
				if (name.equals(((TextView) row.findViewById(R.id.mymatch_name)).getText().toString())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		ListView list = list(screen);
		// The row view, its position and its id are passed together, as the list's item-click
		// listener receives them.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
		Device.waitFor(() -> screen.getFragment() instanceof Profile && screen.findViewById(R.id.profile_name) != null
				&& name.equals(((TextView) screen.findViewById(R.id.profile_name)).getText().toString()));
	}

	private static ListView list(ProfileContianer screen) {
		// The list is looked up in the current fragment on every call, because switching back to
		// MyMatches brings a new fragment view.
		return (ListView) screen.getFragment().getView().findViewById(R.id.list_mymatch);
	}

	/** Waits for the mail composer the app asked for and returns the mail it was given. */
	private Intent waitForMail() throws Exception {
		// The started activity is a chooser, and the mail intent itself travels in its
		// EXTRA_INTENT. getNextStartedActivity consumes it, so a later wait sees only later
		// starts.
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Stores a profile, in both profile tables, as blocked the given number of days ago. */
	private void block(String id, int daysAgo) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("status", "2");
		// The block date is stored in LocalDate's ISO year-month-day form.
		cv.put("time", LocalDate.now().minusDays(daysAgo).toString());
		app.getContentResolver().insert(DBConstant.PROFILE_URI, cv);
		app.getContentResolver().insert(DBConstant.MATCHED_PROFILE_URI, cv);
	}

	private String status(Uri table, String id) {
		Cursor c = app.getContentResolver().query(table, new String[] { "status" }, "_id = ?", new String[] { id }, null);
		// Returns null when the table has no row for the id.
		return c.moveToFirst() ? c.getString(0) : null;
	}

}
