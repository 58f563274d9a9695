/*
 * Schedules and cancels alarms that start MyAlarmService, carrying the notification's title,
 * subtitle, ticker, id and timestamp as intent extras. The notification id string serves as both
 * the intent action and the PendingIntent request code. Cancelling rebuilds the same intent and
 * PendingIntent so they match the ones addAlarm registered. cancelAll treats every key in the
 * given SharedPreferences as such an id.
 */
package com.quamevo.sanguolua.cdxLocalNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class AlarmHelper {
	private Context ctx;

	public AlarmHelper(Context context) {
		this.ctx = context;
	}

	public boolean addAlarm(int clockType, String alarmTitle, String alarmSubTitle,
							String alarmTicker, String notificationId, Calendar calendar) {
		long alarmTime = calendar.getTimeInMillis();

		Intent myIntent = new Intent(ctx, MyAlarmService.class);
		// The action makes intents for different ids unequal when PendingIntents are matched, so
		// each id keeps its own alarm.
		myIntent.setAction(notificationId);

		Bundle bundle = new Bundle();
		bundle.putString(MyAlarmService.TITLE, alarmTitle);
		bundle.putString(MyAlarmService.SUBTITLE, alarmSubTitle);
		bundle.putString(MyAlarmService.TICKER_TEXT, alarmTicker);
		bundle.putString(MyAlarmService.NOTIFICATION_ID, notificationId);
		bundle.putLong(MyAlarmService.TIMESTAMP, calendar.getTimeInMillis());
		myIntent.putExtras(bundle);

		// The id must be a decimal integer string such as "42"; otherwise parseInt throws
		// NumberFormatException before any alarm is set. With FLAG_UPDATE_CURRENT, re-adding an id
		// updates the extras of the existing PendingIntent, and the alarm manager replaces the
		// alarm registered for it.
		int intId = Integer.parseInt(notificationId);

		// create the object
		PendingIntent pendingIntent = PendingIntent.getService(ctx, intId,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = getAlarmManager();

		// clockType 1 repeats every 86,400,000 ms and 2 every 604,800,000 ms; any other value
		// fires once.
		if (clockType == 1) {
			// 重复一天
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
					DateUtils.DAY_IN_MILLIS, pendingIntent);
		} else if (clockType == 2) {
			// 重复一周
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
					DateUtils.DAY_IN_MILLIS * 7, pendingIntent);
		} else {
			// 单次
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		}

		return true;
	}


	public boolean cancelAlarm(String notificationId) {
		return cancelAlarmReal(notificationId);
	}

	/**
	 * Component, action and request code must equal those in addAlarm, or cancel would match
	 * nothing.
	 */
	public boolean cancelAlarmReal(String notificationId) {
		Intent myIntent = new Intent(ctx, MyAlarmService.class);
		myIntent.setAction(notificationId);

		// 跟 addalarm 一样，是因为 PendingIntent 类里的对象的判断条件
		PendingIntent pendingIntent = PendingIntent.getService(ctx,
				Integer.parseInt(notificationId), myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = getAlarmManager();
		boolean result = false;
		// Exceptions from cancel become false; parseInt above sits outside the try, so a
		// non-numeric id still throws.
		try {
			alarmManager.cancel(pendingIntent);
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Values are ignored; a non-numeric key throws and leaves later alarms uncancelled.
	 */
	public boolean cancelAll(SharedPreferences alarmSettings) {
		Map<String, ?> keys = alarmSettings.getAll();
		Set<String> aNames = keys.keySet();

		for (String aName : aNames) {
			cancelAlarm(aName);
		}

		return true;
	}

	private AlarmManager getAlarmManager() {
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);

		return alarmManager;
	}

}
