/*
 * Part of the backend stand-in (see Backend.java): record tab routes (banners, categories, sports and food tasks,
 * articles, article bookmarks, detail pages). Articles and tasks share one id space, so one detail page serves both.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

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
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String k : keys) {
				m.put(k, r.get(k));
			}
			out.add(m);
		}
		return out;
	}

	private static boolean booked(Backend b, String uid, Object essayId) {
		for (Map<String, Object> r : b.find("article_bookmarks", "uid", uid)) {
			if (String.valueOf(r.get("essay_id")).equals(String.valueOf(essayId))) {
				return true;
			}
		}
		return false;
	}

	/** Articles as SchoolItemInfo, isbook for the asking user. */
	private static List<Map<String, Object>> items(Backend b, List<Map<String, Object>> articles, String uid) {
		List<Map<String, Object>> out = pick(articles, "id", "title", "description", "path", "view", "create_time");
		for (Map<String, Object> a : out) {
			a.put("isbook", booked(b, uid, a.get("id")) ? 1 : 0);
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
		rows.sort((x, y) -> Long.compare(((Number) y.get("create_time")).longValue(),
				((Number) x.get("create_time")).longValue()));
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
		synchronized (req.backend) {
			boolean has = booked(req.backend, uid, req.param("essay_id"));
			if (on && !has) {
				req.backend.table("article_bookmarks").add(new LinkedHashMap<String, Object>(
						Map.of("uid", uid, "essay_id", req.param("essay_id"))));
			} else if (!on && has) {
				req.backend.table("article_bookmarks").removeIf(r -> uid.equals(String.valueOf(r.get("uid")))
						&& req.param("essay_id").equals(String.valueOf(r.get("essay_id"))));
			}
		}
		return Backend.ok(null);
	}

	/** The HTML page of an article (each view counted) or of a sports or food task. */
	private static Backend.Reply detail(Req req) {
		String id = req.pathParams.containsKey("id") ? req.pathParams.get("id") : req.param("id");
		Map<String, Object> a = req.backend.first("articles", "id", id);
		if (a != null) {
			synchronized (req.backend) {
				a.put("view", ((Number) a.get("view")).longValue() + 1);
			}
			String date = day(((Number) a.get("create_time")).longValue() * 1000);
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

	/** The day (GMT+8) of a time in milliseconds, as yyyy-MM-dd. */
	static String day(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.format(new Date(millis));
	}

	/** Tasks of a category (food also by types) as SportInfo: count = users who ever did it, isWan = done today. */
	private static Backend.Reply tasks(Req req) {
		String today = day(System.currentTimeMillis());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : req.backend.find("items", "category_id", req.param("category_id"))) {
			if (!req.params.containsKey("types") || req.param("types").equals(String.valueOf(t.get("types")))) {
				Set<String> users = new HashSet<String>();
				int isWan = 0;
				for (Map<String, Object> c : req.backend.find("completions", "item_id", t.get("id"))) {
					users.add(String.valueOf(c.get("uid")));
					if (req.param("uid").equals(String.valueOf(c.get("uid"))) && today.equals(c.get("day"))) {
						isWan = 1;
					}
				}
				Map<String, Object> m = pick(List.of(t), "id", "title", "score", "action").get(0);
				m.put("count", users.size());
				m.put("isWan", isWan);
				rows.add(m);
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
		String today = day(System.currentTimeMillis());
		synchronized (req.backend) {
			for (Map<String, Object> c : req.backend.find("completions", "item_id", task.get("id"))) {
				if (user.get("uid").equals(c.get("uid")) && today.equals(c.get("day"))) {
					return Backend.error(200, "今天已经完成过了");
				}
			}
			req.backend.table("completions").add(new LinkedHashMap<String, Object>(
					Map.of("uid", user.get("uid"), "item_id", task.get("id"), "day", today)));
			user.put("score", ((Number) user.get("score")).longValue() + ((Number) task.get("score")).longValue());
		}
		return Backend.ok(null);
	}
}
