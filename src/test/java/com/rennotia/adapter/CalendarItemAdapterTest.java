/*
 * Tests the check-in calendar's month-grid adapter directly, without a screen. Cases cover which
 * month a jump from a given year and month shows, how many blank cells precede day 1 in a
 * Sunday-first week, and how cells are coloured for today and for days with records. Records are
 * built from JSON with create_time in unix seconds, and updateItem replaces the adapter's records
 * after construction.
 */
package com.rennotia.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennotia.entity.AttendanceRecordItemInfo;

@RunWith(RobolectricTestRunner.class)
public class CalendarItemAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private CalendarItemAdapter adapter(int jumpMonth, int year, int month, int day, List<AttendanceRecordItemInfo> list) {
		// day is the current day of month, marked as today when it falls in the shown month.
		return new CalendarItemAdapter(context, context.getResources(), jumpMonth, 0, year, month, day, list);
	}

	/** A record made at the given local date and time, as the server sends it (unix seconds). */
	private AttendanceRecordItemInfo record(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// clear zeroes seconds and milliseconds so the timestamp falls exactly on the minute;
		// Calendar months are 0-based, hence month - 1, and the default time zone is used.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return new Gson().fromJson("{\"create_time\":" + cal.getTimeInMillis() / 1000 + "}", AttendanceRecordItemInfo.class);
	}

	/** The cell of a day: its background colour (0 when none) and text colour. */
	private int[] cell(CalendarItemAdapter a, int blanks, int day) {
		// Position is blanks + day - 1 because the blank cells come before day 1; the text check
		// confirms the right cell was taken.
		TextView tv = (TextView) a.getView(blanks + day - 1, null, new GridView(context));
		assertEquals(String.valueOf(day), tv.getText().toString());
		// A background that is not a plain colour counts as 0.
		int bg = tv.getBackground() instanceof ColorDrawable ? ((ColorDrawable) tv.getBackground()).getColor() : 0;
		return new int[] { bg, tv.getCurrentTextColor() };
	}

	@Test
	public void monthRollsOverYearsAndStartsAfterBlanksForTheWeekdayOfTheFirst() {
		// Sunday-first: 2024-12-01 is a Sunday, 2025-01-01 a Wednesday, 2023-12-01 a Friday, 2023-11-01 a Wednesday.
		int[][] cases = { // jumpMonth, year_c, month_c, shown year, shown month, blanks, days
				{ 0, 2024, 12, 2024, 12, 0, 31 },
				{ 1, 2024, 12, 2025, 1, 3, 31 },
				{ -1, 2024, 1, 2023, 12, 5, 31 },
				{ -13, 2024, 12, 2023, 11, 3, 30 },
				{ 14, 2023, 12, 2025, 2, 6, 28 },
				{ -23, 2026, 1, 2024, 2, 4, 29 } };
		// For example, {-13, 2024, 12} is December 2024 minus 13 months, November 2023; that month
		// starts on a Wednesday, giving 3 blanks and 30 days, a count of 33.
		for (int[] c : cases) {
			CalendarItemAdapter a = adapter(c[0], c[1], c[2], 1, null);
			String at = c[1] + "/" + c[2] + (c[0] >= 0 ? "+" : "") + c[0];
			assertEquals(at, c[3], a.getShowYear());
			assertEquals(at, c[4], a.getShowMonth());
			assertEquals(at, c[5] + c[6], a.getCount());
			for (int i = 0; i < c[5]; i++) {
				// Blank cells return item 0 and empty text.
				assertEquals(at, 0, a.getItem(i));
				assertEquals(at, "", ((TextView) a.getView(i, null, new GridView(context))).getText().toString());
			}
			// Day 1 comes right after the blanks, and the last item is the month's last day.
			assertEquals(at, 1, a.getItem(c[5]));
			assertEquals(at, c[6], a.getItem(a.getCount() - 1));
		}
		// the header the screen builds: "%s年" + month + "月"
		assertEquals("2025年1", String.format("%s年", adapter(1, 2024, 12, 15, null).getShowYear())
				+ adapter(1, 2024, 12, 15, null).getShowMonth());
	}

	@Test
	public void recordDaysAndTodayAreMarkedAlsoAfterUpdate() {
		int signed = CalendarItemAdapter.COLOR_SIGNED, todayBg = CalendarItemAdapter.COLOR_TODAY;
		int plain = CalendarItemAdapter.COLOR_TEXT, marked = CalendarItemAdapter.COLOR_TEXT_MARKED;
		// December 2024 starts on a Sunday: no blanks; today is the 15th
		CalendarItemAdapter dec = adapter(0, 2024, 12, 15, null);
		assertEquals(todayBg, cell(dec, 0, 15)[0]);
		assertEquals(marked, cell(dec, 0, 15)[1]);
		assertEquals(0, cell(dec, 0, 3)[0]);
		assertEquals(plain, cell(dec, 0, 3)[1]);

		List<AttendanceRecordItemInfo> records = new ArrayList<AttendanceRecordItemInfo>();
		// The 00:01 and 23:59 records test both ends of a local day; the January 2025 and December
		// 2023 records fall outside December 2024 and must mark nothing there.
		records.add(record(2024, 12, 3, 0, 1));
		records.add(record(2024, 12, 20, 23, 59));
		records.add(record(2024, 12, 15, 8, 0));
		records.add(record(2025, 1, 5, 12, 0));
		records.add(record(2023, 12, 4, 12, 0));
		dec.updateItem(records);
		assertEquals(signed, cell(dec, 0, 3)[0]);
		assertEquals(marked, cell(dec, 0, 3)[1]);
		assertEquals(signed, cell(dec, 0, 20)[0]);
		// A record on today shows the signed background in place of today's.
		assertEquals(signed, cell(dec, 0, 15)[0]);
		// Days next to the record days stay plain.
		for (int day : new int[] { 1, 2, 4, 5, 14, 16, 19, 21, 31 }) {
			assertEquals("day " + day, 0, cell(dec, 0, day)[0]);
			assertEquals("day " + day, plain, cell(dec, 0, day)[1]);
		}

		// next month (3 blanks): only its own record, and today is not in it
		CalendarItemAdapter jan = adapter(1, 2024, 12, 15, records);
		// January 5 sits at position 3 + 5 - 1 = 7 and is the only marked day, since the 3rd and
		// 15th records belong to December.
		assertEquals(signed, cell(jan, 3, 5)[0]);
		assertEquals(0, cell(jan, 3, 15)[0]);
		assertEquals(0, cell(jan, 3, 3)[0]);
		// An empty list clears the earlier marks.
		jan.updateItem(new ArrayList<AttendanceRecordItemInfo>());
		assertEquals(0, cell(jan, 3, 5)[0]);
		assertEquals(plain, cell(jan, 3, 5)[1]);
	}
}
