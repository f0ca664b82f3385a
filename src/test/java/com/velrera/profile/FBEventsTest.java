/*
 * Robolectric tests of the events tab. robinsEventsFromToday writes Facebook events, dated
 * relative to today, into the sample Facebook data and signs user 1001 in. openEvents builds a
 * ProfileContianer and opens the FBEvents list, while row and serverEvents read what the list and
 * the server hold. Dates come from LocalDate.now, so the split between past and upcoming events
 * holds on any day.
 */
package com.velrera.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrera.Device;
import com.velrera.db.DBConstant;
import com.velrera.service.Url;
import com.velrera.startup.R;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's upcoming Facebook events are stored, listed and uploaded; past ones are not
 * listed.
 */
@RunWith(RobolectricTestRunner.class)
public class FBEventsTest {


	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
	}

	@Test
	public void upcomingEventsAreListedAndUploaded() throws Exception {
		// Days 40, -10 and 10 give events 3001, 3002 and 3003. The past event 3002 is left out and
		// the rest are listed soonest first, so 3003 (day 10) comes before 3001 (day 40).
		robinsEventsFromToday(40, -10, 10);
		ListView list = openEvents();
		Device.waitFor(() -> list.getCount() == 2);
		assertEquals("event 3 / Park / " + LocalDate.now().plusDays(10).getDayOfMonth(), row(list, 0));
		assertEquals("event 1 / Park / " + LocalDate.now().plusDays(40).getDayOfMonth(), row(list, 1));
		// The upload completes after the listing, so the server is polled until it holds both
		// upcoming ids; the TreeSet sorts them for the fixed string.
		Device.waitFor(() -> serverEvents().size() == 2);
		assertEquals("[3001, 3003]", serverEvents().toString());
	}

	@Test
	public void pastEventsAreStoredButNotListed() throws Exception {
		robinsEventsFromToday(-1);
		ListView list = openEvents();
		TextView empty = (TextView) list.getEmptyView().findViewById(R.id.loading_text);
		// Waiting until loading_text reads "No events." shows the load has ended with nothing to
		// list.
		Device.waitFor(() -> "No events.".equals(empty.getText().toString()));
		assertEquals(0, list.getCount());
		// The past event is still stored: the events table has exactly one row with id 3001.
		assertEquals(1, app.getContentResolver().query(DBConstant.EVENTS_URI, null, "_id = '3001'", null, null)
				.getCount());
	}

	/** Gives Robin (1001) events 3001, 3002, ... on the given days from today, and signs in. */
	private void robinsEventsFromToday(int... days) throws Exception {
		JSONArray events = new JSONArray();
		for (int i = 0; i < days.length; i++) {
			// Ids are "300" joined to the 1-based index, so three days give 3001..3003, while a
			// tenth would give 30010. start_time is today plus the day offset, at 19:00 with a
			// -0700 offset.
			events.put(new JSONObject().put("id", "300" + (i + 1)).put("name", "event " + (i + 1))
					.put("location", "Park").put("start_time", LocalDate.now().plusDays(days[i]) + "T19:00:00-0700"));
		}
		JSONObject data = Device.sampleFacebookData();
		data.getJSONObject("accounts").getJSONObject("1001").put("events", events);
		Device.useFacebookData(data);
		Device.signIn("1001", "friend@example.com");
	}

	private static ListView openEvents() {
		ProfileContianer screen = Robolectric.buildActivity(ProfileContianer.class).setup().get();
		screen.findViewById(R.id.prof_events).performClick();
		// Device.page finds the FBEvents page inside the profile fragment, and its bliss_list is
		// the events list.
		return (ListView) Device.page(screen.getFragment(), FBEvents.class).findViewById(R.id.bliss_list);
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.profile_name)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.prof_like_count)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.event_date)).getText();
	}

	/** The ids of the events the server holds for the signed-in user, sorted. */
	private static Set<String> serverEvents() throws Exception {
		JSONArray rows = new JSONObject(Device.get(Url.GET_USER_EVENTS + "1001")).getJSONArray("userEvents");
		Set<String> ids = new TreeSet<String>();
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.getJSONObject(i).getString("userEventId"));
		}
		return ids;
	}
}
