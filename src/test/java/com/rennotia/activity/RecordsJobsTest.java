/*
 * Drives the record tab end to end under Robolectric: each test logs a user in, opens the main
 * screen on that tab, taps category rows to reach the sports, food and article screens, and checks
 * both the texts shown and what the server then reports. Score checks read the user's stats before
 * and after a completion and compare the difference, so they don't depend on the starting score.
 * The private helpers find fragment views by tag, wait for lists to fill, and find rows by title.
 * The bookmark tests pass the page screen's result back to the list screen themselves before
 * checking the list item.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennotia.JobTestBase;
import com.rennotia.entity.SchoolItemInfo;
import com.rennotia.entity.TransferTypeInfo;
import com.rennotia.entity.UserInfo;

/** The record tab: banners and categories, sports and food tasks, articles with bookmarks, my essays. */
public class RecordsJobsTest extends JobTestBase {

	@Test
	public void recordTabShowsBannersAndCategoriesThatOpenTheirScreens() throws Exception {
		loggedInUser("rec");
		MainActivity main = mainOn(R.id.rb_main_record);
		View tab = view(main, "TransferFragment");
		Gallery gallery = (Gallery) tab.findViewById(R.id.gallery);
		// The wait asks for at least 3 category rows and at least one drawn child; getChildAt(1)
		// below reads the second drawn row, so it relies on the rows being laid out.
		ListView list = loaded((ListView) tab.findViewById(R.id.listview), 3);
		// The banner gallery gets its own wait; the dot strip is expected to hold one dot per
		// banner, 3 for 3.
		waitFor(() -> gallery.getAdapter() != null);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) tab.findViewById(R.id.layout_dot)).getChildCount());
		assertEquals("食补营养", text(list.getChildAt(1), R.id.text_transferlistviewitem_title));
		assertEquals("素食荤食搭配，吃出好身体", text(list.getChildAt(1), R.id.text_transferlistviewitem_info));

		// Row 0 opens the sports screen with flag "sports" and category id 48, row 1 the food
		// screen with flag "food_supplements", and row 2 the article screen with category id 51.
		Intent sports = tapRow(main, list, 0, SportsAndFitnessActivity.class);
		assertEquals("sports", sports.getStringExtra("flag"));
		assertEquals(48, ((TransferTypeInfo) sports.getSerializableExtra("info")).getId());
		assertEquals("food_supplements", tapRow(main, list, 1, FoodNutritionActivity.class).getStringExtra("flag"));
		assertEquals(51, ((TransferTypeInfo) tapRow(main, list, 2, SchoolActivity.class).getSerializableExtra("info")).getId());
	}

	@Test
	public void sportsTaskDoneAddsScoreOnceADay() throws Exception {
		UserInfo user = loggedInUser("sport");
		MainActivity main = mainOn(R.id.rb_main_record);
		Activity sports = openCategory(main, 0, SportsAndFitnessActivity.class);
		ListView tasks = loaded((ListView) sports.findViewById(R.id.frag_reward_list), 4);
		View row = row(tasks, "俯卧撑三组");
		assertEquals("3经验", text(row, R.id.text_sportslistviewitem_experience));
		assertEquals("完成", text(row, R.id.text_sportslistviewitem_complete));
		// Read before the tap, so the check below compares the difference (+3, matching the row's
		// "3经验") rather than an absolute score.
		long before = stats(user.getNickname()).getLong("score");

		tap(row.findViewById(R.id.text_sportslistviewitem_complete));
		waitFor(() -> "完成任务，经验+3".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The row is looked up again by title each time, because the list rebinds its rows after
		// the completion and the earlier view need not be the one shown.
		waitFor(() -> "已完成".equals(text(row(tasks, "俯卧撑三组"), R.id.text_sportslistviewitem_complete)));
		assertEquals(before + 3, stats(user.getNickname()).getLong("score"));

		// the grey button of the row, bound again for the done task, no longer sends a completion
		assertFalse(row(tasks, "俯卧撑三组").findViewById(R.id.text_sportslistviewitem_complete).hasOnClickListeners());

		// a new visit lists it done, counted among those who did it
		Activity again = open(sports.getIntent());
		ListView againTasks = loaded((ListView) again.findViewById(R.id.frag_reward_list), 4);
		assertEquals("已完成", text(row(againTasks, "俯卧撑三组"), R.id.text_sportslistviewitem_complete));
		// An untouched task on the same list still reads "完成", so the done state belongs to one
		// task only.
		assertEquals("完成", text(row(againTasks, "慢跑三十分钟"), R.id.text_sportslistviewitem_complete));
	}

	// without the category info the sports and food screens close at once, with or without a flag
	@Test
	public void sportsAndFoodScreensCloseWithoutTheirCategory() throws Exception {
		loggedInUser("noinfo");
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The four intents cover both screens with and without a flag; none of them carries the
		// "info" extra that the record tab passes.
		for (Intent i : new Intent[] { new Intent(app, SportsAndFitnessActivity.class).putExtra("flag", "sports"),
				new Intent(app, SportsAndFitnessActivity.class), new Intent(app, FoodNutritionActivity.class),
				new Intent(app, FoodNutritionActivity.class).putExtra("flag", "food_supplements") }) {
			// isFinishing right after open shows that the screen called finish during its own
			// setup.
			assertTrue(open(i).isFinishing());
		}
	}

	@Test
	public void foodTasksListVegetarianAndMeatAndOneIsDone() throws Exception {
		UserInfo user = loggedInUser("food");
		MainActivity main = mainOn(R.id.rb_main_record);
		FragmentActivity food = openCategory(main, 1, FoodNutritionActivity.class);
		// The food screen keeps its lists in fragments tagged "vegetarian_food" and "meat"; the
		// vegetarian one is shown first.
		ListView veg = loaded((ListView) view(food, "vegetarian_food").findViewById(R.id.frag_reward_list), 3);
		assertEquals(3, veg.getAdapter().getCount());
		assertNotNull(row(veg, "山药小米粥"));

		// Selecting rb_hot switches to the meat fragment, which is looked up by its tag only after
		// the switch.
		select(food.findViewById(R.id.rb_hot));
		ListView meat = loaded((ListView) view(food, "meat").findViewById(R.id.frag_reward_list), 3);
		assertEquals(3, meat.getAdapter().getCount());
		long before = stats(user.getNickname()).getLong("score");
		// A meat dish gives 2 points, checked by difference as in the sports test.
		tap(row(meat, "清蒸鲈鱼").findViewById(R.id.text_sportslistviewitem_complete));
		waitFor(() -> "完成任务，经验+2".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(before + 2, stats(user.getNickname()).getLong("score"));
	}

	@Test
	public void articlesLatestAndEssenceOpenTheirPage() throws Exception {
		loggedInUser("art");
		MainActivity main = mainOn(R.id.rb_main_record);
		FragmentActivity school = openCategory(main, 2, SchoolActivity.class);
		assertEquals("同学会", text(school.findViewById(R.id.titlebar), R.id.titlebar_textview_middle));
		// The article screen opens on the "new_school" fragment with at least 6 articles; the hits
		// line is "阅读 " followed by the count.
		ListView latest = loaded((ListView) view(school, "new_school").findViewById(R.id.listview_lv), 6);
		assertEquals("整理你的手机", text(latest.getChildAt(0), R.id.text_schooldetails_list_title));
		assertEquals("阅读 45", text(latest.getChildAt(0), R.id.text_schooldetails_list_hits));

		// The second radio button switches to the "hot_school" fragment with the essence articles.
		select(school.findViewById(R.id.activity_school_rb2));
		ListView essence = loaded((ListView) view(school, "hot_school").findViewById(R.id.listview_lv), 3);
		assertEquals(3, essence.getAdapter().getCount());
		assertEquals("用运动代替冲动", text(essence.getChildAt(0), R.id.text_schooldetails_list_title));

		Intent page = tapRow(school, essence, 0, WebViewActivity.class);
		assertEquals(5, page.getIntExtra("essay_id", 0));
		// The default -1 differs from the expected 0, so the check fails when the page is started
		// without a bookmark flag.
		assertEquals(0, page.getIntExtra("essay_collection", -1));
		WebViewActivity web = open(page);
		// The page loads the detail URL built from the article id 5; read fetches that URL, so the
		// test checks that the served HTML holds the title and body text.
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals("http://api.example/index.php?s=/detail/index/index/id/5.html", url);
		String html = new String(read(url), StandardCharsets.UTF_8);
		assertTrue(html.contains("用运动代替冲动") && html.contains("冲动一般只持续几分钟"));
		// With the flag 0 the right title button offers "收藏".
		assertEquals("收藏", text(web.findViewById(R.id.titlebar), R.id.titlebar_textview_right));
	}

	@Test
	public void bookmarkTogglesFromThePageAndMyEssaysListsIt() throws Exception {
		UserInfo user = loggedInUser("book");
		MainActivity main = mainOn(R.id.rb_main_record);
		FragmentActivity school = openCategory(main, 2, SchoolActivity.class);
		ListView latest = loaded((ListView) view(school, "new_school").findViewById(R.id.listview_lv), 6);
		// position searches the adapter's items rather than drawn rows, so the article is found
		// even when it is off screen.
		int pos = position(latest, "早睡早起是自律的开始");
		Intent page = tapRow(school, latest, pos, WebViewActivity.class);
		toggleBookmark(school, page, "已收藏");
		// After the result is handed back, the list item at the same position reads isbook 1, so
		// the list screen updates its item from the page's result.
		assertEquals(1, ((SchoolItemInfo) latest.getAdapter().getItem(pos)).getIsbook());

		select(main.findViewById(R.id.rb_main_my));
		FragmentActivity essays = tapToOpen(main, R.id.myself_layout_essay, MyEssayActivity.class);
		// The essay screen's title matches the label of the "me" entry that opened it.
		assertEquals(text(view(main, "MyselfFragment"), R.id.myself_layout_essay),
				text(essays.findViewById(R.id.titlebar_myessay), R.id.titlebar_textview_middle));
		ListView mine = loaded((ListView) essays.findViewById(R.id.listview_lv), 1);
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("早睡早起是自律的开始", text(mine.getChildAt(0), R.id.text_schooldetails_list_title));

		Intent again = tapRow(essays, mine, 0, WebViewActivity.class);
		// Opened from my essays the page gets flag 1; the default 0 here makes a missing extra
		// fail.
		assertEquals(1, again.getIntExtra("essay_collection", 0));
		toggleBookmark(essays, again, "收藏");
		assertEquals(0, ((SchoolItemInfo) mine.getAdapter().getItem(0)).getIsbook());
		// After the last bookmark is removed, the server's book list for the user answers an empty
		// string.
		assertEquals("", call("http://service.example/index.php?s=/inter/center/bookList", "uid=" + user.getUid()));
	}

	/** Opens the page, taps its bookmark button until it reads the label, leaves it and hands the result back. */
	private static void toggleBookmark(Activity list, Intent page, String label) throws Exception {
		WebViewActivity web = open(page);
		View titlebar = web.findViewById(R.id.titlebar);
		tap(titlebar.findViewById(R.id.titlebar_layout_right));
		// The label is polled because it changes only after the toggle request answers.
		waitFor(() -> label.equals(text(titlebar, R.id.titlebar_textview_right)));
		// Tapping the left title area finishes the page, which the next line asserts.
		tap(titlebar.findViewById(R.id.titlebar_layout_left));
		assertTrue(web.isFinishing());
		// Robolectric does not deliver a finished screen's result by itself, so the code and
		// intent recorded on the page are passed to the list screen's onActivityResult here.
		shadowOf(list).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// Idling the main looper runs what the result handling posted before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps a tab (a radio button checks itself; it has no click listener of its own). */
	private static void select(View tab) {
		tab.performClick();
		// settle lets the fragment switch caused by the check change finish before views are
		// looked up.
		settle();
	}

	private static View view(FragmentActivity a, String tag) {
		// Throws NullPointerException when no fragment has the tag or its view is not created yet,
		// so callers look a fragment up only after its tab is shown.
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Waits until the list shows at least the given number of rows. */
	private static ListView loaded(ListView list, int rows) {
		// The drawn-child condition is needed as well as the adapter count, because row helpers
		// read drawn children and the count can be reached before layout.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows && list.getChildCount() > 0);
		return list;
	}

	/** Clicks the row at pos and returns the screen it started. */
	private static Intent tapRow(Activity from, ListView list, int pos, Class<?> type) {
		clickItem(list, pos);
		return started(from, type);
	}

	/** Opens the screen of the record tab's category row at the position. */
	private static <T extends Activity> T openCategory(MainActivity main, int position, Class<T> type) throws Exception {
		// Positions follow the first test: 0 sports, 1 food, 2 articles.
		return open(tapRow(main, loaded((ListView) view(main, "TransferFragment").findViewById(R.id.listview), 3), position, type));
	}

	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are cast to SchoolItemInfo, so this works only on article lists.
			if (title.equals(((SchoolItemInfo) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		// A missing title fails the test here instead of returning an index that would click some
		// other row.
		throw new AssertionError("no row " + title);
	}

	/** The shown row whose name is the title. */
	private static View row(ListView list, String title) {
		// Only drawn children are searched, so a task scrolled out of view is not found; both the
		// sports and food lists use the same name view id.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(text(list.getChildAt(i), R.id.text_sportslistviewitem_name))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}
}
