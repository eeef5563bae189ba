/*
 * Part of the backend stand-in (see Backend.java): health statistics, rankings and level routes.
 * Reads the home routes' tables (checkins, relapses, jing, symptoms, symptom_scores) and users.score;
 * days and pages as the home routes count them.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Stats {

	static void register() {
		Backend.route("face/zhengzhuang/getScore", Stats::scores);
		Backend.route("face/zhengzhuang/getJingCount", Stats::jingCount);
		Backend.route("face/zhengzhuang/getShang", Stats::jingList);
		Backend.route("inter/center/checkRank", Stats::checkRank);
		Backend.route("inter/center/scoreRank", Stats::scoreRank);
		Backend.route("inter/center/pojieRank", Stats::pojieRank);
		Backend.route("weibo/index/getpaihang", Stats::myLevel);
	}

	/** Each symptom the user has rated (by zid), with its last `size` day scores, oldest first. */
	private static Backend.Reply scores(Req req) {
		Backend b = req.backend;
		if (b.first("users", "uid", req.param("uid")) == null) {
			return Backend.error(1, "用户不存在");
		}
		int size = Math.max(1, req.intParam("size", 30));
		TreeMap<Long, List<Map<String, Object>>> byZid = new TreeMap<Long, List<Map<String, Object>>>();
		for (Map<String, Object> s : b.find("symptom_scores", "uid", req.param("uid"))) {
			if (Backend.num(s.get("score")) > 0) { // the app sends "0" for a symptom it did not rate
				byZid.computeIfAbsent(Backend.num(s.get("zid")), k -> new ArrayList<Map<String, Object>>()).add(s);
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Long, List<Map<String, Object>>> e : byZid.entrySet()) {
			List<Map<String, Object>> rows = e.getValue();
			rows.sort(Comparator.comparingLong(r -> Backend.num(r.get("create_time"))));
			List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : rows.subList(Math.max(0, rows.size() - size), rows.size())) {
				Map<String, Object> point = new LinkedHashMap<String, Object>();
				point.put("create_time", Backend.num(r.get("create_time")));
				point.put("score", Backend.num(r.get("score")));
				datas.add(point);
			}
			Map<String, Object> symptom = b.first("symptoms", "zid", e.getKey());
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("name", symptom == null ? "" : symptom.get("name"));
			item.put("datas", datas);
			out.add(item);
		}
		return Backend.ok(out);
	}

	/** The user's jing records counted per day: the page of days (newest first), given oldest first. */
	private static Backend.Reply jingCount(Req req) {
		if (req.backend.first("users", "uid", req.param("uid")) == null) {
			return Backend.error(1, "用户不存在");
		}
		TreeMap<LocalDate, long[]> days = new TreeMap<LocalDate, long[]>(Comparator.reverseOrder());
		for (Map<String, Object> j : req.backend.find("jing", "uid", req.param("uid"))) {
			long[] d = days.computeIfAbsent(Home.day(Backend.num(j.get("create_time"))), k -> new long[2]);
			d[0]++;
			d[1] = Math.max(d[1], Backend.num(j.get("create_time")));
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (long[] d : days.values()) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("create_time", d[1]);
			item.put("count", d[0]);
			all.add(item);
		}
		@SuppressWarnings("unchecked")
		List<Object> out = (List<Object>) Backend.page(all, req, 30).get("pagedatas");
		java.util.Collections.reverse(out);
		return Backend.ok(out);
	}

	/** The user's jing records, newest first, paged. */
	private static Backend.Reply jingList(Req req) {
		if (req.backend.first("users", "uid", req.param("uid")) == null) {
			return Backend.error(1, "用户不存在");
		}
		List<Map<String, Object>> jing = req.backend.find("jing", "uid", req.param("uid"));
		jing.sort(Backend.BY_TIME.reversed());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : jing) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("create_time", Backend.num(j.get("create_time")));
			item.put("content", j.get("content"));
			rows.add(item);
		}
		return Backend.ok(Backend.page(rows, req, 100));
	}

	/** Users with check-ins, most check-ins first (equal counts: latest check-in first); score = their check-in count. */
	private static Backend.Reply checkRank(Req req) {
		Map<String, Long> counts = new LinkedHashMap<String, Long>();
		Map<String, Long> latest = new LinkedHashMap<String, Long>();
		for (Map<String, Object> c : new ArrayList<Map<String, Object>>(req.backend.table("checkins"))) {
			counts.merge(String.valueOf(c.get("uid")), 1L, Long::sum);
			latest.merge(String.valueOf(c.get("uid")), Backend.num(c.get("id")), Math::max);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Long> e : counts.entrySet()) {
			Map<String, Object> user = req.backend.first("users", "uid", e.getKey());
			if (user != null) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("uid", user.get("uid"));
				item.put("nickname", user.get("nickname"));
				item.put("score", String.valueOf(e.getValue()));
				item.put("path", user.get("avatar"));
				rows.add(item);
			}
		}
		rows.sort(Comparator.comparingLong((Map<String, Object> r) -> -Backend.num(r.get("score")))
				.thenComparingLong(r -> -latest.get(String.valueOf(r.get("uid")))));
		return Backend.ok(Backend.page(rows, req, 50));
	}

	/** All users by points, highest first (ties by uid). */
	static List<Map<String, Object>> byScore(Backend b) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>(b.table("users"));
		users.sort(Comparator.comparingLong((Map<String, Object> u) -> -Backend.num(u.get("score")))
				.thenComparingLong(u -> Backend.num(u.get("uid"))));
		return users;
	}

	/** The place of a score among all users: 1 + the users with more points. */
	static int rank(Backend b, long score) {
		int place = 1;
		for (Map<String, Object> u : b.table("users")) {
			place += Backend.num(u.get("score")) > score ? 1 : 0;
		}
		return place;
	}

	private static Backend.Reply scoreRank(Req req) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : byScore(req.backend)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("uid", u.get("uid"));
			item.put("nickname", u.get("nickname"));
			item.put("score", String.valueOf(Backend.num(u.get("score"))));
			item.put("avatar", u.get("avatar"));
			rows.add(item);
		}
		return Backend.ok(Backend.page(rows, req, 50));
	}

	/** Users who have relapsed, latest relapse first. */
	private static Backend.Reply pojieRank(Req req) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : req.backend.table("relapses")) {
			Map<String, Object> user = req.backend.first("users", "uid", r.get("uid"));
			if (user != null) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", r.get("id"));
				item.put("uid", user.get("uid"));
				item.put("nickname", user.get("nickname"));
				item.put("avatar", user.get("avatar"));
				item.put("create_time", String.valueOf(Backend.num(r.get("create_time"))));
				item.put("last_time", String.valueOf(Backend.num(r.get("last_time"))));
				item.put("status", String.valueOf(user.get("status")));
				rows.add(item);
			}
		}
		rows.sort(Comparator.comparingLong((Map<String, Object> r) -> -Backend.num(r.get("last_time")))
				.thenComparingLong(r -> -Backend.num(r.get("id"))));
		return Backend.ok(Backend.page(rows, req, 50));
	}

	/** The user's level, rank and points, the points to the next level, the level bands and the score rules. */
	private static Backend.Reply myLevel(Req req) {
		Backend b = req.backend;
		Map<String, Object> user = b.first("users", "uid", req.param("uid"));
		if (user == null) {
			return Backend.error(1, "用户不存在");
		}
		long score = Backend.num(user.get("score"));
		List<Map<String, Object>> levels = Account.levels(b);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("diwei", Account.level(b, score));
		out.put("paiming", String.valueOf(rank(b, score)));
		out.put("score", String.valueOf(score));
		Map<String, Object> next = null;
		for (Map<String, Object> l : levels) {
			if (next == null && Backend.num(l.get("start")) > score) {
				next = l;
			}
		}
		// at the top level nothing is missing: 0 points to the title the user holds
		out.put("cScore", String.valueOf(next == null ? 0 : Backend.num(next.get("start")) - score));
		out.put("cDiwei", next == null ? Account.level(b, score) : String.valueOf(next.get("diwei")));
		List<Map<String, Object>> bands = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < levels.size(); i++) {
			Map<String, Object> band = new LinkedHashMap<String, Object>();
			band.put("start", String.valueOf(Backend.num(levels.get(i).get("start"))));
			// the top band is open: shown as "~∞"
			band.put("latt", i == levels.size() - 1 ? "" : String.valueOf(Backend.num(levels.get(i).get("latt"))));
			band.put("diwei", levels.get(i).get("diwei"));
			bands.add(band);
		}
		out.put("SysScore", bands);
		List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : b.table("score_rules")) {
			Map<String, Object> rule = new LinkedHashMap<String, Object>();
			rule.put("title", r.get("title"));
			rule.put("remark", r.get("remark"));
			rules.add(rule);
		}
		out.put("SysRule", rules);
		return Backend.ok(out);
	}
}
