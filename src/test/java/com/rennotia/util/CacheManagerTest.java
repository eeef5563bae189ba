/*
 * Checks two parts. First, that CacheManager keeps the logged-in UserInfo instance in memory and
 * writes it to the database through DBManager only once, even when it is set twice. Second, that
 * BIJsonResolve turns a paged posts reply, nested lists included, and a JSON array into entity
 * objects.
 */
package com.rennotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.rennotia.database.DBManager;
import com.rennotia.entity.PostsItemInfo;
import com.rennotia.entity.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Test
	public void loggedInUserIsKeptAndStoredOnce() {
		UserInfo info = new Gson().fromJson("{\"uid\":\"7\",\"first\":\"1700000000\",\"count\":3}", UserInfo.class);
		CacheManager.getInstance().setUserInfo(info, RuntimeEnvironment.getApplication());
		// Setting the same user a second time must not add a second database row, as the size
		// check below proves.
		CacheManager.getInstance().setUserInfo(info, RuntimeEnvironment.getApplication());

		// assertSame requires the very instance that was passed in, not an equal copy.
		assertSame(info, CacheManager.getInstance().getUserInfo());
		assertTrue(CacheManager.getInstance().isLogin());
		List<?> stored = DBManager.getInstace(RuntimeEnvironment.getApplication()).query(UserInfo.class);
		assertEquals(1, stored.size());
		assertEquals("7", ((UserInfo) stored.get(0)).getUid());
		assertEquals(3, ((UserInfo) stored.get(0)).getCount());
	}

	@Test
	public void pagedReplyBecomesItsEntityWithItsList() {
		String data = "{\"pagenum\":1,\"totalpage\":2,\"hasNextPage\":true,"
				+ "\"pagedatas\":[{\"id\":\"5\",\"title\":\"t\",\"support\":2,\"create_time\":1700000000,"
				+ "\"images\":[{\"path\":\"/a.jpg\",\"width\":10,\"height\":20}]}],"
				+ "\"top\":[{\"id\":\"9\",\"title\":\"pinned\"}]}";
		// resolveSingle maps the whole data text onto the given class, including the pagedatas,
		// images and top lists.
		PostsItemInfo page = new BIJsonResolve().resolveSingle(data, PostsItemInfo.class);

		assertTrue(page.isHasNextPage());
		assertEquals("5", page.getPagedatas().get(0).getId());
		assertEquals(2, page.getPagedatas().get(0).getSupport());
		assertEquals("/a.jpg", page.getPagedatas().get(0).getImages().get(0).getPath());
		// Pinned posts arrive in their own top list, separate from pagedatas.
		assertEquals(1, page.getTop().size());
		List<UserInfo> list = new BIJsonResolve().resolveList("[{\"uid\":\"1\"},{\"uid\":\"2\"}]", UserInfo.class);
		assertEquals("2", list.get(1).getUid());
	}
}
