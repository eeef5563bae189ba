/*
 * Builds one month's grid cells from a base date plus month and year offsets: leading blanks, then
 * day numbers. It colours each day using the signed days taken from attendance records. The
 * constructor fixes the shown month; updateItem only swaps the records. getItem turns positions
 * into day numbers and getView relies on it, so both depend on blanks.
 */
package com.rennotia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennotia.entity.AttendanceRecordItemInfo;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 打卡日历：显示一个月，7列，周日在第一列，1号之前留空。
 * 有打卡记录的日子橙底白字，今天未打卡蓝底白字，今天总是加粗，其他日子无底色深色字。
 */
public class CalendarItemAdapter extends BaseAdapter {
	static final int COLOR_SIGNED = 0xFFE28D33;// 打卡日底色
	static final int COLOR_TODAY = 0xFF6DB3CC;// 今天底色
	static final int COLOR_TEXT_MARKED = 0xFFFCFCFC;// 标记日字色
	static final int COLOR_TEXT = 0xFF333333;// 普通日字色

	private Context mContext = null;
	private int showYear = 0;// 显示的年
	private int showMonth = 0;// 显示的月 1-12
	private int blanks = 0;// 1号之前的空格数
	private int daysOfMonth = 0;
	/**
	 * Set only when the shown month is the base month.
	 */
	private int today = 0;// 今天在本月的日子，不是本月为0
	private Set<Integer> signedDays = new HashSet<Integer>();

	/**
	 * The month shown is month_c + jumpMonth of year_c + jumpYear; the Calendar rolls it over years
	 * either way. list may be null.
	 */
	public CalendarItemAdapter(Context context, Resources res, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c,
			List<AttendanceRecordItemInfo> list) {
		mContext = context;
		Calendar cal = Calendar.getInstance();
		// Clearing drops the current time, so only the year, month and day 1 set below count.
		cal.clear();
		// The lenient Calendar rolls months over. With month_c 1 and jumpMonth -1, index -1
		// becomes December of the previous year, and showYear and showMonth pick that up.
		cal.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = cal.get(Calendar.YEAR);
		showMonth = cal.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK is 1 for Sunday. A month whose 1st falls on a Wednesday (4) gets 3 blanks.
		blanks = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// The actual maximum follows the month, including 29 days in a leap February.
		daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Compared with the unshifted base date, so offsets that come back to the base month also
		// mark today.
		if (showYear == year_c && showMonth == month_c) {
			today = day_c;
		}
		setSignedDays(list);
	}

	public int getShowYear() {
		return showYear;
	}

	public int getShowMonth() {
		return showMonth;
	}

	/**
	 * 更新打卡记录并重绘
	 */
	public void updateItem(List<AttendanceRecordItemInfo> list) {
		setSignedDays(list);
		notifyDataSetChanged();
	}

	// 记录的日期（create_time 秒，按本地日历）落在显示的月里的日子
	private void setSignedDays(List<AttendanceRecordItemInfo> list) {
		signedDays.clear();
		if (list == null) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		for (AttendanceRecordItemInfo info : list) {
			if (info == null) {
				continue;
			}
			// Seconds become milliseconds; the 1000L keeps the product in long arithmetic.
			cal.setTimeInMillis(info.getCreate_time() * 1000L);
			// Records from other months are skipped, and several records on one day count once in
			// the set.
			if (cal.get(Calendar.YEAR) == showYear
					&& cal.get(Calendar.MONTH) + 1 == showMonth) {
				signedDays.add(cal.get(Calendar.DAY_OF_MONTH));
			}
		}
	}

	@Override
	public int getCount() {
		// There are no trailing blanks: 3 blanks and 31 days give 34 cells.
		return blanks + daysOfMonth;
	}

	/**
	 * The day of month at position, 0 for a leading blank.
	 */
	@Override
	public Object getItem(int position) {
		// With 3 blanks, positions 0 to 2 give 0 and position 3 gives day 1.
		return position < blanks ? 0 : position - blanks + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells keep their old state, so each branch below resets text and
			// background.
			convertView = View.inflate(mContext, R.layout.calendar_item, null);
		}
		TextView tv = (TextView) convertView;
		int day = (Integer) getItem(position);
		// 今天总是加粗，打卡了也看得出
		tv.setTypeface(day != 0 && day == today ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		if (day == 0) {
			tv.setText("");
			tv.setBackgroundColor(Color.TRANSPARENT);
		} else if (signedDays.contains(day)) {
			tv.setText(String.valueOf(day));
			tv.setTextColor(COLOR_TEXT_MARKED);
			tv.setBackgroundColor(COLOR_SIGNED);
		} else if (day == today) {
			tv.setText(String.valueOf(day));
			tv.setTextColor(COLOR_TEXT_MARKED);
			tv.setBackgroundColor(COLOR_TODAY);
		} else {
			tv.setText(String.valueOf(day));
			tv.setTextColor(COLOR_TEXT);
			tv.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
