/*
 * Exercises the communication tab's forum screens under Robolectric against the forum endpoints
 * built from FORUM. Each test checks what the screens show and, read back through the detail
 * endpoint, what the server stored. Most tests create their own post with newPost and a
 * nanoTime-based title, so they need no shared data beyond a few fixed posts and boards. Because
 * loads are asynchronous, each assertion on fetched data waits behind waitFor or settle. The
 * helpers at the bottom skip a list's header rows and find the right tab fragment or popup.
 */
package com.rennotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennotia.JobTestBase;
import com.rennotia.entity.CommunicationInfo;
import com.rennotia.entity.PostsInfo;
import com.rennotia.entity.PostsReviewInfo;
import com.rennotia.entity.UserInfo;
import com.rennotia.adapter.CollectListViewAdapter;
import com.rennotia.adapter.HallDetailAdapter;
import com.rennotia.view.BIBaseTitlebar;
import com.rennotia.util.BIJsonResolve;

/** Communication tab: boards, posts, likes, comments, floor replies, bookmarks, reports, writing. */
public class ForumJobsTest extends JobTestBase {

	/**
	 * Base of the forum endpoints. Each call appends an action name such as detail, doreply or
	 * addSupport, with form parameters in the second argument.
	 */
	private static final String FORUM = "http://forum.example/index.php?s=/forum/index/";

	@Test
	public void boardsThenABoardsPostsWithThePinnedPost() throws Exception {
		loggedInUser("fboard");
		MainActivity main = mainOn(R.id.rb_main_communication);
		final GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Boards load asynchronously, so the grid is read only once its adapter has items.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

		int board = -1;
		boolean hall = false;
		boolean relapse = false;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CommunicationInfo info = (CommunicationInfo) grid.getAdapter().getItem(i);
			// The hall is the board whose id is null or empty. The loop also requires board 7 to
			// be present and records the position of board 1, which is opened next.
			hall |= (info.id == null || info.id.isEmpty()) && "大厅".equals(info.title);
			relapse |= "7".equals(info.id) && "失败总结".equals(info.title);
			if ("1".equals(info.id)) {
				board = i;
			}
		}
		assertTrue(hall);
		assertTrue(relapse);
		// The cell is built straight from the adapter, so it exists even if the grid has not laid
		// out that position.
		View cell = grid.getAdapter().getView(board, null, grid);
		assertEquals("戒色交流", ((TextView) cell.findViewById(R.id.item_communication_project)).getText().toString());
		grid.performItemClick(cell, board, board);
		Intent listIntent = started(main, PostsListActivity.class);
		// The list screen receives the board id as a string extra named id.
		assertEquals("1", listIntent.getStringExtra("id"));

		PostsListActivity list = open(listIntent);
		ListView rows = postsList(list);
		List<String> titles = titles(rows);
		assertTrue(titles.contains("晚上容易冲动怎么办"));
		assertTrue(titles.contains("坚持第三十天，分享几点心得"));
		// The pinned post is kept out of the normal rows and shown once in the header layout
		// instead.
		assertFalse(titles.contains("【置顶】版规：发帖前请先阅读"));
		LinearLayout pinned = (LinearLayout) list.findViewById(R.id.posts_header_layout);
		assertEquals(1, pinned.getChildCount());
		View top = pinned.getChildAt(0);
		assertEquals("【置顶】版规：发帖前请先阅读", ((TextView) top.findViewById(R.id.posts_top_title)).getText().toString());
		tap(top.findViewById(R.id.posts_top_layout));
		// Tapping the pinned header opens the detail screen for its post, id 1.
		assertEquals("1", started(list, HallDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void hallShowsAllPostsNewestFirstAndHotByComments() throws Exception {
		UserInfo me = loggedInUser("fhall");
		// hot gets three replies from user 2, and fresh is created after it. fresh should
		// therefore head the newest tab, and hot should show reply_count 3 on the hot tab.
		String hot = newPost(me.getUid(), "", "大厅热帖" + System.nanoTime());
		for (int i = 0; i < 3; i++) {
			call(FORUM + "doreply", "uid=2&post_id=" + hot + "&content=顶" + i);
		}
		String fresh = newPost(me.getUid(), "", "大厅新帖" + System.nanoTime());

		MainActivity main = mainOn(R.id.rb_main_communication);
		final GridView grid = (GridView) main.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int hall = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String id = ((CommunicationInfo) grid.getAdapter().getItem(i)).id;
			// The hall is found by its empty id, as in the board test; the last match wins.
			if (id == null || id.isEmpty()) {
				hall = i;
			}
		}
		grid.performItemClick(grid.getAdapter().getView(hall, null, grid), hall, hall);
		HallActivity hallScreen = open(started(main, HallActivity.class));

		// all_posts is the tag of the newest tab's fragment. create_time must never increase down
		// that list.
		List<PostsInfo> all = posts(tabList(hallScreen, "all_posts"));
		assertEquals(fresh, all.get(0).getId());
		for (int i = 1; i < all.size(); i++) {
			assertTrue(all.get(i - 1).getCreate_time() >= all.get(i).getCreate_time());
		}

		hallScreen.findViewById(R.id.rb_hot).performClick();
		settle();
		List<PostsInfo> hottest = posts(tabList(hallScreen, "hot"));
		int at = -1;
		for (int i = 0; i < hottest.size(); i++) {
			if (i > 0) {
				// Hot order is by reply_count, which the server sends as a string, parsed here and
				// checked to be non-increasing.
				assertTrue(Integer.parseInt(hottest.get(i - 1).getReply_count()) >= Integer.parseInt(hottest.get(i).getReply_count()));
			}
			if (hottest.get(i).getId().equals(hot)) {
				at = i;
			}
		}
		assertEquals("3", hottest.get(at).getReply_count());

		// back on the new tab, a pull fetches its own list, not the hot one
		hallScreen.findViewById(R.id.rb_news).performClick();
		((PostsListFragment) hallScreen.getSupportFragmentManager().findFragmentByTag("all_posts")).onHeaderRefresh(null);
		// onHeaderRefresh stands in for the pull gesture. After it runs, the newest list must
		// still start with fresh.
		settle();
		assertEquals(fresh, posts(tabList(hallScreen, "all_posts")).get(0).getId());

		// a post written from the hall shows first on return, in the one list on screen
		tap(hallScreen.findViewById(R.id.base_titlebar).findViewById(R.id.titlebar_layout_right));
		Intent writeIntent = started(hallScreen, WritePostsActivity.class);
		WritePostsActivity write = open(writeIntent);
		String title = "大厅发帖" + System.nanoTime();
		type(write, R.id.write_post_title, title);
		type(write, R.id.write_post_content, "<p>" + title + "</p>");
		tap(write.findViewById(R.id.titlebar_write_post).findViewById(R.id.titlebar_layout_right));
		// The write screen finishes only after the server accepts the post. Its result is then
		// handed back to the hall with receiveResult.
		waitFor(write::isFinishing);
		shadowOf(hallScreen).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		settle();
		// frame_layout must still hold one child, which shows the hall did not stack a second list
		// on return.
		assertEquals(1, ((android.view.ViewGroup) hallScreen.findViewById(R.id.frame_layout)).getChildCount());
		assertEquals(title, posts(tabList(hallScreen, "all_posts")).get(0).getTitle());
	}

	@Test
	public void openAPostWithAuthorTextImagesLikesAndComments() throws Exception {
		loggedInUser("fopen");
		// Post 2 is a fixed post with two images, one like and two comments, as the checks below
		// expect.
		HallDetailActivity detail = openDetail("2");
		assertEquals("清明", text(detail, R.id.text_hall_name));
		assertEquals("坚持第三十天，分享几点心得", text(detail, R.id.text_hall_title));
		assertTrue(text(detail, R.id.text_hall_content).contains("早睡早起"));
		assertEquals("1", text(detail, R.id.text_like_count));
		assertEquals("2", text(detail, R.id.text_review_count));

		ListView list = (ListView) detail.findViewById(R.id.list_view);
		// The list wraps its adapter for the header, so the comment adapter is unwrapped to count
		// comments without the header row.
		HallDetailAdapter comments = (HallDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, comments.getCount());
		View first = comments.getView(0, null, list);
		assertEquals("守心", ((TextView) first.findViewById(R.id.item_hall_detail_name)).getText().toString());
		assertEquals("很受用，感谢分享！", ((TextView) first.findViewById(R.id.item_hall_detail_review)).getText().toString());
		// The reply count shown on a comment row is the number of floor replies under it: 1 for
		// this comment.
		assertEquals("1", ((TextView) first.findViewById(R.id.item_hall_detail_image_review)).getText().toString());

		// comments handed over again, as a second load of the post does, still show
		PostsInfo again = new BIJsonResolve().resolveSingle(call(FORUM + "detail", "id=2&uid=1"), PostsInfo.class);
		// The same comments are handed to updataItem a second time. The count stays 2, neither
		// doubling nor emptying.
		comments.updataItem(again.getPinglun());
		assertEquals(2, comments.getCount());
		assertEquals("一起加油。", ((TextView) comments.getView(1, null, list).findViewById(R.id.item_hall_detail_review)).getText().toString());

		LinearLayout images = (LinearLayout) detail.findViewById(R.id.layout_hall_image);
		assertEquals(2, images.getChildCount());
		tap(images.getChildAt(1));
		Intent photos = started(detail, ViewPhotosActivity.class);
		// Tapping the second image passes index 1, so the viewer opens on that page of the pager.
		assertEquals(1, photos.getIntExtra("index", -1));
		ViewPhotosActivity viewer = open(photos);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_photos_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		PostsInfo shown = (PostsInfo) photos.getSerializableExtra("info");
		// The viewer receives the whole post in the info extra. The second image's path is fetched
		// and its first byte is 0x89, the PNG signature.
		byte[] png = read("http://forum.example" + shown.getImages().get(1).getPath());
		assertEquals(0x89, png[0] & 0xff);
		assertEquals(240, shown.getImages().get(1).getWidth());
	}

	@Test
	public void likeAPost() throws Exception {
		UserInfo me = loggedInUser("flike");
		String post = newPost("2", "1", "求赞" + System.nanoTime());
		HallDetailActivity detail = openDetail(post);
		assertEquals("0", text(detail, R.id.text_like_count));
		tap(detail.findViewById(R.id.text_hall_like));
		// The like count changes only after the server replies, so the test waits for it before
		// checking the toast.
		waitFor(() -> "1".equals(text(detail, R.id.text_like_count)));
		assertEquals(detail.getString(R.string.point_praise_success), ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) detail.findViewById(R.id.text_hall_like)).getText().toString());
		// On the server, support counts the likes and isSupport is 1 for the user who liked.
		JSONObject stored = new JSONObject(call(FORUM + "detail", "id=" + post + "&uid=" + me.getUid()));
		assertEquals(1, stored.getInt("support"));
		assertEquals(1, stored.getInt("isSupport"));
	}

	@Test
	public void commentOnAPost() throws Exception {
		UserInfo me = loggedInUser("fcomment");
		String post = newPost("2", "1", "求评论" + System.nanoTime());
		HallDetailActivity detail = openDetail(post);
		View box = detail.findViewById(R.id.layout_review);
		tap(detail.findViewById(R.id.text_hall_review));
		// Tapping the review text opens the input box, and it is hidden again once the comment is
		// sent.
		assertEquals(View.VISIBLE, box.getVisibility());
		type(detail, R.id.edit_textContent, "说得好，一起坚持");
		tap(detail.findViewById(R.id.text_publication));
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		// The wait is for exactly one comment row after the header, which shows the new comment
		// was added once.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		assertEquals("1", text(detail, R.id.text_review_count));
		assertEquals(View.GONE, box.getVisibility());
		PostsReviewInfo shown = (PostsReviewInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("说得好，一起坚持", shown.getContent());

		// The comment is read back as user 2, which shows it is stored for other readers with the
		// commenter's uid.
		JSONArray stored = new JSONObject(call(FORUM + "detail", "id=" + post + "&uid=2")).getJSONArray("pinglun");
		assertEquals(1, stored.length());
		assertEquals(me.getUid(), stored.getJSONObject(0).getString("uid"));
		assertEquals("说得好，一起坚持", stored.getJSONObject(0).getString("content"));
	}

	@Test
	public void replyInsideACommentShowsUnderIt() throws Exception {
		UserInfo me = loggedInUser("flzl");
		String post = newPost("1", "1", "楼中楼" + System.nanoTime());
		// User 2's comment is the first one and the target of the floor replies.
		call(FORUM + "doreply", "uid=2&post_id=" + post + "&content=第一条评论");
		HallDetailActivity detail = openDetail(post);
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent floor = started(detail, HallReviewDetailsActivity.class);
		// The first comment's position includes the header rows, and that full position is what
		// gets passed on.
		assertEquals(row, floor.getIntExtra("position", -1));

		HallReviewDetailsActivity thread = open(floor);
		assertEquals("第一条评论", text(thread, R.id.mTextReview));
		tap(thread.findViewById(R.id.mImageReview));
		type(thread, R.id.mEditText, "谢谢鼓励");
		tap(thread.findViewById(R.id.mTextSend));
		ListView replies = (ListView) thread.findViewById(R.id.mListView);
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == replies.getHeaderViewsCount() + 1);
		View shown = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
		assertTrue(((TextView) shown.findViewById(R.id.item_review_content)).getText().toString().contains("谢谢鼓励"));
		// The input is cleared after a successful send.
		assertEquals("", text(thread, R.id.mEditText));

		// a tap on that reply answers it: the new reply names it by its id
		int mine = replies.getHeaderViewsCount();
		replies.performItemClick(replies.getAdapter().getView(mine, null, replies), mine, mine);
		type(thread, R.id.mEditText, "再说一句");
		tap(thread.findViewById(R.id.mTextSend));
		waitFor(() -> replies.getAdapter().getCount() == replies.getHeaderViewsCount() + 2);

		// ping holds the floor replies under the first comment. The first reply targets the
		// comment's author, user 2, with to_reply_id 0. The second targets this user and names the
		// first reply's id.
		JSONArray pings = new JSONObject(call(FORUM + "detail", "id=" + post + "&uid=1")).getJSONArray("pinglun")
				.getJSONObject(0).getJSONArray("ping");
		JSONObject ping = pings.getJSONObject(0);
		assertEquals(me.getUid(), ping.getString("uid"));
		assertEquals("2", ping.getString("to_uid"));
		assertEquals("清明", ping.getString("to_name"));
		assertEquals("0", ping.getString("to_reply_id"));
		assertEquals(me.getUid(), pings.getJSONObject(1).getString("to_uid"));
		assertEquals(ping.getString("id"), pings.getJSONObject(1).getString("to_reply_id"));
		HallDetailActivity reopened = openDetail(post);
		ListView again = (ListView) reopened.findViewById(R.id.list_view);
		View comment = again.getAdapter().getView(again.getHeaderViewsCount(), null, again);
		// Reopening the post shows the comment's floor reply count as 2.
		assertEquals("2", ((TextView) comment.findViewById(R.id.item_hall_detail_image_review)).getText().toString());
	}

	@Test
	public void bookmarkThenUnbookmarkAPost() throws Exception {
		UserInfo me = loggedInUser("fmark");
		String post = newPost("2", "1", "收藏我" + System.nanoTime());
		HallDetailActivity detail = openDetail(post);
		View more = detail.findViewById(R.id.titlebar).findViewById(R.id.titlebar_layout_right);
		tap(more);
		tap(latestPopup().findViewById(R.id.text_collection));
		// The bookmark is confirmed on the server through isBookmark for this user, not through
		// the UI.
		waitFor(() -> new JSONObject(call(FORUM + "detail", "id=" + post + "&uid=" + me.getUid())).getInt("isBookmark") == 1);
		settle();

		tap(more); // one tap opens the menu again
		// After a single tap the popup is showing again, so the menu does not need a second tap to
		// reopen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		tap(latestPopup().findViewById(R.id.text_collection));
		waitFor(() -> new JSONObject(call(FORUM + "detail", "id=" + post + "&uid=" + me.getUid())).getInt("isBookmark") == 0);
		settle();
		detail.finish();
		// Finishing sets a result that carries the post in the info extra.
		PostsInfo back = (PostsInfo) shadowOf(detail).getResultIntent().getSerializableExtra("info");
		assertEquals(post, back.getId());
	}

	@Test
	public void reportAPost() throws Exception {
		loggedInUser("freport");
		String post = newPost("2", "1", "被举报" + System.nanoTime());
		HallDetailActivity detail = openDetail(post);
		tap(detail.findViewById(R.id.titlebar).findViewById(R.id.titlebar_layout_right));
		tap(latestPopup().findViewById(R.id.text_report));
		Intent intent = started(detail, WritePostsActivity.class);
		// Report opens the write screen with flag "2", in which the content images row is hidden.
		assertEquals("2", intent.getStringExtra("flag"));
		WritePostsActivity report = open(intent);
		assertEquals(View.GONE, report.findViewById(R.id.write_post_content_ll).getVisibility());
		type(report, R.id.write_post_title, "广告");
		type(report, R.id.write_post_content, "这是广告帖");
		tap(report.findViewById(R.id.titlebar_write_post).findViewById(R.id.titlebar_layout_right));
		waitFor(report::isFinishing);
		// the screen closes only when the server took the report

		// a post whose detail did not come: its report item opens nothing
		HallDetailActivity missing = open(new Intent(RuntimeEnvironment.getApplication(), HallDetailActivity.class)
				.putExtra("id", "999999"));
		settle();
		tap(missing.findViewById(R.id.titlebar).findViewById(R.id.titlebar_layout_right));
		tap(latestPopup().findViewById(R.id.text_report));
		assertNull(started(missing, WritePostsActivity.class));
		// the write screen opened with no flag writes a post under the given title
		WritePostsActivity plain = open(new Intent(RuntimeEnvironment.getApplication(), WritePostsActivity.class)
				.putExtra("id", "1").putExtra("title", "大厅"));
		// With no flag, the title bar shows the title extra.
		assertEquals("大厅", ((BIBaseTitlebar) plain.findViewById(R.id.titlebar_write_post)).getMiddleText().getText().toString());
	}

	// rows bound again for another post show only that post's content and board; an empty reply's avatar opens nothing
	@Test
	public void rowsBoundAgainShowOnlyTheirOwnPost() throws Exception {
		loggedInUser("frows");
		HallDetailActivity screen = openDetail(newPost("1", "1", "行" + System.nanoTime()));
		List<PostsInfo> posts = new ArrayList<PostsInfo>();
		posts.add(new BIJsonResolve().resolveSingle("{\"id\":\"1\",\"title\":\"甲\",\"content\":\"有内容\",\"forum_title\":\"大厅\"}", PostsInfo.class));
		posts.add(new BIJsonResolve().resolveSingle("{\"id\":\"2\",\"title\":\"乙\",\"content\":\"\"}", PostsInfo.class));
		CollectListViewAdapter adapter = new CollectListViewAdapter(screen, posts);
		// The view for row 0 is recycled for row 1. Row 1 has empty content and no forum_title, so
		// both texts must be cleared rather than keep row 0's.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.item_collect_content)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.item_collect_from)).getText().toString());

		List<PostsReviewInfo> replies = new ArrayList<PostsReviewInfo>();
		replies.add(null);
		// A null reply still binds a row, and tapping its avatar starts no personal center screen.
		View reply = new HallDetailAdapter(screen, replies).getView(0, null, null);
		tap(reply.findViewById(R.id.item_hall_detail_image));
		assertNull(started(screen, PersonalCenterActivity.class));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void writeAPostWithFiveImagesThatShowsInItsBoard() throws Exception {
		UserInfo me = loggedInUser("fwrite");
		Intent board = new Intent(RuntimeEnvironment.getApplication(), PostsListActivity.class);
		board.putExtra("title", "求助问答");
		board.putExtra("id", "6");
		PostsListActivity list = open(board);
		// The board list must load before the write button is tapped.
		postsList(list);
		tap(list.findViewById(R.id.titlebar).findViewById(R.id.titlebar_layout_right));
		Intent writeIntent = started(list, WritePostsActivity.class);
		assertEquals("6", writeIntent.getStringExtra("id"));
		WritePostsActivity write = open(writeIntent);

		File picture = picture(400, 300);
		LinearLayout strip = (LinearLayout) write.findViewById(R.id.write_post_add_ll);
		for (int i = 0; i < 5; i++) {
			// Each round taps the last child of the strip, which is the add button. It then picks
			// the album entry in the popup and returns the same file.
			View add = strip.getChildAt(strip.getChildCount() - 1);
			tap(add.findViewById(R.id.write_post_datas_image_add_image));
			tap(latestPopup().findViewById(R.id.popupwindow_image_album));
			ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		// After five pictures the strip holds no add button.
		assertEquals(5, strip.getChildCount()); // five pictures and no add button

		String title = "新帖" + System.nanoTime();
		type(write, R.id.write_post_title, title);
		type(write, R.id.write_post_content, "<p>求助：怎么戒掉熬夜</p>");
		tap(write.findViewById(R.id.titlebar_write_post).findViewById(R.id.titlebar_layout_right));
		waitFor(write::isFinishing);
		// The write screen finishes with result code 1000, which the board screen receives as the
		// trigger to reload.
		assertEquals(1000, shadowOf(write).getResultCode());
		shadowOf(list).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());

		settle();
		android.view.ViewGroup frame = (android.view.ViewGroup) list.findViewById(R.id.frame_content);
		assertEquals(1, frame.getChildCount()); // the reloaded list replaces the first one
		ListView rows = (ListView) frame.getChildAt(0).findViewById(R.id.posts_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		// The new post is the first row after the header, with this user's uid and the board's
		// title.
		PostsInfo mine = (PostsInfo) rows.getAdapter().getItem(rows.getHeaderViewsCount());
		assertEquals(title, mine.getTitle());
		assertEquals(me.getUid(), mine.getUid());
		assertEquals("求助问答", mine.getForum_title());
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals(5, ((LinearLayout) row.findViewById(R.id.item_collect_layout_image)).getChildCount());
		assertEquals(5, mine.getImages().size());
		assertEquals(400, mine.getImages().get(0).getWidth());
		assertEquals(300, mine.getImages().get(0).getHeight());
		assertTrue(read("http://forum.example" + mine.getImages().get(0).getPath()).length > 0);
		// Both the full image path and the cpath image can be fetched from the server.
		assertTrue(read("http://forum.example" + mine.getImages().get(0).getCpath()).length > 0);
	}

	@Test
	public void emptyInputsAndASecondLikeAreRefused() throws Exception {
		UserInfo me = loggedInUser("fcheck");
		String post = newPost("2", "1", "检查" + System.nanoTime());

		// second like
		call(FORUM + "addSupport", "uid=" + me.getUid() + "&post_id=" + post);
		HallDetailActivity detail = openDetail(post);
		tap(detail.findViewById(R.id.text_like_count));
		waitFor(() -> detail.getString(R.string.point_praise_fail_repeat).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(detail, R.id.text_like_count));
		assertEquals(500, reply(FORUM + "addSupport", "uid=" + me.getUid() + "&post_id=" + post).getInt("ret"));

		// empty comment
		tap(detail.findViewById(R.id.text_hall_review));
		tap(detail.findViewById(R.id.text_publication));
		assertEquals(detail.getString(R.string.enter_content), ShadowToast.getTextOfLatestToast());
		// The app refuses an empty comment with a toast before sending, and the server also
		// refuses one with ret 2.
		assertEquals(2, reply(FORUM + "doreply", "uid=" + me.getUid() + "&post_id=" + post + "&content=").getInt("ret"));
		call(FORUM + "doreply", "uid=2&post_id=" + post + "&content=评论");
		settle();
		// One real comment from user 2 lets the floor reply screen open, and a count of 1 shows
		// the empty attempt stored nothing.
		assertEquals(1, new JSONObject(call(FORUM + "detail", "id=" + post + "&uid=2")).getJSONArray("pinglun").length());

		// empty floor reply
		HallDetailActivity withComment = openDetail(post);
		ListView list = (ListView) withComment.findViewById(R.id.list_view);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		HallReviewDetailsActivity thread = open(started(withComment, HallReviewDetailsActivity.class));
		tap(thread.findViewById(R.id.mImageReview));
		tap(thread.findViewById(R.id.mTextSend));
		// An empty floor reply is refused with the send-content error toast.
		assertEquals(thread.getString(R.string.txt_send_content_error), ShadowToast.getTextOfLatestToast());

		// empty title or content of a post
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePostsActivity.class);
		intent.putExtra("id", "1").putExtra("title", "戒色交流").putExtra("flag", "1");
		WritePostsActivity write = open(intent);
		View send = write.findViewById(R.id.titlebar_write_post).findViewById(R.id.titlebar_layout_right);
		// With only content, the title error shows; with only a title, the content error shows.
		// The screen stays open in both cases.
		type(write, R.id.write_post_content, "只有内容");
		tap(send);
		assertEquals(write.getString(R.string.post_title_null), ShadowToast.getTextOfLatestToast());
		type(write, R.id.write_post_title, "只有标题");
		type(write, R.id.write_post_content, "");
		tap(send);
		assertEquals(write.getString(R.string.post_content_null), ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(write.isFinishing());
		// The post endpoint itself also rejects empty content with ret 2.
		assertEquals(2, reply("http://forum-app.example/index.php?s=/forum/index/doEdit",
				"uid=" + me.getUid() + "&forum_id=1&title=只有标题&content=").getInt("ret"));

		// empty report title or content
		Intent reportIntent = new Intent(RuntimeEnvironment.getApplication(), WritePostsActivity.class);
		reportIntent.putExtra("flag", "2").putExtra("post_id", post);
		WritePostsActivity report = open(reportIntent);
		View sendReport = report.findViewById(R.id.titlebar_write_post).findViewById(R.id.titlebar_layout_right);
		// An empty report shows the title error first; with a title but no content, it shows the
		// content error.
		tap(sendReport);
		assertEquals(report.getString(R.string.report_title_null), ShadowToast.getTextOfLatestToast());
		type(report, R.id.write_post_title, "广告");
		tap(sendReport);
		assertEquals(report.getString(R.string.report_content_null), ShadowToast.getTextOfLatestToast());
		// The report endpoint rejects an empty description with ret 2.
		assertEquals(2, reply("http://forum-app.example/index.php?s=/face/zhengzhuang/addreport",
				"uid=" + me.getUid() + "&post_id=" + post + "&title=广告&description=").getInt("ret"));
	}

	// ---- helpers ----

	/** Opens a post the way every list does, waiting for its detail. */
	private static HallDetailActivity openDetail(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HallDetailActivity.class);
		intent.putExtra("id", id);
		HallDetailActivity detail = open(intent);
		// The detail's header view appears once the post has loaded, so a header count above zero
		// marks the screen ready.
		waitFor(() -> ((ListView) detail.findViewById(R.id.list_view)).getHeaderViewsCount() > 0);
		return detail;
	}

	private static ListView postsList(Activity a) {
		ListView rows = (ListView) a.findViewById(R.id.posts_listview);
		// postsList waits only for an adapter, not for rows, so callers that need posts wait
		// again.
		waitFor(() -> rows.getAdapter() != null);
		return rows;
	}

	private static ListView tabList(HallActivity hall, String tag) {
		Fragment f = hall.getSupportFragmentManager().findFragmentByTag(tag);
		ListView rows = (ListView) f.getView().findViewById(R.id.posts_listview);
		// The wait is for at least one post row beyond the headers, because a tab fragment's list
		// fills after its request.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		return rows;
	}

	private static List<PostsInfo> posts(ListView rows) {
		List<PostsInfo> out = new ArrayList<PostsInfo>();
		ListAdapter a = rows.getAdapter();
		// Header rows are skipped, so index 0 of the result is the first post.
		for (int i = rows.getHeaderViewsCount(); i < a.getCount(); i++) {
			out.add((PostsInfo) a.getItem(i));
		}
		return out;
	}

	private static List<String> titles(ListView rows) {
		List<String> out = new ArrayList<String>();
		for (PostsInfo p : posts(rows)) {
			out.add(p.getTitle());
		}
		return out;
	}

	private static View latestPopup() {
		// Returns the content of the latest popup shown anywhere in the app, failing if none has
		// been shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}
}
