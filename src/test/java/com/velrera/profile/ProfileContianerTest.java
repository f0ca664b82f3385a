/*
 * Checks ProfileContianer's sliding menu, its two count badges and the edit/save toggle in one
 * pass, with 1001 signed in before the test. After every click the main looper is idled, so
 * fragment transactions settle before the assertions.
 */
package com.velrera.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velrera.Device;
import com.velrera.startup.R;
import com.velrera.util.LoginUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sliding menu, its badges and the edit / save button.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileContianerTest {

	private Application app;
	private ProfileContianer screen;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
		Device.signIn("1001", "trusted@example.com");
	}

	@Test
	public void menuOpensEachScreenAndBadgesAndEditButtonFollow() throws Exception {
		// A stored count of 2 must appear as "2" on both the hamburger badge and the My Matches
		// menu badge.
		LoginUtil.setMatchCount(app, 2);
		screen = Robolectric.buildActivity(ProfileContianer.class).setup().get();
		SlidingMenu menu = (SlidingMenu) screen.findViewById(R.id.slidingmenulayout);
		for (int badge : new int[] { R.id.ham_count, R.id.my_match_count }) {
			TextView count = (TextView) screen.findViewById(badge);
			assertEquals(View.VISIBLE, count.getVisibility());
			assertEquals("2", count.getText().toString());
		}

		TextView edit = (TextView) screen.findViewById(R.id.edit_user_profile);
		assertTrue(screen.getFragment() instanceof Profile);
		assertEquals(app.getString(R.string.nav_edit), edit.getText().toString());
		// Edit swaps Profile for EditProfile and relabels the same button as save. Back reverses
		// both.
		click(edit);
		assertTrue(screen.getFragment() instanceof EditProfile);
		assertEquals(app.getString(R.string.nav_save), edit.getText().toString());
		screen.onBackPressed();
		// Idling lets the back-stack pop run before the fragment is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.getFragment() instanceof Profile);
		assertEquals(app.getString(R.string.nav_edit), edit.getText().toString());

		// Each pair is a menu label and the fragment class it must open. The menu must close after
		// each choice.
		Object[][] items = { { R.string.m_find_matches, FindMatches.class },
				{ R.string.m_my_matches, MyMatches.class }, { R.string.m_settings, Settings.class },
				{ R.string.m_profile, Profile.class } };
		for (Object[] item : items) {
			click(screen.findViewById(R.id.profie_ham_icon));
			assertTrue(menu.isMenuShowing());
			click(Device.menuItem(screen, (Integer) item[0]));
			assertEquals(item[1], screen.getFragment().getClass());
			assertFalse(menu.isMenuShowing());
		}

		click(screen.findViewById(R.id.profie_ham_icon));
		// Back while the menu is open only closes the menu: the activity keeps running and still
		// shows Profile.
		screen.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(screen.isFinishing());
		assertTrue(screen.getFragment() instanceof Profile);
	}

	private static void click(View view) {
		view.performClick();
		// Runs the work the click posted to the main thread, so its result can be checked at once.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
