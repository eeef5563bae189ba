package com.rennotia.desk.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Goes off at the time set by Alarms.setNextAlert: starts the sound and the full screen alert,
 * disables a one-time alarm and sets the next one. After boot or a clock change it only sets the
 * next alarm again.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			Alarms.setNextAlert(context);
			return;
		}

		int id = intent.getIntExtra(Alarms.ALARM_ID, -1);
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
		if (alarm == null) {
			// 闹钟已被删除
			Alarms.setNextAlert(context);
			return;
		}

		// 一次性闹钟响过后关闭
		if (!alarm.daysOfWeek.isRepeatSet()) {
			Alarms.enableAlarm(context, alarm.id, false);
		}
		Alarms.setNextAlert(context);

		// 播放铃声/震动
		Intent playAlarm = new Intent("com.rennotia.activity.ALARM_ALERT");
		playAlarm.setClass(context, AlarmKlaxon.class);
		playAlarm.putExtra(Alarms.ALARM_INTENT_EXTRA, alarm);
		context.startService(playAlarm);

		// 全屏提醒
		Intent alert = new Intent(context, AlarmAlertFullScreen.class);
		alert.putExtra(Alarms.ALARM_INTENT_EXTRA, alarm);
		alert.putExtra("screen_off", false);
		alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(alert);
	}
}
