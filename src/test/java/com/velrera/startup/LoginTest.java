/*
 * Walks the sign-up path from SplashScreen through TermsAndConditions, WalkThrough and the
 * Facebook login into CompleteLoginActivity, and the registration that opens ProfileContianer.
 * clickLogin sets the fb.account system property to choose the Facebook account before tapping
 * login, and useMoreAccounts adds accounts with missing fields to the data Device serves. Tests
 * wait for the next started activity, build it with Device.openStarted, and read what the import
 * left in the static UserObject.userBio. The last test calls FBService directly with sessions that
 * are not yet open.
 */
package com.velrera.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.facebook.Session;
import com.velrera.Device;
import com.velrera.db.DBAdapter;
import com.velrera.fbservice.FBService;
import com.velrera.profile.ProfileContianer;
import com.velrera.service.Url;
import com.velrera.util.LoginUtil;
import com.velrera.vo.LikeCore;
import com.velrera.vo.UserBio;
import com.velrera.vo.UserObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Terms, walk-through, Facebook login and import, completing the registration.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Facebook data with accounts the sample lacks: 1009 has no email, education or work; 1010 no
	 * birthday; 1011 a birthday without its year.
	 */
	private static final String MORE_ACCOUNTS = "{\"accounts\":{"
			+ "\"1009\":{\"me\":{\"id\":\"1009\",\"first_name\":\"Sam\",\"last_name\":\"Plain\",\"birthday\":\"01/02/1995\"}},"
			+ "\"1010\":{\"me\":{\"id\":\"1010\",\"first_name\":\"Kim\",\"last_name\":\"Nodate\",\"email\":\"kim@example.com\"}},"
			+ "\"1011\":{\"me\":{\"id\":\"1011\",\"first_name\":\"Lee\",\"birthday\":\"04/12\"}}}}";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
	}

	@Test
	public void termsDeclineLeavesAcceptOpensWalkThrough() throws Exception {
		// Decline finishes the terms screen without starting anything. Accept stores the flag and
		// opens WalkThrough.
		TermsAndConditions terms = splash(TermsAndConditions.class);
		terms.findViewById(R.id.decline_terms).performClick();
		assertTrue(terms.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		terms = splash(TermsAndConditions.class);
		terms.findViewById(R.id.accept_terms).performClick();
		assertTrue(terms.isFinishing());
		assertTrue(LoginUtil.isTermsandCondtionsAccepted(app));
		opened(WalkThrough.class);
	}

	@Test
	public void walkThroughHasFourPagesAndOnlyTheLastOffersLogin() throws Exception {
		ViewPager pager = Robolectric.buildActivity(WalkThrough.class).setup().get()
				.findViewById(R.id.walk_through_pager);
		// One drawable per page, in page order.
		int[] images = { R.drawable.carousal1, R.drawable.carousal2, R.drawable.carousal3, R.drawable.carousal4 };
		assertEquals(images.length, pager.getAdapter().getCount());
		for (int i = 0; i < images.length; i++) {
			pager.setCurrentItem(i);
			View page = page(pager, images[i]);
			// Only index 3, the last page, shows the login button and the wont_post note.
			int shown = i == 3 ? View.VISIBLE : View.GONE;
			assertEquals(shown, page.findViewById(R.id.authButton).getVisibility());
			assertEquals(shown, page.findViewById(R.id.wont_post).getVisibility());
		}
	}

	@Test
	public void facebookLoginImportsProfileListsAndAlbumPhotos() throws Exception {
		clickLogin("1001");
		CompleteLoginActivity screen = opened(CompleteLoginActivity.class);
		// The email field is filled in from the Facebook account.
		assertEquals("robin@example.com", text(screen, R.id.email_edt));
		Spinner education = screen.findViewById(R.id.edu_spinner);
		// Two schools fill the spinner, each entry written as the name with the year in
		// parentheses.
		assertEquals(2, education.getCount());
		assertEquals("Exampleville High School (2008)", education.getItemAtPosition(0));
		assertEquals("Example State University (2012)", education.getItemAtPosition(1));
		// A single job hides the work spinner. It shows as fixed text of the form position,
		// employer, place and year, and that text cannot take focus.
		assertEquals(View.GONE, screen.findViewById(R.id.work_spinner).getVisibility());
		assertEquals("Baker,Example Bakery,Exampleville (2013)", text(screen, R.id.txt_work));
		assertFalse(screen.findViewById(R.id.txt_work).isFocusable());
		assertEquals("Exampleville", UserObject.userBio.homeTown);
		// The bio joins "About", the full name, a colon and the about text.
		assertEquals("About Robin Example: Likes long walks and good coffee.", UserObject.userBio.bio);
		// The album's three photos fill the primary, secondary and third slots in order.
		assertEquals("5001 5002 5003", UserObject.userBio.primaryProf + " " + UserObject.userBio.secondary
				+ " " + UserObject.userBio.thirdProfile);
	}

	@Test
	public void declinedPermissionsAreAskedAgainAndNoListsGiveFreeText() throws Exception {
		clickLogin("1003");
		// Account 1003 declines permissions. The alert asks again, and its positive button carries
		// the login on.
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.permission_aler),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CompleteLoginActivity screen = opened(CompleteLoginActivity.class);
		// With no school or job lists, both fields become editable free text, and no photo is
		// imported.
		for (int field : new int[] { R.id.txt_edu, R.id.txt_work }) {
			assertEquals(View.VISIBLE, screen.findViewById(field).getVisibility());
			assertTrue(screen.findViewById(field).isFocusable());
		}
		assertNull(UserObject.userBio.primaryProf);
	}

	@Test
	public void missingBirthdayOrYearEndsTheLogin() throws Exception {
		useMoreAccounts();
		// 1010 has no birthday, and 1011 has a birthday without a year.
		for (String account : new String[] { "1010", "1011" }) {
			WalkThrough walk = clickLogin(account);
			// Either account ends the login: the walk-through finishes, the valid_email_dob toast
			// shows, the session is closed and no activity starts.
			Device.waitFor(walk::isFinishing);
			assertEquals(app.getString(R.string.valid_email_dob), ShadowToast.getTextOfLatestToast());
			assertFalse(Session.getActiveSession().isOpened());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void eachRegistrationCheckMarksItsFieldAndStops() throws Exception {
		useMoreAccounts();
		clickLogin("1009");
		CompleteLoginActivity screen = opened(CompleteLoginActivity.class);
		// With no about text, the bio still carries the prefix and the name and ends after the
		// colon.
		assertEquals("About Sam Plain: ", UserObject.userBio.bio);
		int[][] fieldsAndMessages = { { R.id.email_edt, R.string.valid_email },
				{ R.id.txt_edu, R.string.txt_enter_edu }, { R.id.txt_work, R.string.txt_enter_work },
				{ R.id.trust_email_edt, R.string.valid_email } };
		// Each round taps login while one field is still invalid, checks that field's error and
		// focus, and then fixes it so the next check is reached. The trusted email is preset to an
		// invalid value so that it fails last. The empty value set after the last round is never
		// checked.
		String[] inputs = { "sam@example.com", "Plain College", "Plain Shop", "" };
		((EditText) screen.findViewById(R.id.trust_email_edt)).setText("not-an-email");
		// The count of shown dialogs must not change, because field errors show inline and not as
		// dialogs.
		int dialogs = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < inputs.length; i++) {
			EditText field = screen.findViewById(fieldsAndMessages[i][0]);
			screen.findViewById(R.id.login_btn).performClick();
			assertEquals(app.getString(fieldsAndMessages[i][1]), String.valueOf(field.getError()));
			assertTrue(field.hasFocus());
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
			field.setText(inputs[i]);
		}
	}

	@Test
	public void registrationStoresTheUserSendsTrustEmailAndOpensProfile() throws Exception {
		clickLogin("1002");
		CompleteLoginActivity screen = opened(CompleteLoginActivity.class);
		((EditText) screen.findViewById(R.id.trust_email_edt)).setText("friend@example.com");
		screen.findViewById(R.id.login_btn).performClick();

		// A valid registration starts ProfileContianer and finishes the login screen.
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(ProfileContianer.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(LoginUtil.isLoggedIn(app));
		assertEquals("1002", LoginUtil.getFacebookAccountId(app));
		assertEquals("Casey", LoginUtil.getUserName(app));
		assertEquals("friend@example.com", LoginUtil.getEmailAccount(app));
		// The local row keeps the imported school and photo. The age is stored as whole years from
		// the Facebook birthday to today.
		UserBio stored = new DBAdapter(app).getUserInof();
		assertEquals("Sampletown College (2010)", stored.educationHistory);
		assertEquals("5101", stored.primaryProf);
		assertEquals(String.valueOf(Period.between(LocalDate.of(1988, 9, 30), LocalDate.now()).getYears()),
				stored.age);

		// The trusted email reaches the server after registration, so the wait ends when a second
		// user, 1001, sees 1002 with relativeEmail1 set.
		Device.waitFor(() -> !serverProfilesSeenBy("1001").getJSONObject(0).isNull("relativeEmail1"));
		JSONObject onServer = serverProfilesSeenBy("1001").getJSONObject(0);
		assertEquals("1002", onServer.getString("facebookId"));
		assertEquals("Mechanic,Sample Bikes,Sampletown (2011)", onServer.getString("workHistory"));
		assertEquals("friend@example.com", onServer.getString("relativeEmail1"));
		// Facebook photo 5101 is uploaded unchanged as photo 1 of 1002.
		assertArrayEquals(Device.facebookPicture("5101"), Device.photoOnServer("1002", "1"));
	}

	@Test
	public void serverErrorShowsItsMessageClearsTheSessionAndCloses() throws Exception {
		clickLogin("1001");
		CompleteLoginActivity screen = opened(CompleteLoginActivity.class);
		UserObject.userBio.fbID = null; // the server refuses a registration without an account
		((EditText) screen.findViewById(R.id.trust_email_edt)).setText("friend@example.com");
		screen.findViewById(R.id.login_btn).performClick();
		Device.waitFor(screen::isFinishing);
		// The server's own message becomes the toast, the session is closed, the user stays logged
		// out and nothing is started.
		assertEquals("facebookId is required", ShadowToast.getTextOfLatestToast());
		assertFalse(Session.getActiveSession().isOpened());
		assertFalse(LoginUtil.isLoggedIn(app));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sessionNotYetOpenedIsOpenedBeforeItsRequests() throws Exception {
		// A new session that is not open: getUserProfile has to open it before its request
		// succeeds.
		Session.setActiveSession(new Session(app));
		com.facebook.Response[] me = new com.facebook.Response[1];
		new FBService().getUserProfile(app, null, (user, response) -> me[0] = response);
		Device.waitFor(() -> me[0] != null);
		assertNull(me[0].getError());

		Session.setActiveSession(new Session(app)); // the token is cached now, the session not open
		LikeCore like = new LikeCore();
		like.pageId = "2001";
		boolean[] done = new boolean[1];
		new FBService().getPageLikes(Collections.singletonList(like), app, null, batch -> done[0] = true);
		Device.waitFor(() -> done[0]);
		// The one liked page is stored locally once the batch reports done.
		assertEquals(1, new DBAdapter(app).getCountUserLike());
	}

	/** Opens the walk-through as the given Facebook account, turns to the last page, taps login. */
	private WalkThrough clickLogin(String account) throws Exception {
		// The property picks the Facebook account the login acts as.
		System.setProperty("fb.account", account);
		WalkThrough walk = Robolectric.buildActivity(WalkThrough.class).setup().get();
		ViewPager pager = walk.findViewById(R.id.walk_through_pager);
		// Only the last page shows the login button, so the pager is moved there first.
		pager.setCurrentItem(3);
		page(pager, R.drawable.carousal4).findViewById(R.id.authButton).performClick();
		return walk;
	}

	private <T extends Activity> T opened(Class<T> type) throws Exception {
		// The next started activity is only peeked at while waiting; openStarted then takes it and
		// builds it.
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return Device.openStarted(type);
	}

	private <T extends Activity> T splash(Class<T> type) throws Exception {
		// The splash starts its next activity only after its timeout passes on the main looper.
		Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.splash_timeout)));
		return opened(type);
	}

	private void useMoreAccounts() throws Exception {
		Device.useFacebookData(new JSONObject(MORE_ACCOUNTS));
	}

	/** Waits until the pager holds the page with the given image, and returns it. */
	private static View page(ViewPager pager, int image) throws Exception {
		// This one-element holder lets the lambda hand back the page it found.
		View[] found = new View[1];
		Device.waitFor(() -> {
			// The children are searched because the pager holds views for only some of its pages.
			// A page is told apart by the drawable resource of its image.
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (imageOf(pager.getChildAt(c)) == image) {
					found[0] = pager.getChildAt(c);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static int imageOf(View page) {
		// The resource id that the image's drawable was created from.
		return shadowOf(((ImageView) page.findViewById(R.id.walk_through_content)).getDrawable())
				.getCreatedFromResId();
	}

	private static String text(CompleteLoginActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/** The profiles the server offers another registered user, as that user's device reads them. */
	private static JSONArray serverProfilesSeenBy(String other) throws Exception {
		// The other user is registered first, so that the server answers the match request for it.
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"" + other + "\",\"firstName\":\"Other\"}");
		return new JSONObject(Device.get(Url.GET_POTENTIONAL_MATCH + other)).getJSONArray("userProfiles");
	}
}
