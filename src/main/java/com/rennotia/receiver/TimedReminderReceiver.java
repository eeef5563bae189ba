/*
 * Posts a notification when the broadcast fires, titled with the app name and showing the reminder
 * text; tapping it opens TodaySignActivity with flag=notification.
 */
package com.rennotia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennotia.activity.R;
import com.rennotia.activity.TodaySignActivity;

public class TimedReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 初始化一个NotificationManager对象
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intents = new Intent(context, TodaySignActivity.class);
		intents.putExtra("flag", "notification");
		// Request code 0 and no flags mean a matching PendingIntent from an earlier reminder is
		// reused.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intents, 0);
		String title = context.getResources().getString(R.string.app_name);
		// 设置图标，概要，时间
		Notification n = new Notification(R.drawable.ic_launcher, title,
				System.currentTimeMillis());
		// DEFAULT_ALL turns on the default sound, vibration and lights. The fixed id 100 passed to
		// notify makes each reminder replace the one still shown.
		n.defaults = Notification.DEFAULT_ALL;
		String cont = context.getResources().getString(
				R.string.timed_reminder_text);
		// 点击时启动TodaySignActivity
		n.setLatestEventInfo(context, title, cont, pendIntent);
		// 设置NotificationManager的id
		nm.notify(100, n);
	}
}
