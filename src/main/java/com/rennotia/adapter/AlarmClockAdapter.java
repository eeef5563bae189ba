/*
 * Binds alarm rows from a database cursor into list cells. newView inflates an alarm_cell layout,
 * and bindView builds an Alarm from the cursor's current row and fills in its meridiem, time and
 * label views.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.rennotia.desk.alarm.Alarm;

public class AlarmClockAdapter extends CursorAdapter{
	private Context mContext;
	
	public AlarmClockAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
	}

	//将值赋值给View
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Alarm al = new Alarm(cursor);
		int hour = al.hour;
		int minutes = al.minutes;
		TextView tvMM = (TextView) view.findViewById(R.id.tv_meridiem);
		// Hours 12 through 23 show PM and 0 through 11 show AM, but the hour is printed in 24-hour
		// form.
		if (hour > 11) {
			tvMM.setText("PM");
		} else {
			tvMM.setText("AM");
		}

		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
		// Minutes below 10 get a leading zero, so hour 7 and minute 5 give 7:05; the hour is never
		// padded.
		if (minutes >= 10) {
			tvTime.setText(hour + ":" + minutes);
		} else {
			tvTime.setText(hour + ":" + "0" + minutes);
		}

		TextView tvRemind = (TextView) view.findViewById(R.id.tv_alarm_remind);
		tvRemind.setText(al.label);
	}

	//将View打气 （构建）
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = View.inflate(mContext,R.layout.alarm_cell, null);
		return view;
	}

}
