package com.rennotia.desk.alarm;

import java.util.Calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored alarm. vibrate holds the remind type picked in RemindPickerActivity:
 * 0 ring, 1 vibrate, 2 ring and vibrate, 3 silent.
 */
public class Alarm implements Parcelable {

	// 数据库列名
	static final String _ID = "_id";
	static final String HOUR = "hour";
	static final String MINUTES = "minutes";
	static final String DAYS_OF_WEEK = "daysofweek";
	static final String ENABLED = "enabled";
	static final String VIBRATE = "vibrate";
	static final String MESSAGE = "message";
	static final String ALERT = "alert";
	static final String IMAGE = "image";

	// Column order of every alarm query; the constructor reads by these indexes.
	static final String[] QUERY_COLUMNS = { _ID, HOUR, MINUTES, DAYS_OF_WEEK,
			ENABLED, VIBRATE, MESSAGE, ALERT, IMAGE };
	private static final int ID_INDEX = 0;
	private static final int HOUR_INDEX = 1;
	private static final int MINUTES_INDEX = 2;
	private static final int DAYS_OF_WEEK_INDEX = 3;
	private static final int ENABLED_INDEX = 4;
	private static final int VIBRATE_INDEX = 5;
	private static final int MESSAGE_INDEX = 6;
	private static final int ALERT_INDEX = 7;
	private static final int IMAGE_INDEX = 8;

	// 提醒方式
	static final int REMIND_RING = 0;
	static final int REMIND_VIBRATE = 1;
	static final int REMIND_RING_VIBRATE = 2;
	static final int REMIND_SILENT = 3;

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	public int vibrate;
	public String label;
	public Uri alert;
	public String aImage;

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	public Alarm() {
		id = -1;
		daysOfWeek = new DaysOfWeek(0);
	}

	/**
	 * Reads the row the cursor stands on; the cursor has the columns of QUERY_COLUMNS.
	 */
	public Alarm(Cursor c) {
		id = c.getInt(ID_INDEX);
		enabled = c.getInt(ENABLED_INDEX) == 1;
		hour = c.getInt(HOUR_INDEX);
		minutes = c.getInt(MINUTES_INDEX);
		daysOfWeek = new DaysOfWeek(c.getInt(DAYS_OF_WEEK_INDEX));
		vibrate = c.getInt(VIBRATE_INDEX);
		label = c.getString(MESSAGE_INDEX);
		String alertString = c.getString(ALERT_INDEX);
		if (alertString != null && alertString.length() > 0) {
			alert = Uri.parse(alertString);
		}
		aImage = c.getString(IMAGE_INDEX);
	}

	public Alarm(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		vibrate = p.readInt();
		label = p.readString();
		String alertString = p.readString();
		if (alertString != null) {
			alert = Uri.parse(alertString);
		}
		aImage = p.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek.getCoded());
		p.writeInt(vibrate);
		p.writeString(label);
		p.writeString(alert == null ? null : alert.toString());
		p.writeString(aImage);
	}

	/**
	 * The label, or "闹钟" when it is empty.
	 */
	public String getLabelOrDefault(Context context) {
		if (label == null || label.length() == 0) {
			return "闹钟";
		}
		return label;
	}

	/**
	 * Days of the week as bits: bit 0 Monday ... bit 6 Sunday. No bit set means a one-time alarm.
	 */
	public static class DaysOfWeek {

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public void set(DaysOfWeek dow) {
			mDays = dow.mDays;
		}

		public int getCoded() {
			return mDays;
		}

		public boolean isSet(int day) {
			return (mDays & (1 << day)) > 0;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		// 周一为0，周日为6
		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isSet(i);
			}
			return ret;
		}

		/**
		 * Days from the day of c to the next set day, 0 when that day is set; 0 also for a
		 * one-time alarm.
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return 0;
			}
			// Calendar counts Sunday as 1 and Monday as 2.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int dayCount = 0;
			for (; dayCount < 7; dayCount++) {
				if (isSet((today + dayCount) % 7)) {
					break;
				}
			}
			return dayCount;
		}
	}
}
