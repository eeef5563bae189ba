/*
 * Checks alarm scheduling under Robolectric in two parts. The first test checks next trigger times
 * for day-of-week masks, measured from a fixed Wednesday 10:00. The second runs the add, get, set
 * and delete cycle through the AlarmProvider registered in setUp, then checks the stored row and
 * the pending intent held by the shadow AlarmManager. The provider must be registered before any
 * Alarms call reaches the ContentResolver.
 */
package com.rennotia.desk.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private Context context;

	@Before
	public void setUp() {
		// Without this registration, the resolver calls made by Alarms would find no provider for
		// AlarmProvider.AUTHORITY.
		Robolectric.setupContentProvider(AlarmProvider.class, AlarmProvider.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
	}

	// Wednesday 2024-05-15 10:00
	private static Calendar wednesdayTen() {
		Calendar now = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so times built here compare exactly
		// with the results of calculateAlarm and of at().
		now.clear();
		now.set(2024, Calendar.MAY, 15, 10, 0, 0);
		return now;
	}

	/**
	 * Gives epoch milliseconds for a day in May 2024 in the default time zone, with seconds and
	 * milliseconds at zero.
	 */
	private static long at(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MAY, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	private static Alarm.DaysOfWeek days(int... set) {
		// Starts from code 0, which sets no day, and then sets each listed index; the test treats
		// 0 as Monday and 6 as Sunday.
		Alarm.DaysOfWeek d = new Alarm.DaysOfWeek(0);
		for (int day : set) {
			d.set(day, true);
		}
		return d;
	}

	@Test
	public void nextTimeForWeekdays() {
		Calendar now = wednesdayTen();
		// Monday and Wednesday (0 and 2): later today, else next Monday
		assertEquals(at(15, 11, 30), Alarms.calculateAlarm(now, 11, 30, days(0, 2)));
		// 9:00 is already past on Wednesday, so the next set day is Monday the 20th.
		assertEquals(at(20, 9, 0), Alarms.calculateAlarm(now, 9, 0, days(0, 2)));
		// Tuesday only wraps over the week; Wednesday only at an earlier time is a week away
		assertEquals(at(21, 9, 0), Alarms.calculateAlarm(now, 9, 0, days(1)));
		// The only set day is today, but its time has passed, so the result is seven days on, the
		// 22nd.
		assertEquals(at(22, 9, 0), Alarms.calculateAlarm(now, 9, 0, days(2)));
		// Sunday is index 6
		assertEquals(at(19, 7, 0), Alarms.calculateAlarm(now, 7, 0, days(6)));
		// one-time alarm: today, or tomorrow when the time has passed
		assertEquals(at(15, 22, 0), Alarms.calculateAlarm(now, 22, 0, days()));
		// A time equal to now counts as passed, so a one-time alarm goes to tomorrow.
		assertEquals(at(16, 10, 0), Alarms.calculateAlarm(now, 10, 0, days()));
		assertFalse(days().isRepeatSet());
		assertEquals(true, days(0, 6).getBooleanArray()[6]);
	}

	@Test
	public void editReplacesAndSchedules() {
		Alarm alarm = new Alarm();
		alarm.hour = 7;
		alarm.minutes = 5;
		alarm.daysOfWeek = days(0, 1, 2, 3, 4);
		alarm.label = "起床";
		alarm.vibrate = 2;
		alarm.enabled = true;
		// addAlarm writes the new row's id back into alarm.id, which is read on the next line.
		Alarms.addAlarm(context, alarm);
		int id = alarm.id;

		Alarm edit = Alarms.getAlarm(context.getContentResolver(), id);
		edit.hour = 21;
		edit.minutes = 40;
		edit.label = "睡觉";
		// setAlarm returns the trigger time it scheduled, which is compared with the AlarmManager
		// entry below.
		long time = Alarms.setAlarm(context, edit);

		Cursor cursor = Alarms.getAlarmsCursor(context.getContentResolver());
		// A single row shows that setAlarm updated the existing row rather than inserting a new
		// one.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		Alarm stored = new Alarm(cursor);
		cursor.close();
		assertEquals(id, stored.id);
		assertEquals(21, stored.hour);
		assertEquals(40, stored.minutes);
		assertEquals("睡觉", stored.label);
		// vibrate and the days were not edited, so they must survive the update unchanged.
		assertEquals(2, stored.vibrate);
		assertEquals(days(0, 1, 2, 3, 4).getCoded(), stored.daysOfWeek.getCoded());

		ShadowAlarmManager am = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, am.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm next = am.peekNextScheduledAlarm();
		assertEquals(time, next.getTriggerAtMs());
		assertEquals(Alarms.calculateAlarm(21, 40, stored.daysOfWeek), time);
		// The Robolectric shadow of the PendingIntent exposes the Intent it wraps, so the receiver
		// class and the ALARM_ID extra can be checked.
		Intent fired = shadowOf(next.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals(id, fired.getIntExtra(Alarms.ALARM_ID, -1));

		Alarms.deleteAlarm(context, id);
		assertNull(Alarms.getAlarm(context.getContentResolver(), id));
		// no alarm left: the pending one is cancelled
		assertNull(am.getNextScheduledAlarm());
	}
}
