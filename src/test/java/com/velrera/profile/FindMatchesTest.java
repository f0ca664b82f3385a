/*
 * Robolectric tests of the find-matches screen and of the other user's profile shown within it.
 * signInWith registers other users who like 1001, signs 1001 in and places 1001 and 1002 about
 * five miles apart. openFindMatches marks 1001 as registered and builds the ProfileContianer
 * activity, and waitForMatch polls until the ProfileSubContent page shows a given user's name.
 * Matches are rated with buttons or by swiping the main photo, and assertRated then checks the
 * server's potential-match and match lists. The other tests cover the empty and offline states,
 * the shared interests and events tabs, and the photo arrows.
 */
package com.velrera.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.Constants;
import com.velrera.Device;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.service.Url;
import com.velrera.startup.R;
import com.velrera.util.LoginUtil;
import com.velrera.vo.Event;
import com.velrera.vo.PageData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Find matches, like and dislike, and another user's profile. 1001 is signed
 * in; 1003 is 1001's Facebook friend; 1002 and 1004 are strangers who like 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMatchesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
	}

	@Test
	public void likeAndDislikeButtonsRateTheMatchAndShowTheNext() throws Exception {
		// All of 1002, 1003 and 1004 like 1001, but the friend 1003 is left out, so 1002 and then
		// 1004 are shown.
		ProfileContianer screen = openFindMatches(signInWith("1002", "1003", "1004"));

		View first = waitForMatch(screen, "1002");
		assertEquals("5 miles away", text(first, R.id.prof_distance));
		first.findViewById(R.id.like_profile).performClick();
		// show_linkedin is the view this test clicks to dislike 1004; once no matches remain, an
		// alert with find_match_alert appears.
		waitForMatch(screen, "1004").findViewById(R.id.show_linkedin).performClick();

		assertEquals(app.getString(R.string.find_match_alert), shadowOf(waitForAlert()).getMessage());
		assertRated();
	}

	@Test
	public void swipesPastTheEdgesLikeAndDislike() throws Exception {
		ProfileContianer screen = openFindMatches(signInWith("1002", "1004"));

		waitForMatch(screen, "1002");
		// A drag to 95% of the width likes 1002, and a drag to 5% dislikes 1004, as assertRated
		// expects.
		swipeTo(screen, 0.95f);
		waitForMatch(screen, "1004");
		swipeTo(screen, 0.05f);

		waitForAlert();
		assertRated();
	}

	@Test
	public void friendsAreLeftOutAndWithNoneLeftTheInviteOffersToOpenFacebook() throws Exception {
		ProfileContianer screen = openFindMatches(signInWith("1003"));

		AlertDialog alert = waitForAlert();
		// The server still offers 1003 as a potential match, so leaving the friend out happens in
		// the app; the profile table keeps a single row.
		assertTrue(Device.get(Url.GET_POTENTIONAL_MATCH + "1001").contains("\"1003\""));
		assertEquals(1, storedProfiles());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> screen.findViewById(R.id.invite_friends).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_find_matches).getVisibility());
		screen.findViewById(R.id.invite_friends).performClick();

		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.facebook_not_connected), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.facebook.katana", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void offlineWithNothingStoredShowsNoInternetAndAsksNothing() throws Exception {
		signInWith("1002");
		// A null active network puts the device offline before the screen opens.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ProfileContianer screen = openFindMatches(app);

		// Since nothing is expected to change, the test lets time pass instead of waiting on a
		// condition.
		Device.settle(1000);
		assertEquals(app.getString(R.string.NO_Internet), ((TextView) screen.findViewById(R.id.no_find_matches)).getText().toString());
		assertEquals(1, storedProfiles());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anotherUsersProfileListsTheInterestsAndEventsBothShare() throws Exception {
		// The stored data has pages 2001, 2003 and 2005 and events 3001 and 3002, while 1002 has
		// pages 2001, 2004 and 2005 and events 3001 and 3004. The shared items are therefore pages
		// 2001 and 2005 and event 3001.
		ProfileContianer screen = openFindMatches(signInSharingWith1002(new String[] { "2001", "2003", "2005" }, "3001", "3002"));
		waitForMatch(screen, "1002");

		screen.findViewById(R.id.prof_interest).performClick();
		ListView interests = list(screen, Interests.class);
		Device.waitFor(() -> rows(interests).equals(Arrays.asList("Page 2001", "Page 2005")));
		screen.findViewById(R.id.prof_events).performClick();
		ListView events = list(screen, FBEvents.class);
		Device.waitFor(() -> rows(events).equals(Arrays.asList("Event 3001")));
	}

	@Test
	public void withNothingSharedTheTabsSaySo() throws Exception {
		// Only page 2003 and event 3002 are stored, and 1002 has neither, so both tabs show their
		// empty messages.
		ProfileContianer screen = openFindMatches(signInSharingWith1002(new String[] { "2003" }, "3002"));
		waitForMatch(screen, "1002");

		screen.findViewById(R.id.prof_interest).performClick();
		View interests = list(screen, Interests.class).getEmptyView();
		Device.waitFor(() -> app.getString(R.string.no_common_interest).equals(text(interests, R.id.loading_text)));
		screen.findViewById(R.id.prof_events).performClick();
		View events = list(screen, FBEvents.class).getEmptyView();
		Device.waitFor(() -> app.getString(R.string.no_common_events).equals(text(events, R.id.loading_text)));
	}

	@Test
	public void photoArrowsStepThroughThreePhotosBothWays() throws Exception {
		signInWith();
		ContentValues match = new ContentValues();
		match.put("_id", "1002");
		match.put("first_name", "User1002");
		match.put("status", "0");
		match.put("primary_photo", "1");
		match.put("second", "2");
		match.put("third", "3");
		app.getContentResolver().insert(DBConstant.PROFILE_URI, match);
		ProfileContianer screen = openFindMatches(app);
		waitForMatch(screen, "1002");

		View photo = screen.findViewById(R.id.prof_main_img);
		// Each click is n (next) or p (previous), and shown holds the photo id expected after that
		// click. Starting on photo 1, the clicks npnnppn give 2, 1, 2, 3, 2, 1, 2.
		String clicks = "npnnppn", shown = "2123212";
		for (int i = 0; i < clicks.length(); i++) {
			screen.findViewById(clicks.charAt(i) == 'n' ? R.id.load_next_img : R.id.load_prev_img).performClick();
			// The assertion message is the clicks made so far, which names the failing step; the
			// photo's URL tag must end with that photo id.
			assertTrue(clicks.substring(0, i + 1), String.valueOf(photo.getTag(Constants.TAG_URL))
					.endsWith("photoId=" + shown.charAt(i)));
		}
	}

	/**
	 * 1002 likes pages 2001, 2004 and 2005 and goes to events 3001 and 3004; 1001 signs in with the
	 * given pages in its stored likes and the given upcoming events in its stored events.
	 */
	private Application signInSharingWith1002(String[] pages, String... events) throws Exception {
		// 1002 is registered, likes 1001 and is placed near it before its pages and events are
		// posted.
		signInWith("1002");
		Device.post(Url.ADD_USER_LIKED_INEREST, "{\"facebookId\":\"1002\",\"userInterests\":"
				+ "[{\"pageId\":\"2001\"},{\"pageId\":\"2004\"},{\"pageId\":\"2005\"}]}");
		Device.post(Url.ADD_USER_LIKED_EVENTS, "{\"facebookId\":\"1002\",\"userEvents\":"
				+ "[{\"userEventId\":\"3001\"},{\"userEventId\":\"3004\"}]}");
		// Pages go into the stored likes and events into the stored events; each event starts 30
		// days ahead, so it counts as upcoming.
		DBAdapter db = new DBAdapter(app);
		for (String id : pages) {
			PageData page = new PageData();
			page.id = id;
			page.name = "Page " + id;
			db.insertLikesData(page);
		}
		List<Event> upcoming = new ArrayList<Event>();
		for (String id : events) {
			Event event = new Event();
			event.id = id;
			event.name = "Event " + id;
			event.startTime = LocalDate.now().plusDays(30) + "T19:00:00-0700";
			upcoming.add(event);
		}
		db.updateEventData(upcoming);
		return app;
	}

	/** Registers the other users, who all like 1001, and signs 1001 in near 1002. */
	private Application signInWith(String... others) throws Exception {
		for (String id : others) {
			Device.post(Url.REGISTER_USER, "{\"facebookId\":\"" + id + "\",\"firstName\":\"User" + id + "\"}");
		}
		Device.signIn("1001", "trust@example.com");
		for (String id : others) {
			Device.post(Url.ADD_LIKED_PROFILE, "{\"facebookId\":\"" + id + "\",\"potentialMatchId\":\"1001\"}");
		}
		Device.post(Url.UPDATE_LOCATION, "{\"facebookId\":\"1001\",\"latitude\":\"40.0\",\"longitude\":\"-75.0\"}");
		// 1002 is 0.1 degree of longitude from 1001 at latitude 40, about 5.3 miles, which shows
		// as "5 miles away".
		Device.post(Url.UPDATE_LOCATION, "{\"facebookId\":\"1002\",\"latitude\":\"40.0\",\"longitude\":\"-75.1\"}");
		return app;
	}

	/** Opens the app's main screen, which shows find matches once the user has seen their profile. */
	private static ProfileContianer openFindMatches(Application app) {
		LoginUtil.setRegisterStatus(app);
		return Robolectric.buildActivity(ProfileContianer.class).setup().get();
	}

	/** 1002 was liked (so they matched) and 1004 disliked; the server offers neither again. */
	private void assertRated() throws Exception {
		// The dislike of 1004 is the last rating in both tests, so once 1004 is gone from the
		// potential matches, both ratings have reached the server.
		Device.waitFor(() -> !Device.get(Url.GET_POTENTIONAL_MATCH + "1001").contains("\"1004\""));
		assertFalse(Device.get(Url.GET_POTENTIONAL_MATCH + "1001").contains("\"1002\""));
		// Likes from both sides make 1002 a match, while the dislike leaves no match with 1004.
		String matches = Device.get(Url.NEW_GET_MY_MATCHES + "1001");
		assertTrue(matches.contains("\"1002\""));
		assertFalse(matches.contains("\"1004\""));
	}

	/** Waits until find matches shows the given user's profile, and returns its details view. */
	private View waitForMatch(ProfileContianer screen, String id) throws Exception {
		View[] shown = new View[1];
		Device.waitFor(() -> {
			// The page lookup can be null while the profile loads, so a test needs both a page and
			// the right name.
			shown[0] = Device.page(profile(screen), ProfileSubContent.class);
			return shown[0] != null && ("User" + id).equals(text(shown[0], R.id.profile_name));
		});
		return shown[0];
	}

	private static ListView list(ProfileContianer screen, Class<?> type) throws Exception {
		Device.waitFor(() -> Device.page(profile(screen), type) != null);
		return (ListView) Device.page(profile(screen), type).findViewById(R.id.bliss_list);
	}

	private static Fragment profile(ProfileContianer screen) {
		// The other user's profile is a child fragment tagged "Profile" inside the find-matches
		// fragment.
		return screen.getFragment().getChildFragmentManager().findFragmentByTag("Profile");
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter's getView, so they can be read without the
			// ListView laying them out.
			names.add(text(list.getAdapter().getView(i, null, list), R.id.profile_name));
		}
		return names;
	}

	/** Drags the main photo to the given fraction of the screen's width. */
	private static void swipeTo(ProfileContianer screen, float fraction) {
		View photo = screen.findViewById(R.id.prof_main_img);
		float x = screen.getWindowManager().getDefaultDisplay().getWidth() * fraction;
		// One ACTION_MOVE event at y = 300 with the target x is what these tests dispatch as a
		// swipe.
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 300, 0));
	}

	private AlertDialog waitForAlert() throws Exception {
		// The latest dialog may exist but be dismissed, so it must also be showing.
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private int storedProfiles() {
		return app.getContentResolver().query(DBConstant.PROFILE_URI, null, null, null, null).getCount();
	}


	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
