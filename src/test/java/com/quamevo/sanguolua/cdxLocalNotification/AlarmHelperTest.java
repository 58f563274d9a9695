/*
 * Robolectric tests of AlarmHelper and MyAlarmService through the shadow alarm and notification
 * managers. They expect each alarm's PendingIntent to carry its id as the action, a fired alarm to
 * post a notification with that numeric id that opens Sanguo, the clock type to pick the repeat
 * interval, cancelling by id or by a preferences object of ids, and a non-numeric id to schedule
 * nothing.
 */
package com.quamevo.sanguolua.cdxLocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.quamevo.sanguolua.Sanguo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmHelper helper = new AlarmHelper(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private final Calendar when = Calendar.getInstance();

	/**
	 * Builds the service through Robolectric and calls onStartCommand directly with flags 0 and
	 * start id 1, returning the start mode it asks for.
	 */
	private int startService(Intent intent) {
		return Robolectric.setupService(MyAlarmService.class).onStartCommand(intent, 0, 1);
	}

	@Test
	public void firedAlarmPostsItsNotification() {
		helper.addAlarm(0, "Title", "Subtitle", "Ticker", "42", when);
		// The intent the service gets when the alarm fires is the one saved in the scheduled
		// PendingIntent; peek leaves the alarm scheduled.
		Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();

		assertEquals(Service.START_STICKY, startService(fired));
		// The id string "42" becomes notification id 42.
		Notification notification = notifications.getNotification(42);
		assertEquals("Ticker", notification.tickerText.toString());
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Subtitle", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Sanguo.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void clockTypeChoosesDailyWeeklyOrOnce() {
		// Indexed by clockType - 1: type 1 repeats daily, 2 weekly, and 3 has interval 0, a
		// one-time alarm.
		long[] intervals = {DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0};
		for (int clockType = 1; clockType <= 3; clockType++) {
			helper.addAlarm(clockType, "t", "s", "k", "7", when);
			// getNextScheduledAlarm also removes the alarm from the shadow's list, so each pass
			// reads the one just added.
			ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
			assertEquals(intervals[clockType - 1], alarm.interval);
		}
	}

	@Test
	public void cancelAlarmRemovesThatIdAndCancelAllEveryKeptId() {
		for (String id : new String[] {"1", "2", "3"}) {
			helper.addAlarm(1, "t", "s", "k", id, when);
		}
		helper.cancelAlarm("2");
		List<String> left = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			left.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		assertEquals(List.of("1", "3"), left);

		SharedPreferences kept = app.getSharedPreferences("alarms", Context.MODE_PRIVATE);
		// cancelAll gets ids "1" and "3" as this object's keys, with empty values; both alarms
		// still scheduled must go.
		kept.edit().putString("1", "").putString("3", "").commit();
		helper.cancelAll(kept);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void nonNumericIdSchedulesAndPostsNothing() {
		// Parsing "x1" as a number throws before any alarm is set.
		assertThrows(NumberFormatException.class, () -> helper.addAlarm(0, "t", "s", "k", "x1", when));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		Intent intent = new Intent(app, MyAlarmService.class).putExtra(MyAlarmService.NOTIFICATION_ID, "x1");
		// The service still returns START_STICKY for a non-numeric id, but posts no notification.
		assertEquals(Service.START_STICKY, startService(intent));
		assertTrue(notifications.getAllNotifications().isEmpty());
	}
}
