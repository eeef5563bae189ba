/*
 * Part of the backend stand-in (see Backend.java): home tab routes (check-in, relapse, ejaculation log, symptoms).
 * Days are counted in the server's time zone (that of its users).
 */
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Home {

	static final int MAX_SYMPTOMS = 6;
	static final int MAX_NAME = 8;

	static void register() {
		Backend.route("home/addons/execute", Home::addon);
		Backend.route("blog/article/getCheck", Home::getCheck);
		Backend.route("face/public/pojie", Home::relapse);
		Backend.route("face/zhengzhuang/addJing", Home::addJing);
		Backend.route("face/zhengzhuang/getZhengUser", Home::getZhengUser);
		Backend.route("face/zhengzhuang/score", Home::score);
		Backend.route("face/zhengzhuang/getZheng", Home::getZheng);
		Backend.route("face/zhengzhuang/addZheng", Home::addZheng);
		Backend.route("face/zhengzhuang/addUserZheng", Home::addUserZheng);
		Backend.route("inter/center/getTogether", Home::getTogether);
	}

	static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** The addon route: only the check-in addon exists. */
	private static Backend.Reply addon(Req req) {
		if ("checkin".equals(req.pathParams.get("_addons")) && "check_in".equals(req.pathParams.get("_action"))) {
			return checkIn(req);
		}
		return Backend.error(404, "没有这个插件");
	}

	private static Backend.Reply checkIn(Req req) {
		synchronized (req.backend) {
			Map<String, Object> user = req.backend.first("users", "uid", req.param("uid"));
			if (user == null) {
				return Backend.error(1, "用户不存在");
			}
			long now = Account.now();
			for (Map<String, Object> c : req.backend.find("checkins", "uid", user.get("uid"))) {
				if (day(Backend.num(c.get("create_time"))).equals(day(now))) {
					return Backend.error(200, "今天已经签到过了");
				}
			}
			req.backend.insert("checkins", "id", "uid", user.get("uid"), "create_time", now, "content",
					req.param("content"));
			if (String.valueOf(user.get("first")).isEmpty()) {
				user.put("first", String.valueOf(now));
			}
			user.put("end", String.valueOf(now));
			user.put("checkCount", Backend.num(user.get("checkCount")) + 1);
			user.put("score", Backend.num(user.get("score")) + 5);
		}
		return Backend.ok(null);
	}

	private static Backend.Reply getCheck(Req req) {
		List<Map<String, Object>> rows = req.backend.find("checkins", "uid", req.param("uid"));
		Collections.reverse(rows);
		return Backend.ok(Backend.page(rows, req, 20));
	}

	/** A relapse ends the streak; the relapses table keeps one row per user (first time, last time, count). */
	private static Backend.Reply relapse(Req req) {
		synchronized (req.backend) {
			Map<String, Object> user = req.backend.first("users", "uid", req.param("uid"));
			if (user == null) {
				return Backend.error(1, "用户不存在");
			}
			long now = Account.now();
			Map<String, Object> r = req.backend.first("relapses", "uid", user.get("uid"));
			if (r == null) {
				req.backend.insert("relapses", "id", "uid", user.get("uid"), "create_time", now, "last_time", now,
						"count", 1L);
			} else {
				r.put("last_time", now);
				r.put("count", Backend.num(r.get("count")) + 1);
			}
			user.put("first", "");
			user.put("end", "");
			user.put("checkCount", 0L);
		}
		return Backend.ok(null);
	}

	private static Backend.Reply addJing(Req req) {
		if (req.backend.first("users", "uid", req.param("uid")) == null) {
			return Backend.error(1, "用户不存在");
		}
		if (req.param("content").isEmpty()) {
			return Backend.error(2, "请输入内容");
		}
		req.backend.insert("jing", "id", "uid", req.param("uid"), "content", req.param("content"), "create_time",
				Account.now());
		return Backend.ok(null);
	}

	/** A symptom as the app's SymptomManagementInfo: usercount = users who chose it, score = uid's score today. */
	static Map<String, Object> symptom(Backend b, Map<String, Object> s, String uid) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("zid", s.get("zid"));
		out.put("uid", uid);
		out.put("name", s.get("name"));
		out.put("usercount", String.valueOf(b.find("user_symptoms", "zid", s.get("zid")).size()));
		Map<String, Object> r = b.first("symptom_scores", "uid", uid, "zid", s.get("zid"), "day", day(Account.now()).toString());
		out.put("score", r == null ? "" : String.valueOf(r.get("score")));
		return out;
	}

	static List<Map<String, Object>> userSymptoms(Backend b, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> us : b.find("user_symptoms", "uid", uid)) {
			Map<String, Object> s = b.first("symptoms", "zid", us.get("zid"));
			if (s != null) {
				out.add(symptom(b, s, uid));
			}
		}
		return out;
	}

	/** The user's symptoms (null when none) and one cell per day of the month of time (ms): 1 if checked in. */
	private static Backend.Reply getZhengUser(Req req) {
		Map<String, Object> user = req.backend.first("users", "uid", req.param("uid"));
		if (user == null) {
			return Backend.error(1, "用户不存在");
		}
		String uid = String.valueOf(user.get("uid"));
		long ms;
		try {
			ms = Long.parseLong(req.param("time"));
		} catch (NumberFormatException e) {
			ms = System.currentTimeMillis();
		}
		LocalDate month = day(ms / 1000).withDayOfMonth(1);
		List<Map<String, Object>> check = new ArrayList<Map<String, Object>>();
		for (int d = 1; d <= month.lengthOfMonth(); d++) {
			Map<String, Object> cell = new LinkedHashMap<String, Object>();
			cell.put("key", d);
			cell.put("value", 0);
			check.add(cell);
		}
		for (Map<String, Object> c : req.backend.find("checkins", "uid", uid)) {
			LocalDate d = day(Backend.num(c.get("create_time")));
			if (d.withDayOfMonth(1).equals(month)) {
				check.get(d.getDayOfMonth() - 1).put("value", 1);
			}
		}
		List<Map<String, Object>> zheng = userSymptoms(req.backend, uid);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("zheng", zheng.isEmpty() ? null : zheng);
		out.put("check", check);
		return Backend.ok(out);
	}

	/** Today's scores, param score = [{zid, uid, score}]; 0 means not rated and is skipped. */
	private static Backend.Reply score(Req req) {
		List<String[]> scores = new ArrayList<String[]>();
		try {
			JsonArray array = JsonParser.parseString(req.param("score")).getAsJsonArray();
			for (JsonElement e : array) {
				JsonObject o = e.getAsJsonObject();
				String zid = o.get("zid").getAsString();
				String uid = o.get("uid").getAsString();
				int score = Integer.parseInt(o.get("score").getAsString());
				if (score < 0 || score > 10) {
					return Backend.error(2, "分值须在1到10之间");
				}
				if (req.backend.first("users", "uid", uid) == null || req.backend.first("symptoms", "zid", zid) == null) {
					return Backend.error(3, "用户或症状不存在");
				}
				scores.add(new String[] { uid, zid, String.valueOf(score) });
			}
		} catch (RuntimeException e) {
			return Backend.error(1, "评分数据格式不正确");
		}
		String today = day(Account.now()).toString();
		synchronized (req.backend) {
			for (String[] s : scores) {
				if ("0".equals(s[2])) {
					continue;
				}
				Map<String, Object> row = req.backend.first("symptom_scores", "uid", s[0], "zid", s[1], "day", today);
				if (row == null) {
					req.backend.insert("symptom_scores", "id", "uid", s[0], "zid", s[1], "day", today, "score",
							Long.parseLong(s[2]), "create_time", Account.now());
				} else {
					row.put("score", Long.parseLong(s[2]));
					row.put("create_time", Account.now());
				}
			}
		}
		return Backend.ok(null);
	}

	/** The whole symptom catalogue. */
	private static Backend.Reply getZheng(Req req) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : new ArrayList<Map<String, Object>>(req.backend.table("symptoms"))) {
			out.add(symptom(req.backend, s, req.param("uid")));
		}
		return Backend.ok(out);
	}

	private static Backend.Reply addZheng(Req req) {
		String name = req.param("name");
		if (name.isEmpty()) {
			return Backend.error(1, "请输入症状名称");
		}
		if (name.codePointCount(0, name.length()) > MAX_NAME) {
			return Backend.error(2, "症状名称不能超过8个字");
		}
		Map<String, Object> s;
		synchronized (req.backend) {
			if (req.backend.first("symptoms", "name", name) != null) {
				return Backend.error(400, "该症状已存在");
			}
			s = req.backend.insert("symptoms", "zid", "name", name);
		}
		return Backend.ok(symptom(req.backend, s, req.param("uid")));
	}

	/** Replaces the user's symptom set (zid = comma list, at most six); a kept symptom keeps its join time. */
	private static Backend.Reply addUserZheng(Req req) {
		Map<String, Object> user = req.backend.first("users", "uid", req.param("uid"));
		if (user == null) {
			return Backend.error(1, "用户不存在");
		}
		String uid = String.valueOf(user.get("uid"));
		List<String> zids = new ArrayList<String>();
		for (String z : req.param("zid").split(",")) {
			if (!z.trim().isEmpty() && !zids.contains(z.trim())) {
				zids.add(z.trim());
			}
		}
		if (zids.size() > MAX_SYMPTOMS) {
			return Backend.error(2, "最多只能选择6个症状");
		}
		for (String z : zids) {
			if (req.backend.first("symptoms", "zid", z) == null) {
				return Backend.error(3, "症状不存在");
			}
		}
		synchronized (req.backend) {
			List<Map<String, Object>> rows = req.backend.table("user_symptoms");
			List<String> kept = new ArrayList<String>();
			for (Map<String, Object> r : new ArrayList<Map<String, Object>>(rows)) {
				if (uid.equals(String.valueOf(r.get("uid")))) {
					if (zids.contains(String.valueOf(r.get("zid")))) {
						kept.add(String.valueOf(r.get("zid")));
					} else {
						rows.remove(r);
					}
				}
			}
			for (String z : zids) {
				if (!kept.contains(z)) {
					req.backend.insert("user_symptoms", "id", "uid", uid, "zid", z, "create_time", Account.now());
				}
			}
		}
		List<Map<String, Object>> mine = userSymptoms(req.backend, uid);
		return Backend.ok(mine.isEmpty() ? null : mine);
	}

	/** The users who chose the symptom, latest first, with their level title. */
	private static Backend.Reply getTogether(Req req) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> us : req.backend.find("user_symptoms", "zid", req.param("zid"))) {
			Map<String, Object> u = req.backend.first("users", "uid", us.get("uid"));
			if (u == null) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("nickname", u.get("nickname"));
			row.put("avatar", u.get("avatar"));
			row.put("uid", u.get("uid"));
			row.put("zid", us.get("zid"));
			row.put("create_time", us.get("create_time"));
			row.put("title", Account.level(req.backend, Backend.num(u.get("score"))));
			out.add(0, row);
		}
		return Backend.ok(Backend.page(out, req, 20));
	}
}
