package com.rennotia.desk.alarm;

import java.util.Calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * Reads and writes alarms through AlarmProvider. After every change the next enabled alarm is
 * set in AlarmManager, or the pending one is cancelled when none is left.
 */
public class Alarms {

	// AlarmReceiver 读取的闹钟id
	static final String ALARM_ID = "intent.extra.alarm_id";
	static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

	/**
	 * Adds the alarm, writes its new id into alarm.id and returns the time it will go off.
	 */
	public static long addAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		Uri uri = context.getContentResolver().insert(AlarmProvider.CONTENT_URI, values);
		alarm.id = (int) ContentUris.parseId(uri);
		long timeInMillis = calculateAlarm(alarm);
		setNextAlert(context);
		return timeInMillis;
	}

	/**
	 * Replaces the stored alarm with the same id and returns the time it will go off.
	 */
	public static long setAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		context.getContentResolver().update(
				ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarm.id), values, null,
				null);
		long timeInMillis = calculateAlarm(alarm);
		setNextAlert(context);
		return timeInMillis;
	}

	public static void deleteAlarm(Context context, int alarmId) {
		context.getContentResolver().delete(
				ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId), null, null);
		setNextAlert(context);
	}

	/**
	 * All alarms ordered by time; the _id column is Alarm.id.
	 */
	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(AlarmProvider.CONTENT_URI, Alarm.QUERY_COLUMNS, null,
				null, Alarm.HOUR + ", " + Alarm.MINUTES + " ASC");
	}

	/**
	 * The stored alarm, or null when there is none with this id.
	 */
	public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
		Cursor cursor = contentResolver.query(
				ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId),
				Alarm.QUERY_COLUMNS, null, null, null);
		Alarm alarm = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	// 响过的一次性闹钟被关闭
	static void enableAlarm(Context context, int alarmId, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put(Alarm.ENABLED, enabled ? 1 : 0);
		context.getContentResolver().update(
				ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId), values, null,
				null);
	}

	private static ContentValues createContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Alarm.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.HOUR, alarm.hour);
		values.put(Alarm.MINUTES, alarm.minutes);
		values.put(Alarm.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
		values.put(Alarm.VIBRATE, alarm.vibrate);
		values.put(Alarm.MESSAGE, alarm.label);
		values.put(Alarm.ALERT, alarm.alert == null ? null : alarm.alert.toString());
		values.put(Alarm.IMAGE, alarm.aImage);
		return values;
	}

	/**
	 * Sets the earliest enabled alarm in AlarmManager, or cancels the pending one when no alarm
	 * is enabled.
	 */
	public static void setNextAlert(Context context) {
		Alarm next = null;
		long minTime = Long.MAX_VALUE;
		Cursor cursor = getAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Alarm a = new Alarm(cursor);
				if (a.enabled) {
					long time = calculateAlarm(a);
					if (time < minTime) {
						minTime = time;
						next = a;
					}
				}
			}
			cursor.close();
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		if (next == null) {
			am.cancel(PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT));
			return;
		}
		intent.putExtra(ALARM_ID, next.id);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// set is inexact from KitKat on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, minTime, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, minTime, sender);
		}
	}

	private static long calculateAlarm(Alarm alarm) {
		return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
	}

	/**
	 * The next time in millis the alarm goes off, counted from now.
	 */
	public static long calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		return calculateAlarm(Calendar.getInstance(), hour, minute, daysOfWeek);
	}

	/**
	 * The next time after now at hour:minute on a set day; a one-time alarm goes off today, or
	 * tomorrow when that time has passed.
	 */
	static long calculateAlarm(Calendar now, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (!c.after(now)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_WEEK, addDays);
		}
		return c.getTimeInMillis();
	}
}
