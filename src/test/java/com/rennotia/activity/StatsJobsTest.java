/*
 * End-to-end tests of the health statistics, ranking and level screens. Each test first creates
 * its data through the same HTTP routes the app uses: users, symptom scores, records, check-ins,
 * sports and relapses. It then opens a screen as the app reaches it, waits for loading to end, and
 * reads charts, list rows and toasts. Server ordering, paging and error replies are also checked
 * directly on the JSON. Rankings hold every user on the server, so ranking checks compare relative
 * positions, and symptom names carry a per-run suffix.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.rennotia.JobTestBase;
import com.rennotia.entity.UserInfo;

/** Health statistics, rankings and my level, through the screens and the backend stand-in. */
public class StatsJobsTest extends JobTestBase {

	private static final String API = "http://api.example/index.php?s=/";
	private static final String API_TLS = "https://api.example/index.php?s=/";
	private static final String APP = "http://app.example/index.php?s=/";

	// ---- helpers: data made through the routes, screens reached as the app reaches them ----

	private static String enc(String s) throws Exception {
		// Form-encodes values placed in request bodies, so JSON arrays and non-ASCII text reach
		// the server intact.
		return URLEncoder.encode(s, "UTF-8");
	}

	private static void relapse(UserInfo u) throws Exception {
		call("http://api.example/index.php/Face/Public/pojie", "uid=" + u.getUid());
	}

	private static void addJing(UserInfo u, String content) throws Exception {
		call(API_TLS + "face/zhengzhuang/addJing", "uid=" + u.getUid() + "&content=" + enc(content));
	}

	private static void sport(UserInfo u, String id) throws Exception {
		call("http://server.example/index.php?s=/face/Zhengzhuang/doYundong", "id=" + id + "&uid=" + u.getUid() + "&action=");
	}

	private static String today(String format) {
		// Uses the default locale and time zone, the same ones the chart's x labels are expected
		// to use for records made now.
		return new SimpleDateFormat(format).format(new Date());
	}

	private static View fragmentView(Activity a, String tag) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the view's centre, seen by the chart as a tap; the tests
		// then read the toast the screen shows for the touched value.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	private static float onlyPoint(LineChart chart) {
		List<Entry> points = chart.getData().getDataSets().get(0).getYVals();
		// Every record in these tests is made today, so the first data set must hold exactly one
		// point; its y value is returned.
		assertEquals(1, points.size());
		return points.get(0).getVal();
	}

	/** A list row as the screen's adapter draws it (position counts the header). */
	private static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** The data position of the row whose name text is the nickname, or -1. */
	private static int rowOf(ListView list, String nickname) {
		ListAdapter a = list.getAdapter();
		// The scan starts after the header rows but returns a position that counts them, the form
		// performItemClick expects.
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
			if (nickname.equals(rowText(list, i, R.id.item_allrank_name))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the screen's loading dialog has closed (the server's reply arrived). */
	private static void loaded() {
		// A dialog must exist first, so the wait cannot end before the screen has shown its
		// loading dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the health statistics from the home tab. */
	private static HealthStatisticsActivity openStatistics() throws Exception {
		return tapToOpen(mainOn(R.id.rb_main_home), R.id.home_layout_health_statistics, HealthStatisticsActivity.class);
	}

	private static ListView rankingList(Activity ranking, String tag) {
		final ListView list = (ListView) fragmentView(ranking, tag).findViewById(R.id.fragment_base_ranking_listview);
		// More rows than headers means at least one data row has arrived from the server.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		return list;
	}

	private static Intent tapRow(Activity ranking, ListView list, int position) {
		// The adapter position, headers included, is passed as both position and id; the test
		// expects no profile to start for the viewer's own row, in which case started yields null.
		list.performItemClick(null, position, position);
		return started(ranking, PersonalCenterActivity.class);
	}

	private static List<String> uids(JSONArray rows) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i).getString("uid"));
		}
		return out;
	}

	private static JSONArray rank(String action) throws Exception {
		// A page size far above the number of users returns the whole ranking in one page, so
		// indexOf gives a user's overall place.
		return new JSONObject(call(APP + "inter/center/" + action, "pagenum=1&pagesize=100000")).getJSONArray("pagedatas");
	}

	// ---- health statistics ----

	@Test
	public void symptomChartShowsOneSymptomAtATimeAndTheTappedScore() throws Exception {
		// The suffix keeps this run's symptom names apart from those of earlier runs, because the
		// first symptom is recognised on screen by its name.
		String suffix = String.valueOf(System.nanoTime() % 100000);
		String first = newSymptom("头痛" + suffix), second = newSymptom("乏力" + suffix);
		UserInfo me = loggedInUser("chart");
		// Links both symptoms to the user, then scores them 3 and 7 in a single JSON array sent as
		// the form field score.
		call(APP + "face/zhengzhuang/addUserZheng", "uid=" + me.getUid() + "&zid=" + first + "," + second);
		call(API + "face/zhengzhuang/score", "score=" + enc("[{\"zid\":\"" + first + "\",\"uid\":\"" + me.getUid()
				+ "\",\"score\":\"3\"},{\"zid\":\"" + second + "\",\"uid\":\"" + me.getUid() + "\",\"score\":\"7\"}]"));

		HealthStatisticsActivity stats = openStatistics();
		View tab = fragmentView(stats, "symptoms");
		final LineChart chart = (LineChart) tab.findViewById(R.id.chart);
		waitFor(() -> chart.getData() != null);
		TextView name = (TextView) tab.findViewById(R.id.editText);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.statisticalLayout).getVisibility());
		assertEquals("头痛" + suffix, name.getText().toString());
		assertEquals(3f, onlyPoint(chart), 0f);
		// Both scores fall on today, the chart's only x label.
		assertEquals(today("MM/dd"), chart.getData().getXVals().get(0));

		touch(chart);
		assertEquals("3分", ShadowToast.getTextOfLatestToast());

		// The right arrow moves to the second symptom and redraws the same chart with its score of
		// 7.
		tap(tab.findViewById(R.id.rightImage));
		assertEquals("乏力" + suffix, name.getText().toString());
		assertEquals(7f, onlyPoint(chart), 0f);
		touch(chart);
		assertEquals("7分", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ejaculationChartCountsTodaysRecords() throws Exception {
		UserInfo me = loggedInUser("jing");
		addJing(me, "第一次");
		addJing(me, "第二次");

		HealthStatisticsActivity stats = openStatistics();
		// This radio button shows the statistics tab, which counts records per day: two records
		// today give a single point of 2.
		tap(stats.findViewById(R.id.mRadioZhiBo));
		final LineChart chart = (LineChart) fragmentView(stats, "statistics").findViewById(R.id.chart);
		waitFor(() -> chart.getData() != null);
		assertEquals(2f, onlyPoint(chart), 0f);
		assertEquals(today("MM/dd"), chart.getData().getXVals().get(0));

		touch(chart);
		assertEquals("2次", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordListShowsTheRecordsNewestFirst() throws Exception {
		UserInfo me = loggedInUser("rec");
		addJing(me, "早上");
		addJing(me, "晚上");

		HealthStatisticsActivity stats = openStatistics();
		// This radio button shows the course tab, which lists the records themselves.
		tap(stats.findViewById(R.id.mRadioTV));
		final ListView list = (ListView) fragmentView(stats, "course").findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The record added last is the first row.
		assertEquals("晚上", rowText(list, 0, R.id.tv_recorder_content_text));
		assertEquals("早上", rowText(list, 1, R.id.tv_recorder_content_text));
		// Today's rows show a day word instead of a date, plus an HH:mm time.
		assertEquals("今天", rowText(list, 0, R.id.tv_recorder_date));
		String time = rowText(list, 0, R.id.tv_recorder_time);
		assertTrue(time, time.matches("\\d\\d:\\d\\d"));
	}

	/** Switching stops at both ends of the symptom list; with no data the charts keep their empty text; records page. */
	@Test
	public void chartEndsEmptyDataAndRecordPages() throws Exception {
		String suffix = String.valueOf(System.nanoTime() % 100000);
		String first = newSymptom("心慌" + suffix), second = newSymptom("盗汗" + suffix);
		UserInfo rated = loggedInUser("ends");
		// The first symptom gets 4 and the second 0.
		call(API + "face/zhengzhuang/score", "score=" + enc("[{\"zid\":\"" + first + "\",\"uid\":\"" + rated.getUid()
				+ "\",\"score\":\"4\"},{\"zid\":\"" + second + "\",\"uid\":\"" + rated.getUid()
				+ "\",\"score\":\"0\"}]"));
		// Opened directly by intent here instead of through the home tab.
		HealthStatisticsActivity stats = open(new Intent(RuntimeEnvironment.getApplication(), HealthStatisticsActivity.class));
		View tab = fragmentView(stats, "symptoms");
		final LineChart chart = (LineChart) tab.findViewById(R.id.chart);
		waitFor(() -> chart.getData() != null);
		// the unrated symptom ("0") has no points, so only one symptom is charted
		tap(tab.findViewById(R.id.leftImage));
		// With one symptom charted, both arrows refuse and toast, leaving the first symptom shown.
		assertEquals(stats.getString(R.string.evaluation_small), ShadowToast.getTextOfLatestToast());
		tap(tab.findViewById(R.id.rightImage));
		assertEquals(stats.getString(R.string.evaluation_big), ShadowToast.getTextOfLatestToast());
		assertEquals("心慌" + suffix, ((TextView) tab.findViewById(R.id.editText)).getText().toString());
		assertEquals(4f, onlyPoint(chart), 0f);

		UserInfo empty = loggedInUser("empty");
		// The raw reply proves that a fresh user has no scores, so the empty chart below comes
		// from empty data.
		JSONObject scores = reply(API_TLS + "face/zhengzhuang/getScore", "uid=" + empty.getUid() + "&size=30");
		assertEquals(0, scores.getJSONArray("data").length());
		stats = open(new Intent(RuntimeEnvironment.getApplication(), HealthStatisticsActivity.class));
		// An empty reply never sets chart data to wait for, so the wait is on the loading dialog
		// closing instead.
		loaded();
		tab = fragmentView(stats, "symptoms");
		LineChart none = (LineChart) tab.findViewById(R.id.chart);
		assertNull(none.getData());
		assertEquals("暂无数据", none.getNoDataText());
		// The score layout is hidden when there is nothing to chart.
		assertEquals(View.GONE, tab.findViewById(R.id.statisticalLayout).getVisibility());
		tap(stats.findViewById(R.id.mRadioZhiBo));
		loaded();
		none = (LineChart) fragmentView(stats, "statistics").findViewById(R.id.chart);
		assertNull(none.getData());
		assertEquals("暂无数据", none.getNoDataText());

		for (String c : new String[] { "一", "二", "三" }) {
			addJing(empty, c);
		}
		// Three records at page size 2: page 1 holds the two newest, page 2 the oldest, and only
		// page 1 reports a next page.
		JSONObject page1 = new JSONObject(call(API + "face/zhengzhuang/getShang", "uid=" + empty.getUid() + "&pagenum=1&pagesize=2"));
		JSONObject page2 = new JSONObject(call(API + "face/zhengzhuang/getShang", "uid=" + empty.getUid() + "&pagenum=2&pagesize=2"));
		assertTrue(page1.getBoolean("hasNextPage"));
		assertFalse(page2.getBoolean("hasNextPage"));
		assertEquals(3, page1.getInt("totalcount"));
		assertEquals("三", page1.getJSONArray("pagedatas").getJSONObject(0).getString("content"));
		assertEquals("二", page1.getJSONArray("pagedatas").getJSONObject(1).getString("content"));
		assertEquals("一", page2.getJSONArray("pagedatas").getJSONObject(0).getString("content"));
		assertEquals(1, page2.getJSONArray("pagedatas").length());
		// An unknown uid is answered with ret 1.
		assertEquals(1, reply(API + "face/zhengzhuang/getShang", "uid=999999&pagenum=1&pagesize=2").getInt("ret"));
	}

	// After a rotation: the tabs the screen gets back are hidden again when another tab is chosen
	@Test
	public void restoredTabsAreHiddenOnSwitch() throws Exception {
		loggedInUser("turn");
		// Parallel arrays: each screen, the tag of the tab it shows first, and the radio button of
		// another tab.
		Class<?>[] screens = { HealthStatisticsActivity.class, RankingActivity.class };
		String[] firstTabs = { "symptoms", "even_sign" };
		int[] others = { R.id.mRadioZhiBo, R.id.ranking_rb_level };
		for (int i = 0; i < screens.length; i++) {
			ActivityController<? extends Activity> screen = Robolectric
					.buildActivity(screens[i].asSubclass(Activity.class)).setup();
			settle();
			// recreate rebuilds the activity as a rotation does, so the fragment manager restores
			// the tab fragments; the click must still hide the restored first tab.
			screen.recreate();
			settle();
			FragmentActivity turned = (FragmentActivity) screen.get();
			turned.findViewById(others[i]).performClick();
			settle();
			assertTrue(firstTabs[i], turned.getSupportFragmentManager().findFragmentByTag(firstTabs[i]).isHidden());
		}
	}

	// ---- rankings ----

	@Test
	public void rankingsListCheckInsLevelsAndRelapsesAndOpenProfiles() throws Exception {
		UserInfo other = loggedInUser("rko");
		// The other user checks in, does two sports and relapses; this user only checks in and
		// does one sport, so the other leads on level and alone appears on the shame list.
		checkIn(other);
		sport(other, "7");
		sport(other, "8");
		relapse(other);
		UserInfo me = loggedInUser("rkm");
		checkIn(me);
		sport(me, "7");

		RankingActivity ranking = tapToOpen(mainOn(R.id.rb_main_home), R.id.home_item_ranking, RankingActivity.class);
		ListView list = rankingList(ranking, "even_sign");
		int row = rowOf(list, other.getNickname());
		assertTrue(row > 0);
		assertTrue(rowOf(list, me.getNickname()) > 0);
		// Each user checked in once, shown as the count 1.
		assertEquals("1", rowText(list, row, R.id.item_allrank_info));
		// The row position, header counted, must equal the rank number shown in the row.
		assertEquals(String.valueOf(row), rowText(list, row, R.id.tv_rank_all_num));
		assertTrue(rowOf(list, me.getNickname()) < row); // both checked in once: the later check-in first
		assertEquals(other.getUid(), tapRow(ranking, list, row).getStringExtra("uid"));
		assertNull(tapRow(ranking, list, rowOf(list, me.getNickname()))); // not for oneself

		tap(ranking.findViewById(R.id.ranking_rb_level));
		list = rankingList(ranking, "level");
		row = rowOf(list, other.getNickname());
		assertTrue(row > 0);
		// The level tab shows points, and the other user's extra sport puts them above this user.
		assertEquals("13", rowText(list, row, R.id.item_allrank_info));
		assertEquals("10", rowText(list, rowOf(list, me.getNickname()), R.id.item_allrank_info));
		assertTrue(row < rowOf(list, me.getNickname()));
		assertEquals(other.getUid(), tapRow(ranking, list, row).getStringExtra("uid"));

		tap(ranking.findViewById(R.id.ranking_rb_shame));
		list = rankingList(ranking, "fallen");
		row = rowOf(list, other.getNickname());
		assertTrue(row > 0);
		// The shame list labels the relapsed user, and this user, who never relapsed, is absent.
		assertEquals("已破戒", rowText(list, row, R.id.item_allrank_info));
		assertEquals(-1, rowOf(list, me.getNickname()));
		assertEquals(other.getUid(), tapRow(ranking, list, row).getStringExtra("uid"));
	}

	/** Check-ins rank by count, levels by points, the shame list by the latest relapse. */
	@Test
	public void rankingOrder() throws Exception {
		// The user named none does nothing, so it must not appear on the check-in or shame lists.
		UserInfo a = loggedInUser("ra"), b = loggedInUser("rb"), none = loggedInUser("rn");
		checkIn(a);
		sport(a, "9");
		checkIn(b);
		List<String> check = uids(rank("checkRank"));
		assertTrue(check.contains(a.getUid()));
		assertFalse(check.contains(none.getUid()));
		assertTrue(check.indexOf(b.getUid()) < check.indexOf(a.getUid())); // equal counts: the later check-in first
		JSONArray checks = rank("checkRank");
		// Scores come back as strings; each neighbouring pair must be non-increasing.
		for (int i = 1; i < checks.length(); i++) {
			assertTrue(Long.parseLong(checks.getJSONObject(i - 1).getString("score")) >= Long.parseLong(checks.getJSONObject(i).getString("score")));
		}

		JSONArray levels = rank("scoreRank");
		List<String> byScore = uids(levels);
		assertTrue(byScore.indexOf(a.getUid()) < byScore.indexOf(b.getUid()));
		assertTrue(byScore.indexOf(b.getUid()) < byScore.indexOf(none.getUid()));
		assertEquals("9", levels.getJSONObject(byScore.indexOf(a.getUid())).getString("score"));
		for (int i = 1; i < levels.length(); i++) {
			assertTrue(Long.parseLong(levels.getJSONObject(i - 1).getString("score")) >= Long.parseLong(levels.getJSONObject(i).getString("score")));
		}
		// Page size 2 with at least three users gives a full first page and a next page.
		JSONObject page = new JSONObject(call(APP + "inter/center/scoreRank", "pagenum=1&pagesize=2"));
		assertEquals(2, page.getJSONArray("pagedatas").length());
		assertTrue(page.getBoolean("hasNextPage"));

		relapse(a);
		relapse(b);
		List<String> shame = uids(rank("pojieRank"));
		// b relapsed after a, so b comes first on the shame list.
		assertTrue(shame.indexOf(b.getUid()) < shame.indexOf(a.getUid()));
		assertFalse(shame.contains(none.getUid()));
		JSONObject first = rank("pojieRank").getJSONObject(shame.indexOf(a.getUid()));
		// A gap of over a second makes a's new last_time, compared as a whole number, strictly
		// later than both its old one and b's.
		Thread.sleep(1100);
		relapse(a);
		shame = uids(rank("pojieRank"));
		assertTrue(shame.indexOf(a.getUid()) < shame.indexOf(b.getUid()));
		JSONObject again = rank("pojieRank").getJSONObject(shame.indexOf(a.getUid()));
		// A repeated relapse keeps the user's create_time and only moves last_time forward.
		assertEquals(first.getString("create_time"), again.getString("create_time"));
		assertTrue(Long.parseLong(again.getString("last_time")) > Long.parseLong(first.getString("last_time")));
	}

	// ---- my level, points and rules ----

	@Test
	public void myLevelShowsPointsPlaceBandsAndRules() throws Exception {
		UserInfo me = loggedInUser("lv");
		checkIn(me);
		sport(me, "8");
		// 8 is this user's points, as the current points text below confirms; counting only
		// strictly higher scores makes the expected place ahead + 1, so ties at 8 do not push it
		// back.
		int ahead = 0;
		JSONArray all = rank("scoreRank");
		for (int i = 0; i < all.length(); i++) {
			ahead += Long.parseLong(all.getJSONObject(i).getString("score")) > 8 ? 1 : 0;
		}

		Activity level = tapToOpen(mainOn(R.id.rb_main_my), R.id.myself_layout_level, MyExperienceActivity.class);
		final TextView title = (TextView) level.findViewById(R.id.mTextCurrentRanking);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("初心者", title.getText().toString());
		// 42 comes from 50, the next band's start as levelFromPoints shows, minus the 8 points.
		assertEquals("还差42经验即可成为坚持者", ((TextView) level.findViewById(R.id.mTextExperience)).getText().toString());
		assertEquals("当前排名：第" + (ahead + 1) + "名", ((TextView) level.findViewById(R.id.mTextPlace)).getText().toString());
		assertEquals("当前经验：8", ((TextView) level.findViewById(R.id.mTextCurrentExperience)).getText().toString());

		ListView list = (ListView) level.findViewById(R.id.posts_listview);
		// One header row, five level bands and three rule rows, so the bands sit at positions 1 to
		// 5 and the rules start at 6.
		assertEquals(1 + 5 + 3, list.getAdapter().getCount());
		assertEquals("初心者", rowText(list, 1, R.id.item_myranking_title));
		assertEquals("0经验~49经验", rowText(list, 1, R.id.item_myranking_info));
		assertEquals("觉悟者", rowText(list, 5, R.id.item_myranking_title));
		// The top band has no upper bound.
		assertEquals("1000经验~∞经验", rowText(list, 5, R.id.item_myranking_info));
		assertEquals("每日签到", rowText(list, 6, R.id.item_myranking_title));
		assertEquals("+5经验", rowText(list, 6, R.id.item_myranking_info));
	}

	/** The level is the band that holds the points; the next band gives the points still missing. */
	@Test
	public void levelFromPoints() throws Exception {
		UserInfo fresh = loggedInUser("lvp");
		// For a new user with 0 points the reply gives the user's level, cScore 50 as the points
		// still missing and cDiwei as the next band's name; the level matches the one on the
		// logged-in UserInfo.
		JSONObject mine = reply(API + "weibo/index/getpaihang", "uid=" + fresh.getUid()).getJSONObject("data");
		assertEquals("初心者", mine.getString("diwei"));
		assertEquals(fresh.getDiwei(), mine.getString("diwei"));
		assertEquals("0", mine.getString("score"));
		assertEquals("50", mine.getString("cScore"));
		assertEquals("坚持者", mine.getString("cDiwei"));

		// seed user 1 holds 120 points (read only)
		JSONObject seeded = reply(API + "weibo/index/getpaihang", "uid=1").getJSONObject("data");
		assertEquals("坚持者", seeded.getString("diwei"));
		// 120 points lie in the second band, and 80 more reach the third, so that band starts at
		// 200, matching the second band's upper bound of 199 checked below.
		assertEquals("80", seeded.getString("cScore"));
		assertEquals("自律者", seeded.getString("cDiwei"));
		List<String> byScore = uids(rank("scoreRank"));
		// paiming is the 1-based place in the full score ranking.
		assertEquals(String.valueOf(byScore.indexOf("1") + 1), seeded.getString("paiming"));
		JSONArray bands = seeded.getJSONArray("SysScore");
		// The last band's upper bound is empty, which is why the level screen shows it as
		// open-ended.
		assertEquals("", bands.getJSONObject(bands.length() - 1).getString("latt"));
		assertEquals("199", bands.getJSONObject(1).getString("latt"));

		// An unknown uid is answered with ret 1 and an empty string in place of the data object.
		JSONObject unknown = reply(API + "weibo/index/getpaihang", "uid=999999");
		assertEquals(1, unknown.getInt("ret"));
		assertEquals("", unknown.getString("data"));
	}
}
