package com.velrera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.rv.restclient.RestClient;
import com.velrera.db.DBHelper;
import com.velrera.profile.Profile;
import com.velrera.service.ServiceImpl;
import com.velrera.service.Url;
import com.velrera.startup.R;
import com.velrera.util.LoginUtil;
import com.velrera.util.Util;
import com.velrera.vo.UserBio;
import com.velrera.vo.UserObject;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import appserver.AppServer;

/**
 * What the tests and the start command share: the server replacement on this machine and the
 * settings that point the app at it and at the Facebook data, a device's state (a signed package,
 * a connected network), and the waits for work on other threads.
 */
public final class Device {

	public static AppServer server;

	/**
	 * Starts the server once (the app reads app.baseUrl when Url is first used), clears its state
	 * and the statics one process keeps between app runs, and gives the package a signature and a
	 * connected network, as a device has.
	 */
	public static Application setUp() throws Exception {
		if (server == null) {
			server = AppServer.start(0);
			System.setProperty("app.baseUrl", server.baseUrl());
		}
		server.reset();
		System.setProperty("fb.data", new File("stubs/facebook-data.json").getAbsolutePath());
		System.setProperty("fb.account", "1001");
		Session.setActiveSession(null);
		UserObject.userBio = new UserBio();
		Profile.CUR_INDEX = 0;
		Field helper = DBHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return app;
	}

	/**
	 * Signs the device in as a Facebook account of the data file, as a finished login leaves it:
	 * the Facebook session open, the user registered with the server (the profile row, account id
	 * and name stored), the trusted email stored and sent, and the login flag set.
	 */
	public static UserBio signIn(String account, String trustedEmail) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("fb.account", account);
		Session session = Session.openActiveSession(app, null, true, null);
		final GraphUser[] user = new GraphUser[1];
		Request.newMeRequest(session, (graphUser, response) -> user[0] = graphUser).executeAndWait();
		UserBio bio = Util.getUSerBio(user[0]);
		new ServiceImpl(app).registerUser(bio);
		LoginUtil.setEmailAccount(app, trustedEmail);
		LoginUtil.setLoggedInStatus(app);
		return bio;
	}

	/**
	 * Posts a JSON body to the server as the app's RestClient does, e.g. for other users' devices.
	 */
	public static String post(String url, String json) throws Exception {
		RestClient client = new RestClient(url);
		client.setContentType(RestClient.APPLICATION_JSON);
		client.setEntity(json);
		client.execute(RestClient.RequestMethod.POST);
		return client.getResponse();
	}

	/**
	 * The photo the server holds for the user and slot, or null when it answers with an error.
	 */
	public static byte[] photoOnServer(String facebookId, String photoId) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Url.DOWNLOAD_FILE + "facebookId=" + facebookId
				+ "&photoId=" + photoId).openConnection();
		return connection.getResponseCode() == 200 ? connection.getInputStream().readAllBytes() : null;
	}

	/**
	 * The picture Facebook serves for a photo, fetched at its address as the app asks for it.
	 */
	public static byte[] facebookPicture(String photoId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AjaxCallback<byte[]> picture = new AjaxCallback<byte[]>();
		new AQuery(app).ajax(Util.getAlbumIconUrl(app, photoId), byte[].class, picture);
		waitFor(() -> picture.getResult() != null);
		return picture.getResult();
	}

	/**
	 * The sample Facebook data, for a test to change and hand to useFacebookData.
	 */
	public static JSONObject sampleFacebookData() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/facebook-data.json")), "UTF-8"));
	}

	/**
	 * Writes the data to a file and points the Facebook stand-in at it.
	 */
	public static void useFacebookData(JSONObject data) throws Exception {
		File file = File.createTempFile("facebook-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("fb.data", file.getAbsolutePath());
	}

	/**
	 * The view of the profile's page (ProfileSubContent, Interests or FBEvents) of the given type,
	 * or null while the page or its view is not there.
	 */
	public static View page(Fragment profile, Class<?> type) {
		List<Fragment> pages = profile == null ? null : profile.getChildFragmentManager().getFragments();
		for (int i = 0; pages != null && i < pages.size(); i++) {
			if (type.isInstance(pages.get(i)) && pages.get(i).getView() != null) {
				return pages.get(i).getView();
			}
		}
		return null;
	}

	/**
	 * Reads an answer of the server as the app's RestClient does.
	 */
	public static String get(String url) throws Exception {
		RestClient client = new RestClient(url);
		client.execute(RestClient.RequestMethod.GET);
		return client.getResponse();
	}

	/**
	 * The item of the sliding menu (the menu layout's last child) that shows the given text.
	 */
	public static View menuItem(Activity screen, int textId) {
		ViewGroup menu = (ViewGroup) screen.findViewById(R.id.slidingmenulayout);
		ArrayList<View> found = new ArrayList<View>();
		menu.getChildAt(menu.getChildCount() - 1).findViewsWithText(found, screen.getString(textId),
				View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, until the condition holds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			tick();
			if (condition.call()) {
				return;
			}
		}
		fail("Timed out waiting");
	}

	/**
	 * Runs the main looper and background threads for a while, for work that shows no sign of its
	 * end.
	 */
	public static void settle(long millis) throws Exception {
		for (long i = 0; i < millis / 20; i++) {
			tick();
		}
	}

	private static void tick() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/**
	 * Creates and starts each service the app asked for, as the device would.
	 */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> type = (Class<? extends Service>) Class
					.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Opens the activity the app last asked for, which must be of the given class.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openStarted(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("Expected " + type.getName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
