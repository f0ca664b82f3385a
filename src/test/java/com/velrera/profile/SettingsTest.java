/*
 * Exercises the Settings fragment of ProfileContianer. setUp accepts the terms, signs in 1001 with
 * a trusted address, runs the started services until a push registration id exists, and opens
 * Settings from the menu. The tests change the trusted email, open the help, policy and services
 * pages in the web view, and start the contact mail. Other tests delete the account and check the
 * local store, the server through Device.get, and the push registration. The controller is kept so
 * that one test can drive the activity through pause, stop and destroy.
 */
package com.velrera.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velrera.Device;
import com.velrera.db.DBConstant;
import com.velrera.gcm.Util;
import com.velrera.service.Url;
import com.velrera.startup.R;
import com.velrera.startup.SplashScreen;
import com.velrera.startup.WalkThrough;
import com.velrera.util.LoginUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, reached through the menu; the trusted email check; deleting the
 * account and its server error.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private ActivityController<ProfileContianer> controller;
	private ProfileContianer screen;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
		LoginUtil.acceptTermsAndConditions(app);
		Device.signIn("1001", "old@example.com");
		// The registration id has to exist before the tests run, so that the delete test can show
		// it cleared afterwards.
		Device.runStartedServices();
		Device.waitFor(() -> !Util.getRegistrationId(app).isEmpty());
		controller = Robolectric.buildActivity(ProfileContianer.class).setup();
		screen = controller.get();
		click(screen.findViewById(R.id.profie_ham_icon));
		click(Device.menuItem(screen, R.string.m_settings));
		assertTrue(screen.getFragment() instanceof Settings);
	}

	@Test
	public void storesTrustedEmailAndOpensPagesAndContactMail() throws Exception {
		enterTrustedEmail("new@example.com");
		assertEquals("new@example.com", LoginUtil.getEmailAccount(app));
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1002\",\"firstName\":\"Bea\"}");
		// The new address must reach the server as well: 1002, once registered, sees it in the
		// profile data it is offered.
		Device.waitFor(() -> Device.get(Url.GET_POTENTIONAL_MATCH + "1002").contains("new@example.com"));

		// Each pair is a settings button and the URL string it loads into the web view.
		int[][] pages = { { R.id.btn_help, R.string.url_help }, { R.id.btn_policy, R.string.url_policy },
				{ R.id.btn_services, R.string.url_service } };
		for (int[] page : pages) {
			click(screen.findViewById(page[0]));
			WebView web = (WebView) screen.findViewById(R.id.setting_web_view);
			assertEquals(app.getString(page[1]), shadowOf(web).getLastLoadedUrl());
			// Back leaves the web page and returns to the Settings fragment.
			screen.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.getFragment() instanceof Settings);
		}

		click(screen.findViewById(R.id.btn_contact));
		// The contact button starts a chooser; the inner intent is an ACTION_SEND addressed only
		// to the to_address string.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { app.getString(R.string.to_address) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void invalidTrustedEmailShowsInvalidMailAndKeepsTheStoredOne() throws Exception {
		enterTrustedEmail("not-an-address");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is read from the dialog's custom view.
		TextView message = (TextView) shadowOf(dialog).getView();
		assertEquals(app.getString(R.string.invalid_mail), message.getText().toString());
		// The invalid entry is rejected, so the address from setUp stays stored.
		assertEquals("old@example.com", LoginUtil.getEmailAccount(app));
	}

	@Test
	public void deleteAccountRemovesUserEverywhereAndReturnsToSplash() throws Exception {
		// An event row is added, so an empty events table afterwards shows that deletion clears
		// events too.
		ContentValues event = new ContentValues();
		event.put("_id", "3001");
		app.getContentResolver().insert(DBConstant.EVENTS_URI, event);
		confirmDelete();
		// On the server, a user-interest lookup for 1001 answers "Unknown user" once the deletion
		// is done.
		Device.waitFor(() -> Device.get(Url.GET_USER_INTEREST + "1001").contains("Unknown user"));
		Device.waitFor(() -> screen.isFinishing());
		// The services run again, and one of them must clear the push registration id.
		Device.runStartedServices();
		Device.waitFor(() -> Util.getRegistrationId(app).isEmpty());
		assertFalse(LoginUtil.isLoggedIn(app));
		assertEquals(0, app.getContentResolver().query(DBConstant.PROFILE_URI, null, null, null, null)
				.getCount());
		assertEquals(0, app.getContentResolver().query(DBConstant.EVENTS_URI, null, null, null, null).getCount());
		Device.openStarted(SplashScreen.class);
		// After its timeout the splash starts WalkThrough: the user is logged out, while the terms
		// acceptance from setUp still counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				app.getResources().getInteger(R.integer.splash_timeout)));
		assertEquals(WalkThrough.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheAppWhileTheDeletionEndsStillReturnsToSplash() throws Exception {
		confirmDelete();
		Device.waitFor(() -> !LoginUtil.isLoggedIn(app));
		// The user goes home during the progress, and the system reclaims the screen.
		controller.pause().stop().destroy();
		Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Device.openStarted(SplashScreen.class);
	}

	@Test
	public void deleteErrorShowsToastAndKeepsAccount() throws Exception {
		// With the server reset, the deletion fails; the app shows its error toast and keeps the
		// local account, the profile row and the screen.
		Device.server.reset();
		confirmDelete();
		Device.waitFor(() -> "OOps! Error".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(LoginUtil.isLoggedIn(app));
		assertEquals(1, app.getContentResolver().query(DBConstant.PROFILE_URI, null, null, null, null)
				.getCount());
		assertFalse(screen.isFinishing());
	}

	private void confirmDelete() {
		click(screen.findViewById(R.id.btn_delete));
		// The positive button confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void enterTrustedEmail(String email) {
		EditText field = (EditText) screen.findViewById(R.id.edt_mail);
		field.setText(email);
		// IME_ACTION_DONE triggers the same handling as the keyboard's Done key.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
