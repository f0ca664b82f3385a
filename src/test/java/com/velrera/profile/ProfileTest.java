/*
 * Checks that the Profile fragment shows 1001's stored row. It also checks that the three tab
 * buttons move the pager, that the main photo opens ProfileImageView with one page per stored
 * photo, and that a later launch of ProfileContianer lands on FindMatches. The row is updated
 * through the content resolver before the activity is built, so the fragment reads the new values.
 */
package com.velrera.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velrera.Device;
import com.velrera.db.DBConstant;
import com.velrera.startup.R;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The own profile from the stored row, its tabs, the photo gallery and the first-launch
 * routing of ProfileContianer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
		Device.signIn("1001", "friend@example.com");
	}

	@Test
	public void ownProfileShowsStoredRowSwitchesTabsAndOpensGallery() throws Exception {
		// What the Facebook import leaves in the row besides what registration stores.
		ContentValues row = new ContentValues();
		// Column names such as homwtown and educatoin_history are written as they stand, and they
		// must match the table's columns.
		row.put("homwtown", "Exampleville");
		row.put("educatoin_history", "Example State University");
		row.put("work_history", "Baker at Example Bakery");
		row.put("instagram", "robin.insta");
		row.put("linkedin", "robin-lee");
		// Two photo slots are filled here, which gives the gallery two pages below.
		row.put("primary_photo", "5001");
		row.put("second", "5002");
		app.getContentResolver().update(DBConstant.PROFILE_URI, row, "_id = ?", new String[] { "1001" });

		ProfileContianer screen = Robolectric.buildActivity(ProfileContianer.class).setup().get();
		assertTrue(screen.getFragment() instanceof Profile);
		// The name and the about text come from the row that sign-in stored, not from this update.
		// The wait covers a load that finishes later.
		Device.waitFor(() -> "Robin".equals(text(screen, R.id.profile_name)));
		// The expected age counts whole years from the birthday to today, so the value is worked
		// out rather than fixed.
		int age = Period.between(LocalDate.of(1990, 4, 12), LocalDate.now()).getYears();
		assertEquals("Age: " + age, text(screen, R.id.prof_age));
		assertEquals("Likes long walks and good coffee.", text(screen, R.id.profile_aboute_me));
		assertEquals("Exampleville", text(screen, R.id.home_town));
		assertEquals("Example State University", text(screen, R.id.edu_history));
		assertEquals("Baker at Example Bakery", text(screen, R.id.work_history));
		assertEquals("robin.insta", text(screen, R.id.instagram_id));
		assertEquals("robin-lee", text(screen, R.id.linked_in_id));

		ViewPager pager = (ViewPager) screen.findViewById(R.id.profile_pager);
		// The tab buttons map to pager pages as events to 2, interest to 1 and sub content to 0.
		screen.findViewById(R.id.prof_events).performClick();
		assertEquals(2, pager.getCurrentItem());
		screen.findViewById(R.id.prof_interest).performClick();
		assertEquals(1, pager.getCurrentItem());
		screen.findViewById(R.id.prof_sub_content).performClick();
		assertEquals(0, pager.getCurrentItem());

		screen.findViewById(R.id.prof_main_img).performClick();
		// The tap on the main photo starts the gallery, and openStarted builds the activity that
		// was started.
		ProfileImageView gallery = Device.openStarted(ProfileImageView.class);
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.prof_img_pager)).getAdapter().getCount());
		gallery.findViewById(R.id.close_galary).performClick();
		assertTrue(gallery.isFinishing());

		// Registered now: the next launch opens find-matches.
		assertTrue(Robolectric.buildActivity(ProfileContianer.class).setup().get()
				.getFragment() instanceof FindMatches);
	}

	private static String text(ProfileContianer screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
