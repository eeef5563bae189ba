/*
 * Drives the app from MainActivity's home tab under Robolectric and checks both what the user sees
 * and what the backend stores. Each test makes a user with loggedInUser and may seed data, either
 * with direct call() requests or by editing the backend's row maps. It then launches the main
 * screen and waits in home() for the silent login to replace the cached UserInfo before it reads
 * any view. Screens reached from home are driven by taps. Results are read three ways: toasts and
 * view text, the CacheManager user, and backend rows fetched by reflection through rows() and
 * table(). The main looper is advanced with idleFor wherever a result depends on the timer's
 * ticks.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennotia.JobTestBase;
import com.rennotia.entity.UserInfo;
import com.rennotia.util.BIPreferences;
import com.rennotia.util.CacheManager;

/** The home tab, each test from the app's start: MainActivity's home tab with a cached logged-in user. */
public class HomeJobsTest extends JobTestBase {

	/**
	 * Base URLs for direct requests; the endpoint path is appended after the s= parameter, so API
	 * + "/face/zhengzhuang/addJing" is the full URL handed to call().
	 */
	private static final String API = "http://api.example/index.php?s=";
	private static final String APP = "http://app.example/index.php?s=";
	/** Background of a checked-in day in the check-in calendar. */
	private static final int SIGNED_DAY = 0xFFE28D33;

	// ---- the app's start and its home tab

	/** The home tab's view once its silent login has answered (the cached user is replaced by the reply). */
	private static View home(MainActivity main, UserInfo before) {
		// Compares by reference: it waits until the cache holds any object other than the one
		// passed in, even one with equal fields. If a different object is already cached, the wait
		// ends at once.
		waitFor(() -> CacheManager.getInstance().getUserInfo() != before);
		settle();
		// The tab is found by the tag "HomeFragment"; with no such fragment, findFragmentByTag
		// returns null and getView throws.
		return main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
	}

	/**
	 * Formats the app's own resource strings with the same arguments, so assertions compare
	 * against the text the screens build and not against literals.
	 */
	private static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/**
	 * The latest toast stays until it is replaced, so a check can see an older toast; tests that
	 * wait on a server reply therefore wait for a specific text.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The shown dialog holding a view with this id, or null. */
	private static Dialog dialogWith(int id) {
		// Scans every dialog ever shown, skips the ones already dismissed, and keeps the last
		// match in getShownDialogs' order.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				found = d;
			}
		}
		return found;
	}

	/** The shown dialog whose message is this text, or null. */
	private static Dialog dialogSaying(int msg) {
		// The shownDialog predicate gets each dialog's message text; the resource string is looked
		// up again for each candidate.
		return shownDialog(text -> text.equals(str(msg)));
	}

	// ---- the server: direct calls for set-up, and its stored rows

	/** The last logged-in user's stats as the server computes them now (its login reply). */
	private static JSONObject stats() throws Exception {
		// Takes the name saved under "login_info" for the last login and asks the backend for that
		// user's current login reply.
		return stats(new BIPreferences(RuntimeEnvironment.getApplication(), "login_info").getLoginInfo().getName());
	}

	/** The server's stored rows of a table whose key equals the value. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(String table, String key, Object value) throws Exception {
		// getDeclaredMethod sees only methods declared on the backend's own class, and
		// setAccessible lets the call reach them even if they are private.
		Object backend = server();
		Method find = backend.getClass().getDeclaredMethod("find", String.class, String.class, Object.class);
		find.setAccessible(true);
		// Tests also put new values into these maps to set a user's stored streak before the app
		// logs in.
		return (List<Map<String, Object>>) find.invoke(backend, table, key, value);
	}

	/**
	 * Like rows(), but for a whole table by name.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> table(String name) throws Exception {
		Object backend = server();
		Method table = backend.getClass().getDeclaredMethod("table", String.class);
		table.setAccessible(true);
		// The result is a shallow ArrayList copy, so its size is a snapshot. The inputCheck test
		// takes a count before its refused creations and compares it after them.
		return new ArrayList<Map<String, Object>>((List<Map<String, Object>>) table.invoke(backend, name));
	}

	// ---- screens reached from home

	private static List<CheckBox> oaths(TodaySignActivity sign) {
		// Reads the checkbox inside each laid-out child of the oath grid; only children that are
		// attached count.
		GridView grid = (GridView) sign.findViewById(R.id.sign_oath);
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			boxes.add((CheckBox) grid.getChildAt(i).findViewById(R.id.cb_sign_in_text));
		}
		// Exactly eight oaths are expected, so a test that ticks every box from this list ticks
		// the full set.
		assertEquals(8, boxes.size());
		return boxes;
	}

	/** Today's cell in the check-in calendar (this month, the flipper's only page). */
	private static TextView todayCell(TodaySignActivity sign) {
		ViewFlipper flipper = (ViewFlipper) sign.findViewById(R.id.flipper);
		// Opening the screen must build a single month page, the current one.
		assertEquals(1, flipper.getChildCount());
		GridView month = (GridView) flipper.getChildAt(0);
		assertEquals(View.VISIBLE, month.getVisibility());
		// Today's day of month is matched by equals against the adapter's items, so items that are
		// not that Integer, such as blank cells, never match.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < month.getAdapter().getCount(); i++) {
			if (Integer.valueOf(day).equals(month.getAdapter().getItem(i))) {
				// Builds a fresh cell view from the adapter with no view to recycle, instead of
				// relying on the grid's layout.
				return (TextView) month.getAdapter().getView(i, null, month);
			}
		}
		throw new AssertionError("no cell for today");
	}

	/**
	 * A background that is missing or is not a plain colour reads as 0.
	 */
	private static int background(View v) {
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
	}

	private static View row(ListView list, int position) {
		// ListView children are numbered from the first visible position, so an adapter position
		// is shifted before lookup; a row that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	// ---- what a user does from home

	@Test
	public void homeTabShowsRunningTimerTitleAndCountFromTheLogin() throws Exception {
		// A check-in and two logged entries are made before launch, so the login reply already
		// carries a running streak and a count of 2.
		UserInfo user = loggedInUser("home");
		checkIn(user);
		call(API + "/face/zhengzhuang/addJing", "uid=" + user.getUid() + "&content=a");
		call(API + "/face/zhengzhuang/addJing", "uid=" + user.getUid() + "&content=b");

		// mainOn opens MainActivity on the home radio button.
		MainActivity main = mainOn(R.id.rb_main_home);
		View home = home(main, user);
		assertEquals(str(R.string.fragment_text_sperm, 2), text(home, R.id.home_item_count));
		// Level text expected for a fresh user after one check-in.
		assertEquals(str(R.string.fragment_text_office, "初心者"), text(home, R.id.home_item_office));
		// the clock shows from its first tick, a second after the login reply, and then ticks each second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Fewer than a day and an hour since the check-in, so day and hours show zero.
		assertEquals("0", text(home, R.id.home_text_day));
		assertEquals("00", text(home, R.id.home_text_hours));
		int seconds = Integer.parseInt(text(home, R.id.home_text_second));
		// Seconds have passed since the check-in, and the upper bound of 30 keeps seconds + 3
		// below 33, so the next check never wraps past 59.
		assertTrue(seconds >= 1 && seconds < 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds of looper time must move the display by exactly three: no tick skipped or
		// doubled.
		assertEquals(seconds + 3, Integer.parseInt(text(home, R.id.home_text_second)));

		// a start two days back shows two days; a start set again to now shows the clock from zero
		long now = System.currentTimeMillis() / 1000;
		// The cached object is edited in place and onResume is called by hand, so the tab
		// recomputes from the cache without a new login.
		UserInfo cached = CacheManager.getInstance().getUserInfo();
		android.support.v4.app.Fragment homeTab = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
		// now minus 2 × 86400 minus 3 × 3600 = 183600 seconds ago, which is 2 whole days, so the
		// day field reads "2".
		cached.setFirst(String.valueOf(now - 2 * 24 * 3600 - 3 * 3600));
		homeTab.onResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2", text(home, R.id.home_text_day));
		// A start equal to now gives zero days and zero hours on the next tick.
		cached.setFirst(String.valueOf(now));
		homeTab.onResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0", text(home, R.id.home_text_day));
		assertEquals("00", text(home, R.id.home_text_hours));
		// a start that is not a whole number of seconds stops the clock instead of failing
		cached.setFirst(now + ".5");
		// No assertion follows; the check is that onResume returns without throwing on the
		// fractional value.
		homeTab.onResume();
	}

	@Test
	public void remindersAndAStaleStreakShowsZeros() throws Exception {
		// a later launch, never checked in: the "check in today" notice, once a day
		UserInfo user = loggedInUser("home");
		// mainOn without the extra flag is a later launch: the first-launch notice must not
		// appear, but the check-in reminder must.
		MainActivity later = mainOn(R.id.rb_main_home);
		assertNull(dialogSaying(R.string.fragment_msg));
		Dialog notice = dialogSaying(R.string.fragment_msg3);
		assertNotNull(notice);
		// The left button dismisses the reminder.
		tap(notice.findViewById(R.id.dialog_orientation_left));
		assertFalse(notice.isShowing());
		later.finish();
		// Clears the record of shown dialogs so the next lookup sees only the new launch. A second
		// launch on the same day shows no reminder.
		ShadowDialog.reset();
		mainOn(R.id.rb_main_home);
		assertNull(dialogSaying(R.string.fragment_msg3));

		// the first launch, no streak yet: the "start your streak" notice
		ShadowDialog.reset();
		// The true flag launches as the first start, which shows the start-your-streak notice.
		mainOn(R.id.rb_main_home, true);
		assertNotNull(dialogSaying(R.string.fragment_msg));

		// a streak whose last check-in is more than two days old shows a zero clock
		checkIn(user);
		// The last check-in is set to 4 × 86400 = 345600 seconds ago and the start an hour before
		// it, written straight into the stored user row.
		long old = System.currentTimeMillis() / 1000 - 4 * 24 * 3600;
		Map<String, Object> row = rows("users", "uid", user.getUid()).get(0);
		row.put("first", String.valueOf(old - 3600));
		row.put("end", String.valueOf(old));
		// The cache was replaced by the earlier launches, so home() must wait against the object
		// cached now, not against user.
		UserInfo before = CacheManager.getInstance().getUserInfo();
		View home = home(mainOn(R.id.rb_main_home), before);
		// The cached end equals the seeded value, which proves the reply was built from the edited
		// row.
		assertEquals(String.valueOf(old), CacheManager.getInstance().getUserInfo().getEnd());
		// After two seconds of ticks all three fields still read zero: a stale streak does not
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0", text(home, R.id.home_text_day));
		assertEquals("00", text(home, R.id.home_text_hours));
		assertEquals("00", text(home, R.id.home_text_second));
	}

	@Test
	public void checkInWithAllOathsCountsTheStreakAndMarksTheCalendar() throws Exception {
		UserInfo user = loggedInUser("sign");
		MainActivity main = mainOn(R.id.rb_main_home);
		home(main, user);
		// tapToOpen taps the home tile and returns the check-in screen it started.
		TodaySignActivity sign = tapToOpen(main, R.id.home_layout_today_sign, TodaySignActivity.class);
		assertEquals("0", text(sign.getWindow().getDecorView(), R.id.sign_day_count));
		// Recorded so the marked day can be told apart from an unmarked one later.
		int unsignedToday = background(todayCell(sign));
		String thisMonth = text(sign.getWindow().getDecorView(), R.id.cur_time);
		tap(sign.findViewById(R.id.nextMonth)); // paged away: the next opening starts at this month again

		for (CheckBox box : oaths(sign)) {
			tap(box);
		}
		// With all eight oaths ticked, the check-in is accepted and the screen finishes once the
		// reply arrives.
		tap(sign.findViewById(R.id.today_sign));
		waitFor(sign::isFinishing);
		// The toast reports the 5 points gained, matching the score of 5 in stats below.
		assertEquals(str(R.string.rule, "5"), toast());
		Intent next = started(sign, SymptomManagementActivity.class);
		// A successful check-in goes on to symptom management with flag "main".
		assertEquals("main", next.getStringExtra("flag"));

		JSONObject s = stats();
		assertEquals(1, s.getInt("checkCount"));
		assertEquals(5, s.getInt("score"));
		assertFalse(s.getString("first").isEmpty());
		// After the first check-in, the streak's start and last check-in are the same moment.
		assertEquals(s.getString("first"), s.getString("end"));
		UserInfo cached = CacheManager.getInstance().getUserInfo();
		assertEquals(1, cached.getCheckCount());
		assertFalse(cached.getFirst().isEmpty());
		// Exactly one check-in row is stored for the user.
		assertEquals(1, rows("checkins", "uid", user.getUid()).size());

		// back on the check-in screen: the count and today's calendar cell show the check-in
		TodaySignActivity again = tapToOpen(main, R.id.home_layout_today_sign, TodaySignActivity.class);
		assertEquals("1", text(again.getWindow().getDecorView(), R.id.sign_day_count));
		// Although the screen was paged to the next month before, the new screen opens on this
		// month again.
		assertEquals(thisMonth, text(again.getWindow().getDecorView(), R.id.cur_time));
		int signedToday = background(todayCell(again));
		assertTrue(unsignedToday != signedToday);
		// The cell changes from its unchecked background to the fixed checked-in colour.
		assertEquals(SIGNED_DAY, signedToday);
	}

	@Test
	public void checkInRefusesAnUntickedOathAndASecondCheckInTheSameDay() throws Exception {
		UserInfo user = loggedInUser("sign");
		MainActivity main = mainOn(R.id.rb_main_home);
		home(main, user);
		TodaySignActivity sign = tapToOpen(main, R.id.home_layout_today_sign, TodaySignActivity.class);
		List<CheckBox> boxes = oaths(sign);
		// Only seven of the eight oaths are ticked: the check-in is refused with a toast, the
		// screen stays open, and nothing is stored.
		for (CheckBox box : boxes.subList(0, 7)) {
			tap(box);
		}
		tap(sign.findViewById(R.id.today_sign));
		settle();
		assertEquals(str(R.string.check_content), toast());
		assertFalse(sign.isFinishing());
		assertTrue(rows("checkins", "uid", user.getUid()).isEmpty());

		// the same box ticked twice is unticked again
		tap(boxes.get(7));
		tap(boxes.get(7));
		tap(sign.findViewById(R.id.today_sign));
		settle();
		assertEquals(str(R.string.check_content), toast());
		assertTrue(rows("checkins", "uid", user.getUid()).isEmpty());

		// Ticking the eighth box once completes the set, and the check-in goes through.
		tap(boxes.get(7));
		tap(sign.findViewById(R.id.today_sign));
		waitFor(sign::isFinishing);

		TodaySignActivity again = tapToOpen(main, R.id.home_layout_today_sign, TodaySignActivity.class);
		for (CheckBox box : oaths(again)) {
			tap(box);
		}
		tap(again.findViewById(R.id.today_sign));
		// A second full check-in on the same day reaches the server, which refuses it. The test
		// waits for the reply's toast, not just for pending work.
		waitFor(() -> str(R.string.registered).equals(toast()));
		assertFalse(again.isFinishing());
		// Count, score and stored rows are unchanged from the first check-in.
		assertEquals(1, stats().getInt("checkCount"));
		assertEquals(5, stats().getInt("score"));
		assertEquals(1, rows("checkins", "uid", user.getUid()).size());
	}

	@Test
	public void relapseEndsTheStreakIsRecordedAndOpensTheFailureSummary() throws Exception {
		UserInfo user = loggedInUser("crack");
		// A live streak: it started three days before now, and its last check-in was one day ago,
		// inside the two-day limit the stale test goes past.
		long yesterday = System.currentTimeMillis() / 1000 - 24 * 3600;
		Map<String, Object> streak = rows("users", "uid", user.getUid()).get(0);
		streak.put("first", String.valueOf(yesterday - 2 * 24 * 3600));
		streak.put("end", String.valueOf(yesterday));
		// Stored as a Long, like the other numbers the backend returns, such as 1L and 2L below.
		streak.put("checkCount", 3L);
		MainActivity main = mainOn(R.id.rb_main_home);
		home(main, user);
		TodaySignActivity sign = tapToOpen(main, R.id.home_layout_today_sign, TodaySignActivity.class);
		// The check-in screen shows the seeded count of 3, not the new user's 0.
		assertEquals("3", text(sign.getWindow().getDecorView(), R.id.sign_day_count));

		tap(sign.findViewById(R.id.sign_crack));
		// Tapping relapse asks for confirmation; the left button confirms it.
		Dialog confirm = dialogSaying(R.string.sign_cancel_msg);
		tap(confirm.findViewById(R.id.dialog_orientation_left));
		// A one-element array, because the lambda cannot assign a local variable; the started
		// intent is captured in the same poll that waits for it.
		Intent[] started = { null };
		waitFor(() -> (started[0] = started(sign, WritePostsActivity.class)) != null);
		Intent write = started[0];
		// The extras that open the post editor as a relapse summary.
		assertEquals("7", write.getStringExtra("id"));
		assertEquals("失败总结", write.getStringExtra("title"));
		assertEquals("1", write.getStringExtra("flag"));
		assertEquals(str(R.string.title_crack), write.getStringExtra("sendPostsTitle"));
		assertEquals(str(R.string.already_crack), toast());

		JSONObject s = stats();
		// A relapse clears the streak's start and end to empty strings and resets the count to 0,
		// both on the server and in the cache.
		assertEquals("", s.getString("first"));
		assertEquals("", s.getString("end"));
		assertEquals(0, s.getInt("checkCount"));
		assertEquals(0, CacheManager.getInstance().getUserInfo().getCheckCount());
		List<Map<String, Object>> relapses = rows("relapses", "uid", user.getUid());
		// One relapse row is stored, with count 1.
		assertEquals(1, relapses.size());
		assertEquals(1L, relapses.get(0).get("count"));
		// Opening the editor from the captured intent shows the relapse title in its title field.
		WritePostsActivity editor = open(write);
		assertEquals(str(R.string.title_crack), text(editor.getWindow().getDecorView(), R.id.write_post_title));

		// back from the summary, a check-in starts the streak again from one
		assertEquals("0", text(sign.getWindow().getDecorView(), R.id.sign_day_count));
		for (CheckBox box : oaths(sign)) {
			tap(box);
		}
		tap(sign.findViewById(R.id.today_sign));
		waitFor(sign::isFinishing);
		// The next full check-in restarts the count at 1.
		assertEquals(1, CacheManager.getInstance().getUserInfo().getCheckCount());
	}

	@Test
	public void logAnEjaculationWithANote() throws Exception {
		UserInfo user = loggedInUser("jing");
		MainActivity main = mainOn(R.id.rb_main_home);
		View home = home(main, user);
		// A new user's count starts at 0.
		assertEquals(str(R.string.fragment_text_sperm, 0), text(home, R.id.home_item_count));

		tap(home.findViewById(R.id.home_layout_sperm_brain));
		// The logging dialog is found by its edit field, since it has no message text.
		Dialog dialog = dialogWith(R.id.dialog_prompted_edit);
		assertEquals(str(R.string.home_text_sperm_title), ((TextView) dialog.findViewById(R.id.dialog_prompted_title)).getText().toString());
		((TextView) dialog.findViewById(R.id.dialog_prompted_edit)).setText("看了不该看的");
		// Confirming with a note closes the dialog; the home count updates only once the reply
		// arrives, hence the wait.
		tap(dialog.findViewById(R.id.dialog_prompted_left));
		assertFalse(dialog.isShowing());
		waitFor(() -> text(home, R.id.home_item_count).equals(str(R.string.fragment_text_sperm, 1)));

		// One stored entry holds the note, and the cache and the server's stats both count 1.
		List<Map<String, Object>> jing = rows("jing", "uid", user.getUid());
		assertEquals(1, jing.size());
		assertEquals("看了不该看的", jing.get(0).get("content"));
		assertEquals(1, CacheManager.getInstance().getUserInfo().getCount());
		assertEquals(1, stats().getInt("count"));
	}

	@Test
	public void rateTodaysSymptomsAndSave() throws Exception {
		UserInfo user = loggedInUser("rate");
		// A nanoTime suffix varies the symptom names from run to run.
		String a = newSymptom("症甲" + System.nanoTime() % 100000);
		String b = newSymptom("症乙" + System.nanoTime() % 100000);
		// Both symptoms are given to the user in one request, as a comma-separated zid list.
		call(APP + "/face/zhengzhuang/addUserZheng", "uid=" + user.getUid() + "&zid=" + a + "," + b);
		// Checked in, so today's cell in the month strip shows the checked-in status.
		checkIn(user);
		MainActivity main = mainOn(R.id.rb_main_home);
		home(main, user);
		SymptomManagementActivity screen = tapToOpen(main, R.id.home_layout_symptom_management,
				SymptomManagementActivity.class);

		ListView list = (ListView) screen.findViewById(R.id.mBIBaseListView);
		// One row for each of the user's two symptoms, each with score 0 before rating.
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals(str(R.string.symptomman_listviewitem_probability, "1") + "（点击查看详情）",
				text(first, R.id.text_symptommanagementlistviewitem_count));
		assertEquals("0", text(first, R.id.text_symptommanagementlistviewitem_score));
		// The empty-list view is hidden when the user has symptoms, and shown when they have none,
		// as in chooseAndCreateSymptoms.
		assertEquals(View.GONE, screen.findViewById(R.id.mTISymptomManagementView).getVisibility());
		// the month strip: today expanded, checked in
		android.widget.Gallery strip = (android.widget.Gallery) screen.findViewById(R.id.mGallery);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Day 1 is position 0 in the strip, so today's cell sits at position today - 1.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		View cell = strip.getAdapter().getView(today - 1, null, strip);
		assertEquals(str(R.string.symptom_detailtext_desc_status_signin), text(cell, R.id.text_symptomgalleryitem_detailtextstatus));

		// Score 0 goes up three times to 3, then down once to 2.
		for (int i = 0; i < 3; i++) {
			tap(row(list, 0).findViewById(R.id.img_symptommanagementlistviewitem_add));
		}
		tap(row(list, 0).findViewById(R.id.img_symptommanagementlistviewitem_less));
		settle();
		assertEquals("2", text(row(list, 0), R.id.text_symptommanagementlistviewitem_score));

		// The title bar's left button saves and its right button adds symptoms.
		assertEquals(str(R.string.commons_save), text(screen.getWindow().getDecorView(), R.id.titlebar_textview_left));
		assertEquals(str(R.string.text_symptom_add), text(screen.getWindow().getDecorView(), R.id.titlebar_textview_right));
		tap(screen.findViewById(R.id.titlebar_layout_left));
		waitFor(screen::isFinishing);
		// Saving stores only the rated symptom: one row for a with score 2, and none for b, which
		// stayed at 0.
		List<Map<String, Object>> scores = rows("symptom_scores", "uid", user.getUid());
		assertEquals(1, scores.size());
		assertEquals(a, scores.get(0).get("zid"));
		assertEquals(2L, scores.get(0).get("score"));

		SymptomManagementActivity again = tapToOpen(main, R.id.home_layout_symptom_management,
				SymptomManagementActivity.class);
		ListView againList = (ListView) again.findViewById(R.id.mBIBaseListView);
		// Reopening the screen shows the saved score for the first symptom and 0 for the second.
		assertEquals("2", text(row(againList, 0), R.id.text_symptommanagementlistviewitem_score));
		assertEquals("0", text(row(againList, 1), R.id.text_symptommanagementlistviewitem_score));
	}

	@Test
	public void chooseAndCreateSymptoms() throws Exception {
		UserInfo user = loggedInUser("pick");
		MainActivity main = mainOn(R.id.rb_main_home);
		home(main, user);
		SymptomManagementActivity screen = tapToOpen(main, R.id.home_layout_symptom_management,
				SymptomManagementActivity.class);
		// A user with no symptoms sees the empty-list view.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mTISymptomManagementView).getVisibility());

		tap(screen.findViewById(R.id.titlebar_layout_right));
		Intent intent = started(screen, CreateSymptomActivity.class);
		CreateSymptomActivity create = open(intent);
		settle();
		GridView all = (GridView) create.findViewById(R.id.grid_view_symptom);
		GridView selected = (GridView) create.findViewById(R.id.grid_view_symptom_selected);
		// Items move between the two grids, so their sizes are compared against this starting
		// count.
		int catalogue = all.getAdapter().getCount();
		assertTrue(catalogue >= 12);
		// Clicking position 0 twice picks two different symptoms, because each pick leaves the
		// catalogue and the next one moves up.
		clickItem(all, 0);
		clickItem(all, 0);
		assertEquals(2, selected.getAdapter().getCount());
		assertEquals(catalogue - 2, all.getAdapter().getCount());
		// tapping a chosen one gives it back
		clickItem(selected, 1);
		assertEquals(1, selected.getAdapter().getCount());
		assertEquals(catalogue - 1, all.getAdapter().getCount());

		String name = "新症" + System.nanoTime() % 10000;
		type(create, R.id.edit_symptom_management, name);
		// Creating a name stores it once in the catalogue and adds it to the chosen grid, giving 2
		// there.
		tap(create.findViewById(R.id.text_create_management));
		waitFor(() -> selected.getAdapter().getCount() == 2);
		assertEquals(1, rows("symptoms", "name", name).size());

		tap(create.findViewById(R.id.titlebar_layout_left));
		waitFor(create::isFinishing);
		// Leaving by the left button finishes with result code 1000 and stores both choices, the
		// created one second.
		assertEquals(1000, shadowOf(create).getResultCode());
		List<Map<String, Object>> mine = rows("user_symptoms", "uid", user.getUid());
		assertEquals(2, mine.size());
		assertEquals(rows("symptoms", "name", name).get(0).get("zid"), mine.get(1).get("zid"));

		// back on symptom management: the chosen list from the local store
		shadowOf(screen).receiveResult(intent, 1000, shadowOf(create).getResultIntent());
		settle();
		ListView list = (ListView) screen.findViewById(R.id.mBIBaseListView);
		assertEquals(2, list.getAdapter().getCount());
		// The created symptom appears as the second row under its new name.
		assertEquals(name, text(row(list, 1), R.id.text_symptommanagementlistviewitem_name));
		assertEquals(View.GONE, screen.findViewById(R.id.mTISymptomManagementView).getVisibility());

		// a symptom created just as the screen is left is stored, and the screen's answer does nothing
		ActivityController<CreateSymptomActivity> left = Robolectric.buildActivity(CreateSymptomActivity.class, intent).setup();
		settle();
		String late = "晚症" + System.nanoTime() % 10000;
		type(left.get(), R.id.edit_symptom_management, late);
		tap(left.get().findViewById(R.id.text_create_management));
		// The screen is destroyed before the creation reply arrives. The row is still stored, and
		// settling lets the late reply run against the destroyed screen without throwing.
		left.pause().stop().destroy();
		waitFor(() -> rows("symptoms", "name", late).size() == 1);
		settle();
	}

	@Test
	public void usersWhoShareASymptom() throws Exception {
		// One symptom is shared by two users, each created by loggedInUser and given the symptom
		// directly.
		String zid = newSymptom("同症" + System.nanoTime() % 100000);
		UserInfo other = loggedInUser("bro");
		call(APP + "/face/zhengzhuang/addUserZheng", "uid=" + other.getUid() + "&zid=" + zid);
		// The later loggedInUser is the one the app logs in as.
		UserInfo user = loggedInUser("bro");
		call(APP + "/face/zhengzhuang/addUserZheng", "uid=" + user.getUid() + "&zid=" + zid);
		MainActivity main = mainOn(R.id.rb_main_home);
		home(main, user);
		SymptomManagementActivity screen = tapToOpen(main, R.id.home_layout_symptom_management,
				SymptomManagementActivity.class);

		// Clicking the symptom row opens the list of users who share it.
		clickItem((ListView) screen.findViewById(R.id.mBIBaseListView), 0);
		WithTheBrothersActivity brothers = open(started(screen, WithTheBrothersActivity.class));
		settle();
		assertEquals(str(R.string.txt_with_brother_count, "2"), text(brothers.getWindow().getDecorView(), R.id.textbrothercount));
		ListView list = (ListView) brothers.findViewById(R.id.listview);
		// The list's adapter is filled after a reply, so the test waits for it to exist and hold
		// both users.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		settle();
		// The logged-in user is listed first and the other user second, with that user's level
		// text.
		assertEquals(user.getNickname(), text(row(list, 0), R.id.item_attention_fans_nickname));
		assertEquals(other.getNickname(), text(row(list, 1), R.id.item_attention_fans_nickname));
		assertEquals("初心者", text(row(list, 1), R.id.item_attention_fans_level));

		clickItem(list, 1);
		// Clicking the other user opens their personal page with their uid.
		assertEquals(other.getUid(), started(brothers, PersonalCenterActivity.class).getStringExtra("uid"));
	}

	// ---- checks the screens make

	@Test
	public void inputChecksOnNoteSymptomNamesChoiceAndScores() throws Exception {
		UserInfo user = loggedInUser("check");
		String a = newSymptom("限" + System.nanoTime() % 100000);
		call(APP + "/face/zhengzhuang/addUserZheng", "uid=" + user.getUid() + "&zid=" + a);
		MainActivity main = mainOn(R.id.rb_main_home);
		View home = home(main, user);

		// an empty note is refused and the dialog stays
		tap(home.findViewById(R.id.home_layout_sperm_brain));
		Dialog dialog = dialogWith(R.id.dialog_prompted_edit);
		tap(dialog.findViewById(R.id.dialog_prompted_left));
		settle();
		// An empty note is refused by a toast, the dialog stays open, and nothing is stored; the
		// right button then closes it.
		assertEquals(str(R.string.home_text_sperm_hint), toast());
		assertTrue(dialog.isShowing());
		assertTrue(rows("jing", "uid", user.getUid()).isEmpty());
		tap(dialog.findViewById(R.id.dialog_prompted_right));

		// scores stay within 1..10
		SymptomManagementActivity screen = tapToOpen(main, R.id.home_layout_symptom_management,
				SymptomManagementActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.mBIBaseListView);
		// One add takes the score from 0 to 1. A subtraction at 1 is refused with a toast
		// formatted with 0, and the score stays 1.
		tap(row(list, 0).findViewById(R.id.img_symptommanagementlistviewitem_add));
		tap(row(list, 0).findViewById(R.id.img_symptommanagementlistviewitem_less));
		assertEquals(str(R.string.error_symptommanagementlistviewitem_iserror_score, 0), toast());
		assertEquals("1", text(row(list, 0), R.id.text_symptommanagementlistviewitem_score));
		// From 1, nine adds reach 10; the tenth is refused with a toast formatted with 10.
		for (int i = 0; i < 10; i++) {
			tap(row(list, 0).findViewById(R.id.img_symptommanagementlistviewitem_add));
		}
		assertEquals(str(R.string.error_symptommanagementlistviewitem_iserror_score, 10), toast());
		assertEquals("10", text(row(list, 0), R.id.text_symptommanagementlistviewitem_score));

		// symptom names: empty, longer than eight characters, already there; at most six chosen
		CreateSymptomActivity create = tapToOpen(screen, R.id.titlebar_layout_right, CreateSymptomActivity.class);
		// Catalogue size before the three refused creations, compared after them.
		int catalogue = table("symptoms").size();
		tap(create.findViewById(R.id.text_create_management));
		assertEquals(str(R.string.text_create_symptom_null), toast());
		// Nine characters, one more than the eight allowed.
		type(create, R.id.edit_symptom_management, "一二三四五六七八九");
		tap(create.findViewById(R.id.text_create_management));
		assertEquals(str(R.string.text_create_symptom_length_limit), toast());
		// This name is expected to be in the catalogue already; the duplicate check needs a server
		// reply, hence the wait for its toast.
		type(create, R.id.edit_symptom_management, "失眠多梦");
		tap(create.findViewById(R.id.text_create_management));
		waitFor(() -> str(R.string.text_symptom_is_exist).equals(toast()));
		assertEquals(catalogue, table("symptoms").size());
		assertTrue(rows("symptoms", "name", "一二三四五六七八九").isEmpty());

		GridView all = (GridView) create.findViewById(R.id.grid_view_symptom);
		GridView selected = (GridView) create.findViewById(R.id.grid_view_symptom_selected);
		// The chosen grid starts with the user's one symptom.
		assertEquals(1, selected.getAdapter().getCount());
		// Five more picks reach the limit of six. A seventh is refused with a toast and moves
		// nothing between the grids.
		for (int i = 0; i < 5; i++) {
			clickItem(all, 0);
		}
		assertEquals(6, selected.getAdapter().getCount());
		int left = all.getAdapter().getCount();
		clickItem(all, 0);
		assertEquals(str(R.string.text_create_symptom_count_limit), toast());
		assertEquals(6, selected.getAdapter().getCount());
		assertEquals(left, all.getAdapter().getCount());
		// Leaving stores all six choices for the user.
		tap(create.findViewById(R.id.titlebar_layout_left));
		waitFor(create::isFinishing);
		assertEquals(6, rows("user_symptoms", "uid", user.getUid()).size());
	}

}
