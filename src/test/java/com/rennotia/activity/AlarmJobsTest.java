/*
 * Drives the alarm reminder screens and the daily check-in reminder under Robolectric, going
 * through the app's own activities, receivers, the klaxon service and the alarm store. Each test
 * builds its state by tapping through the UI or with Alarms.addAlarm. It then checks three things:
 * the stored Alarm rows, the alarms pending in the AlarmManager shadow, and what the views show.
 * The helpers at the bottom connect these steps: scheduled finds the one pending alarm for a
 * receiver, savedIntent reads the intent that alarm carries, fire triggers it and builds the alert
 * it starts, and klaxon starts the ringing service from the intent the receiver sent.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.rennotia.JobTestBase;
import com.rennotia.desk.alarm.Alarm;
import com.rennotia.desk.alarm.AlarmAlertFullScreen;
import com.rennotia.desk.alarm.AlarmKlaxon;
import com.rennotia.desk.alarm.AlarmReceiver;
import com.rennotia.desk.alarm.Alarms;
import com.rennotia.receiver.TimedReminderReceiver;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.view.swipemenulistivew.SwipeMenuLayout;

/** Alarm reminders and the daily check-in notification. */
public class AlarmJobsTest extends JobTestBase {

	private Application app;
	private AlarmManager alarmManager;
	/**
	 * Holds the shadow of each MediaPlayer created during the test, in creation order. Tests treat
	 * the last element as the player the latest klaxon started, and an empty list as proof that
	 * nothing tried to play. JUnit makes a new test instance for every test method, so the list
	 * starts empty each time.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The create listener is what fills players. Without it, the ringing checks would have no
		// handle on the player the service builds.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	// Add from the home tile, list, edit by tapping the row, delete by long press and the menu item
	@Test
	public void addEditAndDeleteAnAlarmReminder() throws Exception {
		// The home tile for the alarm list sits on the main screen, so a logged-in user and the
		// home tab come first. The tap only records a start intent, so the list activity is then
		// built from that intent.
		loggedInUser("alm");
		MainActivity main = mainOn(R.id.rb_main_home);
		tap(main.findViewById(R.id.home_layout_alarm_list));
		ActivityController<AlarmListActivity> listController = Robolectric
				.buildActivity(AlarmListActivity.class, started(main, AlarmListActivity.class)).setup();
		AlarmListActivity list = listController.get();
		// No alarm is stored yet, so the empty-state picture is visible. It must switch to GONE
		// once a row exists.
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_alarm_list_no_alarm).getVisibility());

		tap(((BIBaseTitlebar) list.findViewById(R.id.titlebar_alarm_list)).getRightLayout());
		AlarmSettingActivity setting = open(started(list, AlarmSettingActivity.class));
		// The list is paused while the setting screen is in front, as in a real start. The resume
		// further down is followed by the check that the new row appears.
		listController.pause();
		((NumberPicker) setting.findViewById(R.id.np_time_hour)).setValue(3);
		// The hour picker holds a 12-hour value and the upward arrow selects PM. Hour 3 plus PM is
		// therefore stored as 15, as asserted after saving.
		tap(setting.findViewById(R.id.iv_time_amOrpm_upward));
		((NumberPicker) setting.findViewById(R.id.np_time_minute)).setValue(5);
		setting.findViewById(R.id.cb_mon).performClick();
		// Monday and Friday are checked. days(0, 4) below must code the same pair, which fixes
		// index 0 as Monday and index 4 as Friday in Alarm.DaysOfWeek.
		setting.findViewById(R.id.cb_fri).performClick();
		type(setting, R.id.et_alarm_setting_declaration, "早点睡觉");

		// picture: pick from the gallery, then the crop screen returns a 200x200 bitmap
		tap(setting.findViewById(R.id.iv_alarm_setting_add_picture));
		// The picture comes from two chained results. ACTION_PICK returns a content uri, then the
		// screen asks for a crop and takes the finished bitmap from the "data" extra.
		IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
		// Registering a stream for the picked uri lets the screen read a real 50x50 image file
		// through the content resolver when it handles the pick result.
		shadowOf(app.getContentResolver()).registerInputStream(picked,
				new FileInputStream(picture(50, 50)));
		shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// outputX 200 is the crop width the screen requests, and the bitmap handed back has the
		// same size.
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		// remind type: the picker returns the tapped row
		tap(setting.findViewById(R.id.rl_alarm_setting_remind));
		IntentForResult remindRequest = shadowOf(setting).getNextStartedActivityForResult();
		// The remind picker is built as a real activity from the request intent. Choosing row 1
		// and tapping done finishes it with a result, which is then passed back to the setting
		// screen with receiveResult.
		RemindPickerActivity remind = open(remindRequest.intent);
		ListView remindList = (ListView) remind.findViewById(R.id.activity_remind_picker_listview);
		remindList.performItemClick(remindList.getChildAt(1), 1, 1);
		tap(((BIBaseTitlebar) remind.findViewById(R.id.activity_remind_picker_title)).getRightLayout());
		assertTrue(remind.isFinishing());
		shadowOf(setting).receiveResult(remindRequest.intent, shadowOf(remind).getResultCode(),
				shadowOf(remind).getResultIntent());
		// Row 1 of the picker is the vibrate-only type. Its label shows here, and it is stored as
		// vibrate 1 after saving.
		assertEquals("震动", text(setting, R.id.tv_alarm_setting_remind_remind));

		// ringtone: the system picker returns its uri
		tap(setting.findViewById(R.id.rl_alarm_setting_ring));
		IntentForResult ring = shadowOf(setting).getNextStartedActivityForResult();
		// The ringtone choice goes through the system picker action. The uri returned in
		// EXTRA_RINGTONE_PICKED_URI is what gets stored as alert.
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, ring.intent.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(setting).receiveResult(ring.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

		// This save goes through the title bar's right text. The edit further down saves through
		// the right layout, so both touch targets are exercised.
		tap(((BIBaseTitlebar) setting.findViewById(R.id.titlebar_alarm_setting)).getRightText());
		assertTrue(setting.isFinishing());
		Alarm stored = onlyAlarm();
		assertEquals(15, stored.hour);
		assertEquals(5, stored.minutes);
		// The check compares against the code that days builds, so it does not depend on how
		// DaysOfWeek lays out its bits.
		assertEquals(days(0, 4), stored.daysOfWeek.getCoded());
		assertEquals("早点睡觉", stored.label);
		assertEquals(1, stored.vibrate);
		assertEquals(tone, stored.alert);
		assertTrue(stored.enabled);
		// aImage is a file path for the cropped bitmap that the screen wrote to storage, not a
		// uri.
		assertTrue(new File(stored.aImage).isFile());
		// Saving also schedules the alarm. The single AlarmReceiver pending intent carries this
		// alarm's id under intent.extra.alarm_id.
		assertEquals(stored.id, savedIntent(scheduled(AlarmReceiver.class))
				.getIntExtra("intent.extra.alarm_id", -1));

		listController.resume();
		// Draining the main looper after resume lets the list's reload finish before the rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(R.id.slv_alarm_list_list);
		assertEquals(View.GONE, list.findViewById(R.id.iv_alarm_list_no_alarm).getVisibility());
		assertEquals(1, rows.getChildCount());
		// The row shows the stored hour in 24-hour form, 15:05, with a separate PM marker.
		assertEquals("15:05", text(rows.getChildAt(0), R.id.tv_time));
		assertEquals("PM", text(rows.getChildAt(0), R.id.tv_meridiem));
		assertEquals("早点睡觉", text(rows.getChildAt(0), R.id.tv_alarm_remind));

		// edit: the row opens the stored alarm; switch to AM and relabel
		rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
		Intent edit = started(list, AlarmSettingActivity.class);
		// The row click passes the adapter's item id, and the list starts the setting screen with
		// that value as alarm_id.
		assertEquals(stored.id, edit.getIntExtra("alarm_id", -1));
		setting = open(edit);
		// The stored 15 is loaded back as 3 on the 12-hour picker, with PM shown beside it.
		assertEquals(3, ((NumberPicker) setting.findViewById(R.id.np_time_hour)).getValue());
		assertEquals("PM", text(setting, R.id.tv_time_amOrpm));
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_fri)).isChecked());
		assertFalse(((CheckBox) setting.findViewById(R.id.cb_tue)).isChecked());
		assertEquals("早点睡觉", text(setting, R.id.et_alarm_setting_declaration));
		// The down arrow switches PM to AM, so the same picker value 3 is now saved as hour 3.
		tap(setting.findViewById(R.id.iv_time_amOrpm_down));
		type(setting, R.id.et_alarm_setting_declaration, "早起");
		tap(((BIBaseTitlebar) setting.findViewById(R.id.titlebar_alarm_setting)).getRightLayout()); // beside the word
		assertTrue(setting.isFinishing());
		Alarm edited = onlyAlarm();
		assertEquals(stored.id, edited.id);
		assertEquals(3, edited.hour);
		assertEquals("早起", edited.label);
		// The image, ringtone and remind type were not touched in the edit, so they must come
		// through the save unchanged.
		assertEquals(stored.aImage, edited.aImage);
		assertEquals(tone, edited.alert);
		assertEquals(1, edited.vibrate);
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper drains, the same row view shows the new time and AM, with no reopening
		// of the list.
		assertEquals("3:05", text(rows.getChildAt(0), R.id.tv_time));
		assertEquals("AM", text(rows.getChildAt(0), R.id.tv_meridiem));

		// delete: a long press opens the row's menu, its item deletes the alarm
		SwipeMenuLayout row = (SwipeMenuLayout) rows.getChildAt(0);
		longPress(rows, row);
		assertTrue(row.isOpen());
		// Child 0 of the swipe row is the opened menu, and its first child is the item that
		// deletes the alarm.
		tap(((ViewGroup) row.getChildAt(0)).getChildAt(0));
		Cursor left = Alarms.getAlarmsCursor(app.getContentResolver());
		assertEquals(0, left.getCount());
		left.close();
		// Deleting the last alarm also cancels the pending AlarmReceiver alarm, so scheduled finds
		// nothing.
		assertNull(scheduled(AlarmReceiver.class));
		// The empty-state picture returns right after the delete. The row itself is gone only once
		// the looper has drained.
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_alarm_list_no_alarm).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getChildCount());
	}

	// An unknown alarm closes the setting screen; cancelled pickers change nothing
	@Test
	public void settingScreenRules() throws Exception {
		// Id 999 has no stored alarm in this test's store, so the screen finishes during creation.
		AlarmSettingActivity unknown = open(new Intent(app, AlarmSettingActivity.class).putExtra("alarm_id", 999));
		assertTrue(unknown.isFinishing());

		AlarmSettingActivity setting = open(new Intent(app, AlarmSettingActivity.class));
		tap(setting.findViewById(R.id.rl_alarm_setting_remind));
		IntentForResult remind = shadowOf(setting).getNextStartedActivityForResult();
		// key_data 2 selects the ring-plus-vibrate type. The cancelled remind and ring results
		// that follow must leave that type and the default tone in place.
		shadowOf(setting).receiveResult(remind.intent, Activity.RESULT_OK, new Intent().putExtra("key_data", 2));
		tap(setting.findViewById(R.id.rl_alarm_setting_remind));
		remind = shadowOf(setting).getNextStartedActivityForResult();
		shadowOf(setting).receiveResult(remind.intent, Activity.RESULT_CANCELED, null);
		tap(setting.findViewById(R.id.rl_alarm_setting_ring));
		IntentForResult ring = shadowOf(setting).getNextStartedActivityForResult();
		shadowOf(setting).receiveResult(ring.intent, Activity.RESULT_CANCELED, null);
		assertEquals("响铃加震动", text(setting, R.id.tv_alarm_setting_remind_remind));
		// 0 with AM is midnight; no weekday makes a one-time alarm
		tap(((BIBaseTitlebar) setting.findViewById(R.id.titlebar_alarm_setting)).getRightText());
		Alarm stored = onlyAlarm();
		assertEquals(0, stored.hour);
		assertEquals(2, stored.vibrate);
		// With no tone picked, the default ringtone uri is stored rather than null.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), stored.alert);
		assertFalse(stored.daysOfWeek.isRepeatSet());
		// Without a picture, aImage stays null and no file is written.
		assertNull(stored.aImage);
	}

	// The scheduled alarm fires, the alert shows label and picture, rings; dismiss stops it,
	// snooze opens the check-in screen; the next alarm is set each time
	@Test
	public void alarmRingsAndIsDismissedOrSnoozed() throws Exception {
		// Both alarms are set at minute 0, one and two hours past the current hour, wrapping with
		// % 24: at 23:40, once is at 0:00 and daily at 1:00. The one-time alarm is therefore the
		// next one due, and fire(once.id) finds it scheduled first.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Uri tone = Uri.parse("content://media/internal/audio/media/9");
		// This gives the shadow player one second of media for this uri, so the klaxon's player
		// can prepare it and reach STARTED.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// once has no repeat days and remind type 2, and it carries a real picture path. daily
		// repeats on all seven days with type 1 and has no picture.
		Alarm once = alarm((hour + 1) % 24, 0, "喝水", picture(50, 50).getPath(), tone, 2);
		Alarm daily = alarm((hour + 2) % 24, days(0, 1, 2, 3, 4, 5, 6), "打卡", null, tone, 1);

		ActivityController<AlarmAlertFullScreen> screen = fire(once.id);
		AlarmAlertFullScreen alert = screen.get();
		assertEquals("喝水", text(alert, R.id.alert_title));
		assertEquals(View.VISIBLE, alert.findViewById(R.id.alert_icon).getVisibility());
		assertNotNull(((android.widget.ImageView) alert.findViewById(R.id.alert_icon)).getDrawable());
		// klaxon pairs with the service start that the receiver made while firing. The newest
		// player in the list is then the one the service created.
		ServiceController<AlarmKlaxon> klaxon = klaxon();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// The tone plays on the alarm stream, and type 2 also vibrates.
		assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
		assertTrue(vibrator().isVibrating());
		// the one-time alarm is switched off and the daily one is next
		assertFalse(Alarms.getAlarm(app.getContentResolver(), once.id).enabled);
		ScheduledAlarm next = scheduled(AlarmReceiver.class);
		// The pending trigger equals calculateAlarm for daily. This shows that firing switched
		// once off and rescheduled from what remains in the store.
		assertEquals(Alarms.calculateAlarm(daily.hour, daily.minutes, daily.daysOfWeek), next.getTriggerAtMs());

		tap(alert.findViewById(R.id.dismiss));
		assertTrue(alert.isFinishing());
		// The alert screen is taken through its remaining lifecycle before the stopped-service
		// check. The service is destroyed by hand, after which the player must be in END and
		// vibration off.
		screen.pause().stop().destroy();
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		klaxon.destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(vibrator().isVibrating());

		screen = fire(daily.id);
		alert = screen.get();
		assertEquals("打卡", text(alert, R.id.alert_title));
		// daily has no picture, so the icon view is hidden rather than left empty.
		assertEquals(View.GONE, alert.findViewById(R.id.alert_icon).getVisibility());
		klaxon = klaxon();
		assertTrue(vibrator().isVibrating());
		// Snooze closes the alert and stops the klaxon. It also starts the check-in screen with
		// flag "notification", the same entry the daily notification uses below.
		tap(alert.findViewById(R.id.snooze));
		assertTrue(alert.isFinishing());
		screen.pause().stop().destroy();
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent sign = started(app, TodaySignActivity.class);
		assertNotNull("TodaySignActivity not started", sign);
		assertEquals("notification", sign.getStringExtra("flag"));
		// a repeating alarm stays on and is set again
		assertTrue(Alarms.getAlarm(app.getContentResolver(), daily.id).enabled);
		// The pending AlarmReceiver alarm is daily again, because a repeating alarm reschedules
		// itself after it rings.
		assertEquals(daily.id, savedIntent(scheduled(AlarmReceiver.class))
				.getIntExtra("intent.extra.alarm_id", -1));
	}

	// Remind types, default label, back ignored, the klaxon's timeout and the dismiss
	// broadcast close the alert, a killed broadcast for another alarm does not
	@Test
	public void ringingRules() throws Exception {
		// silent has an empty label, no tone and type 3, which neither plays nor vibrates.
		// vibrateOnly has type 1 and no tone.
		Alarm silent = alarm(6, 0, "", null, null, 3);
		Alarm vibrateOnly = alarm(7, 0, "震", null, null, 1);

		// The alert screen is opened directly with an alarm extra, without going through the
		// receiver. An empty label falls back to the default title.
		AlarmAlertFullScreen alert = open(new Intent(app, AlarmAlertFullScreen.class)
				.putExtra("intent.extra.alarm", silent));
		assertEquals("闹钟", text(alert, R.id.alert_title));
		assertEquals(View.GONE, alert.findViewById(R.id.alert_icon).getVisibility());
		alert.onBackPressed();
		// Back is ignored, and the screen stays open.
		assertFalse(alert.isFinishing());
		// startCommand(0, 1) passes start flags 0 and start id 1. Type 3 must create no media
		// player and no vibration.
		ServiceController<AlarmKlaxon> klaxon = Robolectric.buildService(AlarmKlaxon.class,
				klaxonIntent(silent)).create().startCommand(0, 1);
		assertTrue(players.isEmpty());
		assertFalse(vibrator().isVibrating());
		// another alarm's timeout leaves this screen; its own closes it after ten minutes
		app.sendBroadcast(new Intent("alarm_killed").putExtra("intent.extra.alarm", vibrateOnly));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isFinishing());
		// idle only runs work that is already due, so the screen is still open. Moving the looper
		// clock forward ten minutes reaches the klaxon's own timeout, which closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(alert.isFinishing());
		klaxon.destroy();

		alert = open(new Intent(app, AlarmAlertFullScreen.class).putExtra("intent.extra.alarm", vibrateOnly));
		// This service start is not kept, because the dismiss broadcast below is expected to stop
		// the service itself.
		Robolectric.buildService(AlarmKlaxon.class, klaxonIntent(vibrateOnly)).create().startCommand(0, 1);
		assertTrue(players.isEmpty());
		assertTrue(vibrator().isVibrating());
		app.sendBroadcast(new Intent("com.rennotia.activity.ALARM_SNOOZE"));
		shadowOf(Looper.getMainLooper()).idle();
		// A snooze broadcast on its own leaves this alert open. The dismiss broadcast closes it
		// and stops the klaxon.
		assertFalse(alert.isFinishing());
		app.sendBroadcast(new Intent("com.rennotia.activity.ALARM_DISMISS"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.isFinishing());
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// no alarm extra: the screen closes at once
		assertTrue(open(new Intent(app, AlarmAlertFullScreen.class)).isFinishing());
	}

	// After a reboot or a clock change the next alarm is set again
	@Test
	public void bootAndClockChangeSetTheNextAlarmAgain() throws Exception {
		// Days 5 and 6 are Saturday and Sunday under the Monday-is-0 coding. The alarm is stored
		// and scheduled once before the loop begins.
		Alarm a = alarm(8, days(5, 6), "晨跑", null, null, 0);
		// The expected trigger is computed once, and each broadcast must reschedule to exactly
		// this time.
		long time = Alarms.calculateAlarm(8, 0, a.daysOfWeek);
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_TIMEZONE_CHANGED }) {
			// The pending alarm is cancelled first, so a later match can only come from the
			// broadcast being tested.
			alarmManager.cancel(scheduled(AlarmReceiver.class).operation);
			assertNull(scheduled(AlarmReceiver.class));
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			ScheduledAlarm next = scheduled(AlarmReceiver.class);
			// The action is the assertion message, so a failure names the broadcast that did not
			// reschedule.
			assertEquals(action, time, next.getTriggerAtMs());
			assertEquals(a.id, savedIntent(next).getIntExtra("intent.extra.alarm_id", -1));
		}
		// None of the three broadcasts starts a service; the alarm is set again without one.
		assertNull(shadowOf(app).getNextStartedService());
	}

	// The main screen sets the daily 18:00 (GMT+8) reminder; firing it posts the notification
	// whose tap opens the check-in screen
	@Test
	public void dailyCheckInNotification() throws Exception {
		loggedInUser("alm");
		mainOn(R.id.rb_main_home);
		// Opening the main screen a second time must replace the daily reminder, not add to it:
		// exactly one alarm is pending afterwards.
		loggedInUser("alm");
		mainOn(R.id.rb_main_home);
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		ScheduledAlarm reminder = scheduled(TimedReminderReceiver.class);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, reminder.getType());
		// The reminder uses elapsed-realtime wakeup and repeats every 86,400,000 ms, which is one
		// day.
		assertEquals(24 * 60 * 60 * 1000L, reminder.getIntervalMs());
		Calendar six = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		six.set(Calendar.HOUR_OF_DAY, 18);
		six.set(Calendar.MINUTE, 0);
		six.set(Calendar.SECOND, 0);
		six.set(Calendar.MILLISECOND, 0);
		// The target is 18:00 GMT+8 today, or tomorrow if that time has passed. At 19:30 GMT+8,
		// for example, the target is the next day's 18:00, 22.5 hours away.
		if (six.getTimeInMillis() < System.currentTimeMillis()) {
			six.add(Calendar.DAY_OF_MONTH, 1);
		}
		long expected = six.getTimeInMillis() - System.currentTimeMillis();
		// The trigger is in elapsed-realtime terms, so the delay is trigger minus elapsedRealtime.
		// One minute of slack allows for time passing between scheduling and this check.
		long wait = reminder.getTriggerAtMs() - SystemClock.elapsedRealtime();
		assertTrue(wait + " vs " + expected, Math.abs(wait - expected) < 60000);

		shadowOf(alarmManager).fireAlarm(reminder);
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(100);
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.timed_reminder_text),
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the content intent must start the check-in screen with flag "notification", as
		// snooze does.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sign = started(app, TodaySignActivity.class);
		assertNotNull("TodaySignActivity not started", sign);
		assertEquals("notification", sign.getStringExtra("flag"));
	}

	// ---- helpers ----

	/** Fires the scheduled alarm, which must be the given one, and opens the alert it starts. */
	private ActivityController<AlarmAlertFullScreen> fire(int id) throws Exception {
		ScheduledAlarm scheduled = scheduled(AlarmReceiver.class);
		// The test fails at once if a different alarm is pending than the one expected to ring.
		assertEquals(id, savedIntent(scheduled).getIntExtra("intent.extra.alarm_id", -1));
		shadowOf(alarmManager).fireAlarm(scheduled);
		// Idling lets the receiver's work finish, so its start of the alert screen has been
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent alert = started(app, AlarmAlertFullScreen.class);
		assertNotNull("AlarmAlertFullScreen not started", alert);
		// setup runs create, start and resume, so the alert's views are populated when returned.
		return Robolectric.buildActivity(AlarmAlertFullScreen.class, alert).setup();
	}

	/** Starts the klaxon with the intent the receiver used to start it. */
	private ServiceController<AlarmKlaxon> klaxon() {
		// getNextStartedService removes the oldest recorded start. Each call therefore consumes
		// the one start made by the latest fire.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AlarmKlaxon.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildService(AlarmKlaxon.class, start).create().startCommand(0, 1);
	}

	/**
	 * Builds the same ALARM_ALERT start intent that the receiver sends. It is used by tests that
	 * open the alert without firing an alarm.
	 */
	private Intent klaxonIntent(Alarm alarm) {
		return new Intent("com.rennotia.activity.ALARM_ALERT").setClass(app, AlarmKlaxon.class)
				.putExtra("intent.extra.alarm", alarm);
	}

	/**
	 * Stores an enabled alarm at hour:00 through Alarms.addAlarm and returns the same object.
	 * Tests then read a.id from it and expect the new alarm to be scheduled.
	 */
	private Alarm alarm(int hour, int days, String label, String image, Uri tone, int remind) {
		Alarm a = new Alarm();
		a.hour = hour;
		a.minutes = 0;
		a.daysOfWeek = new Alarm.DaysOfWeek(days);
		a.label = label;
		a.aImage = image;
		a.alert = tone;
		a.vibrate = remind;
		a.enabled = true;
		Alarms.addAlarm(app, a);
		return a;
	}

	/**
	 * Reads the stored alarm fresh from the provider, so the check sees what was saved rather than
	 * an in-memory copy. It fails unless exactly one row exists.
	 */
	private Alarm onlyAlarm() {
		Cursor c = Alarms.getAlarmsCursor(app.getContentResolver());
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Alarm a = new Alarm(c);
		c.close();
		return a;
	}

	/**
	 * Turns day indexes into the DaysOfWeek code through its own set method: days(0, 4) is Monday
	 * plus Friday. With no arguments it returns 0, meaning no repeat.
	 */
	private static int days(int... set) {
		Alarm.DaysOfWeek d = new Alarm.DaysOfWeek(0);
		for (int day : set) {
			d.set(day, true);
		}
		return d.getCoded();
	}

	/** The alarm set for the given receiver, or null. */
	private ScheduledAlarm scheduled(Class<?> receiver) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			// The match is by the component class of the intent the pending alarm carries, so
			// alarms for other receivers are skipped.
			if (receiver.getName().equals(savedIntent(a).getComponent().getClassName())) {
				// A second match fails the test, so each lookup also checks that no receiver has
				// two alarms pending.
				assertNull("two alarms for " + receiver, found);
				found = a;
			}
		}
		return found;
	}

	private static Intent savedIntent(ScheduledAlarm a) {
		// Reads the intent saved inside the alarm's PendingIntent shadow. That intent holds the
		// receiver component and the alarm id extra.
		return shadowOf(a.operation).getSavedIntent();
	}

	private org.robolectric.shadows.ShadowVibrator vibrator() {
		// Returns the vibrator shadow, whose isVibrating reflects the klaxon's vibrate and cancel
		// calls.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	/** Holds a finger on the row past the long press time. */
	private static void longPress(ListView list, View row) {
		float x = row.getLeft() + 20;
		// The touch point is 20 px in from the row's left edge and halfway down it, in list
		// coordinates.
		float y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the looper past the tap timeout plus the long-press timeout, with 100 ms to
		// spare, lets the pending long-press check run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The up event keeps down time t, so the list treats both events as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
