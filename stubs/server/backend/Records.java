/*
 * Part of the backend stand-in (see Backend.java): record tab routes (banners, categories, sports and food tasks,
 * articles, article bookmarks, detail pages). Articles and tasks share one id space, so one detail page serves both.
 */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Records {

	static void register() {
		Backend.route("blog/article/image", req -> Backend.ok(pick(req.backend.table("banners"), "path")));
		Backend.route("blog/index/getCate", req -> Backend.ok(pick(req.backend.table("categories"),
				"id", "title", "description", "path")));
		Backend.route("blog/index/lists", req -> articles(req, false));
		Backend.route("blog/index/getEssence", req -> articles(req, true));
		Backend.route("inter/center/bookList", Records::bookList);
		Backend.route("inter/center/book", req -> book(req, true));
		Backend.route("inter/center/unbook", req -> book(req, false));
		Backend.route("detail/index/index", Records::detail);
		Backend.route("face/zhengzhuang/getinfo", Records::tasks);
		Backend.route("face/zhengzhuang/getShi", Records::tasks);
		Backend.route("face/zhengzhuang/doYundong", req -> complete(req, "48"));
		Backend.route("face/zhengzhuang/doShibu", req -> complete(req, "49"));
	}

	/** The rows with only the given keys. */
	private static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String... keys) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			out.add(Backend.pick(r, keys));
		}
		return out;
	}

	/** Articles as SchoolItemInfo, isbook for the asking user. */
	private static List<Map<String, Object>> items(Backend b, List<Map<String, Object>> articles, String uid) {
		List<Map<String, Object>> out = pick(articles, "id", "title", "description", "path", "view", "create_time");
		for (Map<String, Object> a : out) {
			a.put("isbook", b.first("article_bookmarks", "uid", uid, "essay_id", a.get("id")) == null ? 0 : 1);
		}
		return out;
	}

	/** Latest (or essence) articles of a category, newest first. */
	private static Backend.Reply articles(Req req, boolean essence) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : req.backend.find("articles", "category_id", req.param("category_id"))) {
			if (!essence || "1".equals(String.valueOf(a.get("essence")))) {
				rows.add(a);
			}
		}
		rows.sort((x, y) -> Long.compare(Backend.num(y.get("create_time")), Backend.num(x.get("create_time"))));
		return Backend.okPage(Backend.page(items(req.backend, rows, req.param("uid")), req, 20));
	}

	/** The articles the user bookmarked, latest bookmark first. */
	private static Backend.Reply bookList(Req req) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> bm : req.backend.find("article_bookmarks", "uid", req.param("uid"))) {
			Map<String, Object> a = req.backend.first("articles", "id", bm.get("essay_id"));
			if (a != null) {
				rows.add(0, a);
			}
		}
		return Backend.okPage(Backend.page(items(req.backend, rows, req.param("uid")), req, 20));
	}

	/** Bookmarks or unbookmarks an article; the state asked for is kept once, so a repeat is harmless. */
	private static Backend.Reply book(Req req, boolean on) {
		String uid = req.param("uid");
		if (req.backend.first("users", "uid", uid) == null) {
			return Backend.error(1, "用户不存在");
		}
		if (req.backend.first("articles", "id", req.param("essay_id")) == null) {
			return Backend.error(2, "文章不存在");
		}
		req.backend.mark("article_bookmarks", on, "uid", uid, "essay_id", req.param("essay_id"));
		return Backend.ok(null);
	}

	/** The HTML page of an article (each view counted) or of a sports or food task. */
	private static Backend.Reply detail(Req req) {
		String id = req.pathParams.get("id");
		Map<String, Object> a = req.backend.first("articles", "id", id);
		if (a != null) {
			synchronized (req.backend) {
				a.put("view", Backend.num(a.get("view")) + 1);
			}
			String date = Home.day(Backend.num(a.get("create_time"))).toString();
			return Backend.html(Account.page(String.valueOf(a.get("title")), "<p><small>" + date + " · 阅读 "
					+ a.get("view") + "</small></p>" + a.get("content")));
		}
		Map<String, Object> t = req.backend.first("items", "id", id);
		if (t != null) {
			return Backend.html(Account.page(String.valueOf(t.get("title")), "<p><small>完成可得经验 " + t.get("score")
					+ "</small></p>" + t.get("content")));
		}
		return Backend.html(Account.page("页面不存在", "<p>没有找到这篇内容。</p>"));
	}

	/** Tasks of a category (food also by types) as SportInfo: count = users who ever did it, isWan = done today. */
	private static Backend.Reply tasks(Req req) {
		String today = Home.day(Account.now()).toString();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : req.backend.find("items", "category_id", req.param("category_id"))) {
			if (!req.params.containsKey("types") || req.param("types").equals(String.valueOf(t.get("types")))) {
				Set<String> users = new HashSet<String>();
				for (Map<String, Object> c : req.backend.find("completions", "item_id", t.get("id"))) {
					users.add(String.valueOf(c.get("uid")));
				}
				Map<String, Object> item = Backend.pick(t, "id", "title", "score", "action");
				item.put("count", users.size());
				item.put("isWan", req.backend.first("completions", "item_id", t.get("id"), "uid", req.param("uid"), "day",
						today) == null ? 0 : 1);
				rows.add(item);
			}
		}
		return Backend.ok(Backend.page(rows, req, 50));
	}

	/** Marks a task of the category done today and adds its score; 1 = no such user or task, 200 = done today. */
	private static Backend.Reply complete(Req req, String category) {
		Map<String, Object> user = req.backend.first("users", "uid", req.param("uid"));
		Map<String, Object> task = req.backend.first("items", "id", req.param("id"));
		if (user == null || task == null || !category.equals(String.valueOf(task.get("category_id")))) {
			return Backend.error(1, "操作失败");
		}
		String today = Home.day(Account.now()).toString();
		synchronized (req.backend) {
			if (!req.backend.mark("completions", true, "uid", user.get("uid"), "item_id", task.get("id"), "day", today)) {
				return Backend.error(200, "今天已经完成过了");
			}
			user.put("score", Backend.num(user.get("score")) + Backend.num(task.get("score")));
		}
		return Backend.ok(null);
	}
}
