/*
 * Robolectric tests of the Regiseter push-registration service. The first signs in, runs the
 * started services until a registration id is stored, and then checks that the server's record for
 * the user holds that id and the device type "Android". The second stores an id first and runs the
 * service's work directly, checking that the id is kept and nothing reaches the server, and that
 * after logout the stored id becomes empty. Each test starts from Device.setUp, whose Application
 * is kept in app for Util's id reads and writes.
 */
package com.velrera.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.velrera.Device;
import com.velrera.util.LoginUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push registration with GCM and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegiseterTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.setUp();
	}

	@Test
	public void registrationSendsTheGcmIdToTheServerWhenLoggedIn() throws Exception {
		Device.signIn("1001", "trusted@example.com");
		Device.runStartedServices();
		// Registration finishes later than this line, and the id read before then is empty, so
		// waiting for a non-empty id puts the server checks after it.
		Device.waitFor(() -> !Util.getRegistrationId(app).isEmpty());
		assertEquals(Util.getRegistrationId(app), deviceField("1001", "deviceToken"));
		assertEquals("Android", deviceField("1001", "deviceType"));
	}

	@Test
	public void storedIdIsReusedAndLoggedOutUnregisters() throws Exception {
		Device.signIn("1001", "trusted@example.com");
		Util.storeRegistrationId(app, "stored-id");
		handle(Regiseter.class.getSimpleName());
		assertEquals("stored-id", Util.getRegistrationId(app));
		// With an id already stored, the user's deviceToken on the server stays null, so the
		// stored id was reused without an upload.
		assertNull(deviceField("1001", "deviceToken"));

		LoginUtil.logout(app);
		handle(Regiseter.class.getSimpleName());
		assertEquals("", Util.getRegistrationId(app));
	}

	/** Runs the service's work for one start request on this thread. */
	private void handle(String action) {
		// The service is only created, not started, so calling onHandleIntent here runs its work
		// on the test thread.
		Regiseter service = Robolectric.buildService(Regiseter.class).create().get();
		service.onHandleIntent(new Intent(app, Regiseter.class).setAction(action));
	}

	/** A field the server keeps for a user (its state is private to the stand-in). */
	@SuppressWarnings("unchecked")
	private static String deviceField(String user, String key) throws Exception {
		// Reflection reads the private users map and then that entry's private fields map; an
		// unknown user gives a null entry and a NullPointerException on its getClass.
		Field users = Device.server.getClass().getDeclaredField("users");
		users.setAccessible(true);
		Object entry = ((Map<String, ?>) users.get(Device.server)).get(user);
		Field fields = entry.getClass().getDeclaredField("fields");
		fields.setAccessible(true);
		return ((Map<String, String>) fields.get(entry)).get(key);
	}
}
