/*
 * Robolectric tests of the interests flow. setUp signs user 1001 in and runs InitDB until the sync
 * table holds eight likes_core rows. The tests then open the Interests page in a ProfileContianer,
 * run the started services, or call APIManager directly. count queries the sync table's likes_core
 * rows by status, serverInterests reads the page ids the server holds, and send runs one
 * APIManager request and requires its callback to report completion.
 */
package com.velrera.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrera.Device;
import com.velrera.db.DBAdapter;
import com.velrera.db.DBConstant;
import com.velrera.db.InitDB;
import com.velrera.exception.Response;
import com.velrera.service.APIManager;
import com.velrera.service.Url;
import com.velrera.startup.R;
import com.velrera.vo.EventContainer;
import com.velrera.vo.EventData;
import com.velrera.vo.InterestContainer;
import com.velrera.vo.UserLikeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The user's Facebook likes that are core likes, listed, uploaded and opened; SyncLikes'
 * upload; the empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestsTest {


	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
		Device.signIn("1001", "friend@example.com");
		// The splash starts InitDB on every launch; it seeds likes_core (pages 2001..2008).
		Robolectric.buildService(InitDB.class).create().startCommand(0, 1);
		// Eight rows with a page id show that the seeding is done, and every test relies on it.
		Device.waitFor(() -> count("page_id IS NOT NULL") == 8);
	}

	@Test
	public void coreLikesAreListedUploadedAndOpenTheirPage() throws Exception {
		ActivityController<ProfileContianer> controller = Robolectric.buildActivity(ProfileContianer.class).setup();
		ProfileContianer screen = controller.get();
		screen.findViewById(R.id.prof_interest).performClick();
		ListView list = (ListView) Device.page(screen.getFragment(), Interests.class).findViewById(R.id.bliss_list);
		// Only the three core pages the user likes (2001, 2003 and 2005) are listed, each with its
		// like count.
		Device.waitFor(() -> list.getCount() == 3);
		assertEquals("Jazz Music / 1234 likes", row(list, 0));
		assertEquals("Cooking / 3456 likes", row(list, 1));
		assertEquals("Photography / 5678 likes", row(list, 2));
		// Stored rows read back whole: all three likes, and a first page shorter than 20.
		assertEquals(3, new DBAdapter(app).getInterestLikeData().size());
		assertEquals(8, new DBAdapter(app).getLikeData(1).size());

		// The profile uploads the stored likes each time it comes back.
		controller.pause().resume();
		// The server is polled until the resumed profile's upload holds all three likes.
		Device.waitFor(() -> serverInterests().size() == 3);

		// Position 1 is the second row, Cooking, which is page 2003; opening it loads that page's
		// Facebook address in the web view.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Device.waitFor(() -> screen.getFragment() instanceof InterestWebView);
		assertEquals("http://www.facebook.com/2003",
				shadowOf((WebView) screen.getFragment().getView().findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void syncLikesSendsTheCoreLikesToTheServer() throws Exception {
		Robolectric.buildActivity(ProfileContianer.class).setup();
		Device.runStartedServices();
		// Status 1 marks the rows sent to the server, here the three liked pages, while the other
		// five stay at 0.
		Device.waitFor(() -> count("status = 1") == 3);
		assertEquals(5, count("status = 0"));
		List<String> sent = serverInterests();
		assertEquals("[2001, 2003, 2005]", sent.toString());
	}

	@Test
	public void userWithoutCoreLikesSeesNoInterest() throws Exception {
		JSONObject data = Device.sampleFacebookData();
		// Page 2999 is not among the core pages 2001..2008, so the user has no core like.
		data.getJSONObject("accounts").getJSONObject("1001").put("likes", new JSONArray().put("2999"));
		Device.useFacebookData(data);

		ProfileContianer screen = Robolectric.buildActivity(ProfileContianer.class).setup().get();
		screen.findViewById(R.id.prof_interest).performClick();
		ListView list = (ListView) Device.page(screen.getFragment(), Interests.class).findViewById(R.id.bliss_list);
		TextView empty = (TextView) list.getEmptyView().findViewById(R.id.loading_text);
		Device.waitFor(() -> "No interests.".equals(empty.getText().toString()));
		assertEquals(0, list.getCount());
	}

	@Test
	public void apiManagerSendsInterestEventLocationAndLikedProfile() throws Exception {
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1002\",\"firstName\":\"Bea\"}");
		Device.post(Url.UPDATE_LOCATION, "{\"facebookId\":\"1002\",\"latitude\":\"51.5\",\"longitude\":\"-0.12\"}");
		InterestContainer interests = new InterestContainer();
		interests.fbId = "1001";
		// The UserLikeData's eventId field carries the page id, which the server stores as a
		// pageId.
		interests.userInterest = Collections.singletonList(new UserLikeData());
		interests.userInterest.get(0).eventId = "2003";
		EventContainer events = new EventContainer();
		events.fbId = "1001";
		events.userEvents = Collections.singletonList(new EventData());
		events.userEvents.get(0).eventId = "3001";
		send(APIManager.ADD_INTEREST, interests);
		send(APIManager.ADD_EVENT, events);
		// UPDATE_LOCATION takes latitude and longitude as strings; 1002, at the same point, then
		// sees 1001 at distance 0.0.
		send(APIManager.UPDATE_LOCATION, "51.5", "-0.12");
		send(APIManager.ADD_LIKE_PROFILE, "1002");

		assertEquals("[2003]", serverInterests().toString());
		assertTrue(Device.get(Url.GET_USER_EVENTS + "1001").contains("\"userEventId\":\"3001\""));
		assertTrue(Device.get(Url.GET_POTENTIONAL_MATCH + "1002").contains("\"distance\":\"0.0\""));
		// 1001 liked 1002 through ADD_LIKE_PROFILE, so 1001's list of potential matches is empty.
		assertEquals(0, new JSONObject(Device.get(Url.GET_POTENTIONAL_MATCH + "1001")).getJSONArray("userProfiles").length());
	}

	private void send(int code, Object... params) throws Exception {
		// A one-element array lets the callbacks record the outcome: "completed" on success, or
		// the response message on error.
		String[] outcome = new String[1];
		new APIManager(app, new APIManager.APIResponse() {
			@Override
			public void onCompleted(Response response) {
				outcome[0] = "completed";
			}

			@Override
			public void onError(Response response) {
				outcome[0] = response.message;
			}
		}, code).execute(params);
		// A null outcome means no callback has run yet; comparing with "completed" makes an error
		// fail with its message shown.
		Device.waitFor(() -> outcome[0] != null);
		assertEquals("completed", outcome[0]);
	}

	private int count(String where) {
		// Every count is limited to the sync table's likes_core rows, and where adds a further
		// condition.
		Cursor c = app.getContentResolver().query(DBConstant.SYNC_URI, null, "table_name = 'likes_core' AND " + where,
				null, null);
		return c.getCount();
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.profile_name)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.prof_like_count)).getText();
	}

	/** The page ids the server holds as the signed-in user's interests. */
	private static List<String> serverInterests() throws Exception {
		JSONArray rows = new JSONObject(Device.get(Url.GET_USER_INTEREST + "1001")).getJSONArray("userInterests");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.getJSONObject(i).getString("pageId"));
		}
		return ids;
	}
}
