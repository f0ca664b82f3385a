/*
 * Robolectric tests that drive the profile edit screen inside a ProfileContianer activity.
 * openEditProfile clicks the Edit button and waits until EditProfile has loaded the name, type
 * fills text fields, and a further click on the same edit_user_profile button saves. A save is
 * checked through the toast, the email kept by LoginUtil, the Profile fragment's fields and the
 * server's JSON; an invalid email must leave all of these unchanged. Photo slots are chosen
 * through the AlbumList and FBProfileImages lists and read back from the profile table's second
 * column. The screen field is set by openEditProfile, which must run before any view helper.
 */
package com.velrera.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velrera.Device;
import com.velrera.db.DBConstant;
import com.velrera.fbservice.FBService;
import com.velrera.service.Url;
import com.velrera.startup.R;
import com.velrera.util.LoginUtil;
import com.velrera.vo.Album;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * EditProfile from the profile's Edit button, its checked email, the save to the server,
 * and the photo slots through AlbumList and FBProfileImages.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	private Application app;
	private ProfileContianer screen;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
	}

	@Test
	public void saveSendsBioInstagramLinkedinAndProfileShowsThem() throws Exception {
		Device.signIn("1001", "friend@example.com");
		openEditProfile();
		type(R.id.edit_prof_abt_me, "Bakes bread at dawn.");
		type(R.id.edit_prof_insta_id, "robin.bakes");
		type(R.id.edit_prof_link_id, "robin-lee-baker");
		type(R.id.edit_e_mail_id, "robin.new@example.com");
		screen.findViewById(R.id.edit_user_profile).performClick();

		// The screen goes back to Profile only after the save, so the toast and email are checked
		// after that switch.
		Device.waitFor(() -> screen.getFragment() instanceof Profile);
		assertEquals("Your profile has been saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("robin.new@example.com", LoginUtil.getEmailAccount(app));
		Device.waitFor(() -> "Bakes bread at dawn.".equals(text(R.id.profile_aboute_me)));
		assertEquals("robin.bakes", text(R.id.instagram_id));
		assertEquals("robin-lee-baker", text(R.id.linked_in_id));

		// The REGISTER_USER reply for 1001 carries its saved record, so the two link fields show
		// what the server stored.
		JSONObject links = new JSONObject(Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1001\"}"));
		assertEquals("robin.bakes", links.getString("instagramURL"));
		assertEquals("robin-lee-baker", links.getString("linkedInURL"));
		// Registering 1002 makes 1001 appear among 1002's potential matches, and the first of
		// these profiles carries the saved about text.
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1002\",\"firstName\":\"Casey\"}");
		assertEquals("Bakes bread at dawn.", new JSONObject(Device.get(Url.GET_POTENTIONAL_MATCH + "1002")).getJSONArray("userProfiles")
				.getJSONObject(0).getString("aboutText"));
	}

	@Test
	public void invalidEmailShowsMessageAndSendsNothing() throws Exception {
		Device.signIn("1001", "friend@example.com");
		openEditProfile();
		type(R.id.edit_e_mail_id, "robin@");
		screen.findViewById(R.id.edit_user_profile).performClick();

		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
		// The progress view stays GONE and the stored email is the old one, so no save was
		// started.
		assertEquals(View.GONE, screen.findViewById(R.id.nav_circular_progress).getVisibility());
		assertEquals("friend@example.com", LoginUtil.getEmailAccount(app));
		assertTrue(screen.getFragment() instanceof EditProfile);
	}

	@Test
	public void chosenPhotoIsStoredInItsSlotOfTheSignedInUserOnly() throws Exception {
		Device.signIn("1001", "friend@example.com");
		// A second user's row with second = 5101 checks that choosing a photo changes only the
		// signed-in user's row.
		ContentValues other = new ContentValues();
		other.put("_id", "1002");
		other.put("second", "5101");
		app.getContentResolver().insert(DBConstant.PROFILE_URI, other);
		openEditProfile();

		screen.findViewById(R.id.prof_sec_img).performClick();
		AdapterView<?> albums = shownList(AlbumList.class, R.id.album_list, 2);
		assertEquals("Holidays", albumName(albums, 1));
		// Position 1 is the Holidays album; in its photo grid, position 1 is photo 5005, as the
		// next assertion expects.
		albums.performItemClick(null, 1, 0);
		AdapterView<?> photos = shownList(FBProfileImages.class, R.id.gridview, 2);
		photos.performItemClick(null, 1, 0);

		assertEquals("5005", photo("1001"));
		assertEquals("5101", photo("1002"));

		Device.waitFor(() -> screen.getFragment() instanceof EditProfile);
		screen.findViewById(R.id.edit_user_profile).performClick();
		Device.waitFor(() -> screen.getFragment() instanceof Profile);
		// After saving, the server's photo 2 for 1001 holds the same bytes as Facebook picture
		// 5005, so the second slot is sent as photo number 2.
		assertArrayEquals(Device.facebookPicture("5005"), Device.photoOnServer("1001", "2"));
	}

	@Test
	public void accountWithoutAlbumsGetsTheAlbumMessage() throws Exception {
		Device.signIn("1003", "friend@example.com");
		openEditProfile();
		screen.findViewById(R.id.edit_prof_main_img).performClick();
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No album available!. Please go to facebook and set your profile picutre.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterPageOfAlbumPhotosStartsAtItsOffset() throws Exception {
		Device.signIn("1001", "friend@example.com");
		Object[] page = new Object[1];
		// Page index 1 asks for the album's later photos, and the first photo on it is 5002.
		new FBService().getPhotosList("4001", photos -> page[0] = photos, 1);
		Device.waitFor(() -> page[0] != null);
		assertEquals("5002", ((List<Album>) page[0]).get(0).photoId);
	}

	private void openEditProfile() throws Exception {
		screen = Robolectric.buildActivity(ProfileContianer.class).setup().get();
		screen.findViewById(R.id.edit_user_profile).performClick();
		// Waiting for a non-empty name ensures the stored data has filled the form before a test
		// types over it.
		Device.waitFor(() -> screen.getFragment() instanceof EditProfile && !text(R.id.edit_profile_name).isEmpty());
	}

	private AdapterView<?> shownList(Class<?> fragment, int id, int count) throws Exception {
		// The count check waits until the adapter holds its rows, not just until the fragment is
		// shown.
		Device.waitFor(() -> fragment.isInstance(screen.getFragment())
				&& ((AdapterView<?>) screen.findViewById(id)).getCount() == count);
		return (AdapterView<?>) screen.findViewById(id);
	}

	private static String albumName(AdapterView<?> albums, int position) {
		View row = albums.getAdapter().getView(position, null, albums);
		return ((TextView) row.findViewById(R.id.album_item)).getText().toString();
	}

	private void type(int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String photo(String user) {
		// Reads the second photo column of one user's profile row; with no such row, moveToFirst
		// is false and getString throws.
		Cursor c = app.getContentResolver().query(DBConstant.PROFILE_URI, new String[] { "second" }, "_id = ?",
				new String[] { user }, null);
		c.moveToFirst();
		return c.getString(0);
	}
}
