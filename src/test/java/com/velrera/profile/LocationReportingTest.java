package com.velrera.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.velrera.Device;
import com.velrera.service.Url;
import com.velrera.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The alarm starts LocationReporting, which sends the last known location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReportingTest {

	@Test
	public void alarmReportsLastKnownLocationToServer() throws Exception {
		Application app = Device.setUp();
		Device.signIn("1001", "trusted@example.com");
		Device.post(Url.REGISTER_USER, "{\"facebookId\":\"1002\",\"firstName\":\"Bea\"}");
		Device.post(Url.UPDATE_LOCATION, "{\"facebookId\":\"1002\",\"latitude\":\"51.5\",\"longitude\":\"-0.12\"}");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		long now = System.currentTimeMillis();
		Util.setAlaram(app, false);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60 * 60 * 1000) < 60 * 1000);
		alarms.fireAlarm(alarm);
		Intent started = shadowOf(app).getNextStartedService();
		LocationReporting service = Robolectric.buildService(LocationReporting.class, started)
				.create().get();
		// Started directly, as the controller's startCommand would also run the main thread.
		service.onStartCommand(started, 0, 1);

		// connect() answers on the main thread, which has not run yet: the service must wait for
		// the answer rather than stop, as a stopped service is gone before any answer comes.
		Thread.sleep(300);
		assertFalse(shadowOf(service).isStoppedBySelf());
		Device.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(Device.get(Url.GET_POTENTIONAL_MATCH + "1002").contains("\"distance\":\"0.0\""));
	}
}
