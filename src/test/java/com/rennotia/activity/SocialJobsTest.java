/*
 * Exercises the social screens end to end: profiles, following, private chats, replies, bookmarks,
 * own posts and push messages. Tests build server state directly through the app's HTTP endpoints
 * with form-encoded bodies, then open screens, tap and type, and check both the texts shown and
 * what the endpoints answer afterwards. List contents are read through the adapters, building each
 * row view afresh, so checks do not depend on which rows are drawn. Some tests hold the server
 * object's lock to force two answers to arrive after a tab switch, or turn PFApplication.isNetWork
 * off for a single gesture.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.rennotia.Gestures;
import com.rennotia.JobTestBase;
import com.rennotia.entity.UserInfo;
import com.rennotia.util.BIPreferences;

/** Profiles, follows, private messages, the "me" screens and push messages. */
public class SocialJobsTest extends JobTestBase {

	/**
	 * Base of the app endpoints; tests append a path such as "/inter/center/follow".
	 */
	private static final String APP = "http://app.example/index.php?s=";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a form body from alternating names and values; only the values are URL-encoded, so
	 * form("a", "1", "b", "x y") gives "a=1&b=x+y". An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException at the last name.
	 */
	private static String form(String... pairs) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// The '&' goes before every pair except the first.
			s.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		return s.toString();
	}

	/** All texts shown in a list's rows (header rows included), one string a row. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list instead of throwing, so rows can be polled before
		// data arrives.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getView with a null convert view inflates each row anew, so rows that are not drawn
			// are included.
			out.add(texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			// Each text ends with a space, so neighbouring texts "a" and "b" read "a b " rather
			// than running together.
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		// A view that is neither a text view nor a group contributes "".
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** The first list on the screen (the post list screens find theirs by number). */
	private static ListView listIn(Activity a) {
		// Breadth-first search from the decor view: the shallowest list wins, and at equal depth
		// the one reached through earlier children.
		List<View> todo = new ArrayList<View>();
		todo.add(a.getWindow().getDecorView());
		while (!todo.isEmpty()) {
			View v = todo.remove(0);
			if (v instanceof ListView) {
				return (ListView) v;
			}
			// The type test comes first in the condition, so views that are not groups add
			// nothing.
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				todo.add(((ViewGroup) v).getChildAt(i));
			}
		}
		throw new AssertionError("no list on " + a);
	}

	private static void tapRow(ListView list, int position) {
		// A freshly built row view is used, so rows that are not laid out can be clicked too;
		// performItemClick returns true only when an item click listener is set, so the assert
		// fails on a list without one.
		View row = list.getAdapter().getView(position, null, list);
		assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(Activity a, int id) {
		// Only the view's own visibility is checked; a visible view under a hidden parent still
		// counts, and an id missing from the screen throws NullPointerException.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private Intent profileOf(String uid) {
		return new Intent(app, PersonalCenterActivity.class).putExtra("uid", uid);
	}

	@Test
	public void profileShowsTheUserAndTheirPosts() throws Exception {
		loggedInUser("viewer");
		String author = registeredUser("author").getUid();
		String fan = registeredUser("fan").getUid();
		// The fan follows the author through the server so the profile's fans count reaches "1".
		call(APP + "/inter/center/follow", form("who_follow", fan, "follow_who", author));
		String postId = newPost(author, "", "第一百天");

		PersonalCenterActivity profile = open(profileOf(author));
		ListView list = (ListView) profile.findViewById(R.id.normal_listview);
		// Adapter index 1 holds the post, so the wait needs more than one entry as well as the
		// fans count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && text(profile, R.id.text_fans).equals("1"));
		assertTrue(text(profile, R.id.text_nickname).startsWith("author"));
		assertEquals("初心者", text(profile, R.id.text_level));
		assertEquals("+关注", text(profile, R.id.text_attention));
		assertEquals("0天", text(profile, R.id.text_sign));
		assertTrue(rows(list).get(1).contains("第一百天"));

		tapRow(list, 1);
		Intent detail = started(profile, HallDetailActivity.class);
		// Tapping the post row passes the post id as the "id" extra.
		assertEquals(postId, detail.getStringExtra("id"));
	}

	@Test
	public void followAndUnfollowChangeTheFansCount() throws Exception {
		UserInfo me = loggedInUser("follower");
		String star = registeredUser("star").getUid();
		PersonalCenterActivity profile = open(profileOf(star));
		waitFor(() -> text(profile, R.id.text_fans).equals("0"));

		tap(profile.findViewById(R.id.text_attention));
		waitFor(() -> text(profile, R.id.text_attention).equals("已关注"));
		assertEquals("1", text(profile, R.id.text_fans));
		// The fans list of the followed user has the follower first under "pagedatas".
		JSONArray fans = new JSONObject(call(APP + "/inter/center/fansList", form("uid", star))).getJSONArray("pagedatas");
		assertEquals(me.getUid(), fans.getJSONObject(0).getString("uid"));

		// a second profile screen, opened while following; it goes stale when the first one unfollows
		PersonalCenterActivity stale = open(profileOf(star));
		waitFor(() -> text(stale, R.id.text_fans).equals("1"));
		assertEquals("已关注", text(stale, R.id.text_attention));

		tap(profile.findViewById(R.id.text_attention));
		waitFor(() -> text(profile, R.id.text_attention).equals("+关注"));
		assertEquals("0", text(profile, R.id.text_fans));
		// With no fans left the endpoint answers an empty string rather than a JSON list.
		assertEquals("", call(APP + "/inter/center/fansList", form("uid", star)));

		tap(stale.findViewById(R.id.text_attention)); // it still shows 已关注: a second unfollow is refused
		waitFor(() -> "还没有关注".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("已关注", text(stale, R.id.text_attention));
		// The refused unfollow leaves the stale screen's count and label unchanged.
		assertEquals("1", text(stale, R.id.text_fans));
	}

	@Test
	public void privateChatFromAProfile() throws Exception {
		UserInfo me = loggedInUser("writer");
		String friend = registeredUser("friend").getUid();
		PersonalCenterActivity profile = open(profileOf(friend));
		waitFor(() -> text(profile, R.id.text_nickname).startsWith("friend"));
		tap(profile.findViewById(R.id.text_private_letter));
		Intent chatIntent = started(profile, LeaveMessageActivity.class);
		assertEquals(friend, chatIntent.getStringExtra("toUid"));

		LeaveMessageActivity chat = open(chatIntent);
		settle();
		ListView list = (ListView) chat.findViewById(R.id.pf_public_listview_id);

		tap(chat.findViewById(R.id.al_text_send)); // nothing typed
		// With nothing typed, nothing is sent and only the toast appears.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		type(chat, R.id.al_edittext_content, "今天也要坚持");
		tap(chat.findViewById(R.id.al_text_send));
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(rows(list).get(0).contains("今天也要坚持"));
		// The input box is cleared after a successful send.
		assertEquals("", text(chat, R.id.al_edittext_content));

		// the friend answers; reopening the chat from the friend's private letters shows both, in order
		JSONObject talk = new JSONObject(call(APP + "/inter/center/session", form("uid", friend)))
				.getJSONArray("pagedatas").getJSONObject(0);
		assertEquals(me.getUid(), talk.getString("uid"));
		assertEquals("今天也要坚持", talk.getString("content"));
		// The answer is posted into the same talk id, so it belongs to the open conversation.
		call(APP + "/inter/center/postMessage", form("uid", friend, "talk_id", talk.getString("talk_id"), "content", "一起加油"));
		// Calling the refresh handler directly with null stands for the pull gesture.
		chat.onHeaderRefresh(null); // pulled down: the latest messages again, the answer last
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).get(1).contains("一起加油"));

		LeaveMessageActivity again = open(chatIntent);
		ListView againList = (ListView) again.findViewById(R.id.pf_public_listview_id);
		waitFor(() -> againList.getAdapter() != null && againList.getAdapter().getCount() == 2);
		assertTrue(rows(againList).get(0).contains("今天也要坚持"));
		assertTrue(rows(againList).get(1).contains("一起加油"));
	}

	@Test
	public void myPrivateLettersOpenAndDeleteAConversation() throws Exception {
		UserInfo me = loggedInUser("reader");
		String sender = registeredUser("sender").getUid();
		// createTalk opens a conversation from the sender to the user and returns its id, used for
		// the message below.
		String talk = new JSONObject(call(APP + "/inter/center/createTalk", form("uid", sender, "to_uid", me.getUid())))
				.getString("talk_id");
		call(APP + "/inter/center/postMessage", form("uid", sender, "talk_id", talk, "content", "最近怎么样"));

		MainActivity main = mainOn(R.id.rb_main_my);
		MyPrivateLetterActivity letters = tapToOpen(main, R.id.myself_layout_letter, MyPrivateLetterActivity.class);
		ListView list = (ListView) letters.findViewById(R.id.mListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(rows(list).get(0).contains("sender"));
		assertTrue(rows(list).get(0).contains("最近怎么样"));

		tapRow(list, 0);
		Intent chat = started(letters, LeaveMessageActivity.class);
		assertEquals(talk, chat.getStringExtra("talk_id"));
		assertTrue(chat.getStringExtra("nickname").startsWith("sender"));

		// swipe the row left and tap its delete button
		View row = list.getChildAt(0);
		// The gesture runs at the row's vertical middle, starting 10 pixels in from the list's
		// right edge.
		float y = (row.getTop() + row.getBottom()) / 2f;
		float right = list.getWidth() - 10;
		// The first swipe moves left by half the list width to reveal the delete button; the
		// second starts and ends at the same point, a tap on that button.
		Gestures.swipe(list, right, right - list.getWidth() / 2f, y);
		Gestures.swipe(list, right, right, y);
		waitFor(() -> shown(letters, R.id.mTextNoData));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		// with no talks left, a new visit shows the note
		MyPrivateLetterActivity again = open(letters.getIntent());
		waitFor(() -> shown(again, R.id.mTextNoData));
	}

	@Test
	public void followersAndFollowingLists() throws Exception {
		UserInfo me = loggedInUser("middle");
		String fan = registeredUser("myfan").getUid();
		String idol = registeredUser("idol").getUid();
		// The fan follows the user, so the screen's first tab (fans) shows one row.
		call(APP + "/inter/center/follow", form("who_follow", fan, "follow_who", me.getUid()));

		MainActivity main = mainOn(R.id.rb_main_my);
		AttentionAndFansActivity screen = tapToOpen(main, R.id.myself_layout_attention, AttentionAndFansActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.pull_to_refresh_shop_goods_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(rows(list).get(0).contains("myfan"));

		screen.findViewById(R.id.radio_att).performClick();
		// The following tab shows its no-data note while the user follows nobody.
		waitFor(() -> shown(screen, R.id.layout_text_nodata)); // nobody followed yet
		call(APP + "/inter/center/follow", form("who_follow", me.getUid(), "follow_who", idol));
		// Switching away and back makes the following tab load again, now with the idol followed
		// through the server.
		screen.findViewById(R.id.radio_fans).performClick();
		screen.findViewById(R.id.radio_att).performClick();
		waitFor(() -> list.getAdapter() != null && rows(list).size() == 1 && rows(list).get(0).contains("idol"));
		tapRow(list, 0);
		assertEquals(idol, started(screen, PersonalCenterActivity.class).getStringExtra("uid"));

		// the tab switched before the first answer came (the server held): each answer goes to its own tab
		AttentionAndFansActivity quick;
		// Opening the screen (which asks for its first tab) and switching to the following tab
		// both happen while this thread holds the server object's lock, so both answers arrive
		// after the switch.
		synchronized (server()) {
			quick = open(screen.getIntent());
			quick.findViewById(R.id.radio_att).performClick();
		}
		ListView quickList = (ListView) quick.findViewById(R.id.pull_to_refresh_shop_goods_list);
		waitFor(() -> rows(quickList).toString().contains("idol"));
		// settle lets the late fans answer arrive as well; the size check then shows it was not
		// added to the following list.
		settle();
		assertEquals(1, rows(quickList).size());
		quick.findViewById(R.id.radio_fans).performClick();
		// Switching back shows the fans answer that arrived earlier, kept for its own tab.
		assertEquals(1, rows(quickList).size());
		assertTrue(rows(quickList).get(0).contains("myfan"));
	}

	@Test
	public void repliesToMeAndAnsweringThem() throws Exception {
		UserInfo me = loggedInUser("poster");
		String other = registeredUser("replier").getUid();
		String postId = newPost(me.getUid(), "", "求助帖");
		// The other user replies to the post through the forum endpoint, which puts one row on the
		// user's replies screen.
		call("http://forum.example/index.php?s=/forum/index/doreply", form("uid", other, "post_id", postId, "content", "加油，别放弃"));

		MainActivity main = mainOn(R.id.rb_main_my);
		MyReplyActivity replies = tapToOpen(main, R.id.myself_layout_reply, MyReplyActivity.class);
		ListView list = (ListView) replies.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		String row = rows(list).get(0);
		assertTrue(row, row.contains("replier") && row.contains("加油，别放弃") && row.contains("回复了你的帖子：求助帖"));

		// A fresh row view is used, and tapping its reply area opens the reply box on the screen.
		View rowView = list.getAdapter().getView(0, null, list);
		tap(rowView.findViewById(R.id.item_my_reply_view));
		assertTrue(shown(replies, R.id.layout_reply));
		tap(replies.findViewById(R.id.text_reply_send)); // nothing typed
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

		type(replies, R.id.edit_reply_content, "谢谢你");
		tap(replies.findViewById(R.id.text_reply_send));
		waitFor(() -> text(replies, R.id.edit_reply_content).isEmpty());
		assertFalse(shown(replies, R.id.layout_reply));
		// the answer reaches the replier as a reply to their floor
		JSONObject hui = new JSONArray(call("http://api.example/index.php?s=/forum/index/getHui", form("uid", other)))
				.getJSONObject(0);
		assertEquals("lzl", hui.getString("type"));
		assertEquals("谢谢你", hui.getString("content"));
		assertEquals(me.getUid(), hui.getString("uid"));
		assertEquals(postId, hui.getString("post_id"));

		// a new reply shows when the user comes back to the screen
		call("http://forum.example/index.php?s=/forum/index/doreply", form("uid", other, "post_id", postId, "content", "再坚持一天"));
		// onResume is called directly to stand for coming back to the screen, which loads the
		// replies again.
		replies.onResume();
		waitFor(() -> list.getAdapter().getCount() == 2);

		// pulled down with no network: the header closes again after the notice
		View pull = replies.findViewById(R.id.pullToRefreshView);
		// The flag is off only for the drag and is set back right after, so later code sees the
		// network as available again.
		PFApplication.isNetWork = false;
		Gestures.drag(pull, 10, 1, pull.getHeight() - 1); // from the top of the pull view to its bottom
		PFApplication.isNetWork = true;
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// A scroll of 0 means the pulled header has closed again.
		assertEquals(0, pull.getScrollY());
	}

	@Test
	public void myBookmarksAndMyPosts() throws Exception {
		UserInfo me = loggedInUser("collector");
		String other = registeredUser("writer").getUid();
		String theirs = newPost(other, "", "好文章");
		newPost(me.getUid(), "", "我的心得");
		call("http://forum.example/index.php?s=/forum/index/doBookmark", form("uid", me.getUid(), "post_id", theirs));

		MainActivity main = mainOn(R.id.rb_main_my);
		tap(main.findViewById(R.id.myself_layout_collect));
		// Built through a controller rather than opened, so the screen can be paused, stopped and
		// destroyed later to return to the "me" tab.
		ActivityController<MyCollectActivity> collectScreen = Robolectric
				.buildActivity(MyCollectActivity.class, started(main, MyCollectActivity.class)).setup();
		MyCollectActivity collect = collectScreen.get();
		ListView list = listIn(collect);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The bookmarked post sits at adapter index 1 with its author's name.
		assertTrue(rows(list).get(1).contains("好文章"));
		assertTrue(rows(list).get(1).contains("writer"));
		// the bookmarked post, opened and left as it was, stays in the list
		tapRow(list, 1);
		Intent opened = started(collect, HallDetailActivity.class);
		HallDetailActivity detail = open(opened);
		// A header on the detail list shows the post has loaded before the screen is finished.
		waitFor(() -> ((ListView) detail.findViewById(R.id.list_view)).getHeaderViewsCount() > 0);
		detail.finish();
		// The detail screen's result is handed back by hand, as in toggleBookmark of the records
		// tests.
		shadowOf(collect).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(2, list.getAdapter().getCount());
		collectScreen.pause().stop().destroy(); // back to the "me" tab

		MyPostsActivity mine = tapToOpen(main, R.id.myself_layout_posts, MyPostsActivity.class);
		ListView posts = listIn(mine);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
		assertTrue(rows(posts).get(1).contains("我的心得"));
	}

	@Test
	public void pushMessagesRaiseTheMarksAndTheirNotificationsOpenTheScreens() throws Exception {
		loggedInUser("pushed");
		MainActivity main = mainOn(R.id.rb_main_my);
		assertFalse(shown(main, R.id.main_ivHasNewInfo));
		// Each pair is a push type and the preference name that counts it, used both as the file
		// name and as the key.
		String[][] cases = { { "private_letter", "private_letter_count" }, { "attention", "attention" },
				{ "reply", "unread_new_info" } };
		// marks, screens and cases line up by index: letters, attention, replies.
		int[] marks = { R.id.myself_mark_letter, R.id.myself_mark_attention, R.id.myself_mark_reply };
		Class<?>[] screens = { MyPrivateLetterActivity.class, AttentionAndFansActivity.class, MyReplyActivity.class };
		for (int i = 0; i < cases.length; i++) {
			String type = cases[i][0];
			// what the push service hands the app: a pass-through message, then a tap on its notification
			app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
					.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE,
							"{\"title\":\"新消息\",\"description\":\"\",\"custom_content\":{\"type\":\"" + type + "\"}}"));
			shadowOf(Looper.getMainLooper()).idle();
			// One pass-through message raises its counter to 1 and shows both the badge and the
			// type's mark.
			assertEquals(type, 1, new BIPreferences(app, cases[i][1]).getData_int(cases[i][1]));
			assertTrue(type, shown(main, R.id.main_ivHasNewInfo));
			assertTrue(type, shown(main, marks[i]));

			// Clearing first makes getNextStartedActivity return the screen the notification tap
			// opens, not one started earlier.
			shadowOf(app).clearNextStartedActivities(); // drop the screens started so far
			app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
					.putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, "新消息")
					.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"" + type + "\"}"));
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());

			// leaving the screen clears its counter and its mark, and the badge once nothing is unread
			ActivityController<? extends Activity> screen = Robolectric
					.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
			settle();
			screen.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(type, 0, new BIPreferences(app, cases[i][1]).getData_int(cases[i][1]));
			assertFalse(type, shown(main, marks[i]));
			// Each pass ends with the badge hidden, so the next type starts from the same state
			// that the check before the loop confirmed.
			assertFalse(type, shown(main, R.id.main_ivHasNewInfo));
		}
	}
}
