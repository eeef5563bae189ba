/*
 * Part of the backend stand-in (see Backend.java): profile, follow, private message and "me" list routes.
 * Tables: follows {id, who_follow, follow_who}, talks {talk_id, uid_a, uid_b},
 * messages {id, talk_id, uid, content, create_time}; posts, replies, lzl and bookmarks are the forum's.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Social {

	static void register() {
		Backend.route("inter/center/ucenter", Social::ucenter);
		Backend.route("inter/center/follow", req -> follow(req, true));
		Backend.route("inter/center/unfollow", req -> follow(req, false));
		Backend.route("inter/center/followList", req -> people(req, "who_follow", "follow_who"));
		Backend.route("inter/center/fansList", req -> people(req, "follow_who", "who_follow"));
		Backend.route("inter/center/createTalk", Social::createTalk);
		Backend.route("inter/center/getSession", Social::getSession);
		Backend.route("inter/center/postMessage", Social::postMessage);
		Backend.route("inter/center/session", Social::sessions);
		Backend.route("inter/center/delTalk", Social::delTalk);
		Backend.route("usercenter/message/myPost", Social::myPosts);
		Backend.route("usercenter/message/collection", Social::collection);
		Backend.route("forum/index/getHui", Social::repliesToMe);
	}

	private static String text(Object v) {
		return v == null ? "" : String.valueOf(v);
	}

	private static Backend.Reply ucenter(Req req) {
		Backend b = req.backend;
		Map<String, Object> user = b.first("users", "uid", req.param("to_uid"));
		if (user == null) {
			return Backend.error(1, "用户不存在");
		}
		long score = Backend.num(user.get("score"));
		String sex = text(user.get("sex"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("title", Account.level(b, score));
		out.put("nickname", user.get("nickname"));
		out.put("fans", String.valueOf(b.find("follows", "follow_who", user.get("uid")).size()));
		out.put("age", text(user.get("age")));
		out.put("pos_province", text(user.get("pos_province")));
		out.put("age_lu", "");
		out.put("total_num", String.valueOf(b.find("checkins", "uid", user.get("uid")).size()));
		out.put("ranking", String.valueOf(Stats.rank(b, score)));
		out.put("isfollow", b.first("follows", "who_follow", req.param("uid"), "follow_who", user.get("uid")) == null ? 0 : 1);
		out.put("sex", sex.equals("1") || sex.equals("男") ? 1 : sex.equals("2") || sex.equals("女") ? 2 : 0);
		out.put("avatar32", user.get("avatar"));
		return Backend.ok(out);
	}

	private static Backend.Reply follow(Req req, boolean on) {
		Backend b = req.backend;
		String who = req.param("who_follow");
		String whom = req.param("follow_who");
		if (b.first("users", "uid", who) == null || b.first("users", "uid", whom) == null) {
			return Backend.error(1, "用户不存在");
		}
		if (who.equals(whom)) {
			return Backend.error(3, "不能关注自己");
		}
		synchronized (b) {
			Map<String, Object> row = b.first("follows", "who_follow", who, "follow_who", whom);
			if (on && row != null) {
				return Backend.error(2, "已经关注过了");
			}
			if (!on && row == null) {
				return Backend.error(2, "还没有关注");
			}
			if (on) {
				b.insert("follows", "id", "who_follow", who, "follow_who", whom);
			} else {
				b.table("follows").remove(row);
			}
		}
		return Backend.ok(null);
	}

	/** followList (mine = who_follow) or fansList (mine = follow_who): the other side's users, newest first. */
	private static Backend.Reply people(Req req, String mine, String theirs) {
		List<Map<String, Object>> rows = req.backend.find("follows", mine, req.param("uid"));
		Collections.reverse(rows);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : rows) {
			Map<String, Object> u = req.backend.first("users", "uid", f.get(theirs));
			if (u != null) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("avatar32", u.get("avatar"));
				item.put("title", Account.level(req.backend, Backend.num(u.get("score"))));
				item.put("nickname", u.get("nickname"));
				item.put("uid", u.get("uid"));
				out.add(item);
			}
		}
		return Backend.okPage(Backend.page(out, req, 20));
	}

	private static Backend.Reply createTalk(Req req) {
		Backend b = req.backend;
		String uid = req.param("uid");
		String to = req.param("to_uid");
		if (b.first("users", "uid", uid) == null || b.first("users", "uid", to) == null) {
			return Backend.error(1, "用户不存在");
		}
		if (uid.equals(to)) {
			return Backend.error(2, "不能给自己发私信");
		}
		synchronized (b) {
			for (Map<String, Object> t : b.table("talks")) {
				if (uid.equals(other(t, to)) && to.equals(other(t, uid))) {
					return Backend.ok(Collections.singletonMap("talk_id", t.get("talk_id")));
				}
			}
			Map<String, Object> t = b.insert("talks", "talk_id", "uid_a", uid, "uid_b", to);
			return Backend.ok(Collections.singletonMap("talk_id", t.get("talk_id")));
		}
	}

	/** The talk's other member for uid, or null when uid is not in it. */
	private static String other(Map<String, Object> talk, String uid) {
		if (uid.equals(text(talk.get("uid_a")))) {
			return text(talk.get("uid_b"));
		}
		return uid.equals(text(talk.get("uid_b"))) ? text(talk.get("uid_a")) : null;
	}

	private static Map<String, Object> message(Backend b, Map<String, Object> m) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", m.get("id"));
		Account.name(out, b.first("users", "uid", m.get("uid")));
		out.put("content", m.get("content"));
		out.put("talk_id", m.get("talk_id"));
		out.put("uid", m.get("uid"));
		out.put("create_time", m.get("create_time"));
		return out;
	}

	/** The talk's messages, oldest first (the screen appends each later page below the earlier ones). */
	private static List<Map<String, Object>> messages(Backend b, Object talkId) {
		List<Map<String, Object>> rows = b.find("messages", "talk_id", talkId);
		rows.sort(Backend.BY_TIME);
		return rows;
	}

	private static Backend.Reply getSession(Req req) {
		Backend b = req.backend;
		Map<String, Object> talk = b.first("talks", "talk_id", req.param("talk_id"));
		if (talk == null) {
			return Backend.error(1, "会话不存在");
		}
		String peer = other(talk, req.param("uid"));
		if (peer == null) {
			return Backend.error(2, "不是你的会话");
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : messages(b, talk.get("talk_id"))) {
			out.add(0, message(b, m));
		}
		// page 1 holds the latest messages; each page lists its messages oldest first
		Map<String, Object> data = Backend.page(out, req, 20);
		Collections.reverse((List<?>) data.get("pagedatas"));
		data.put("totalCheckin", b.find("checkins", "uid", peer).size());
		return Backend.ok(data);
	}

	private static Backend.Reply postMessage(Req req) {
		Backend b = req.backend;
		Map<String, Object> talk = b.first("talks", "talk_id", req.param("talk_id"));
		if (talk == null) {
			return Backend.error(1, "会话不存在");
		}
		if (other(talk, req.param("uid")) == null) {
			return Backend.error(2, "不是你的会话");
		}
		if (req.param("content").isEmpty()) {
			return Backend.error(3, "内容不能为空");
		}
		Map<String, Object> m = b.insert("messages", "id", "talk_id", talk.get("talk_id"), "uid", req.param("uid"),
				"content", req.param("content"), "create_time", Account.now());
		return Backend.ok(message(b, m));
	}

	/** My conversations that have messages, latest first, each described by its last message and the other party. */
	private static Backend.Reply sessions(Req req) {
		Backend b = req.backend;
		String uid = req.param("uid");
		List<Map<String, Object>> talks = new ArrayList<Map<String, Object>>();
		Map<Object, Map<String, Object>> last = new HashMap<Object, Map<String, Object>>();
		for (Map<String, Object> t : new ArrayList<Map<String, Object>>(b.table("talks"))) {
			List<Map<String, Object>> ms = messages(b, t.get("talk_id"));
			if (other(t, uid) != null && !ms.isEmpty()) {
				talks.add(t);
				last.put(t.get("talk_id"), ms.get(ms.size() - 1));
			}
		}
		talks.sort(Comparator.comparing((Map<String, Object> t) -> last.get(t.get("talk_id")), Backend.BY_TIME).reversed());
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : talks) {
			Map<String, Object> m = last.get(t.get("talk_id"));
			String peer = other(t, uid);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("content", m.get("content"));
			item.put("talk_id", t.get("talk_id"));
			item.put("create_time", m.get("create_time"));
			item.put("uid", peer);
			Account.name(item, b.first("users", "uid", peer));
			out.add(item);
		}
		return Backend.okPage(Backend.page(out, req, 2000));
	}

	/** Deletes the talk with its messages (the screen sends no uid, so for both sides). */
	private static Backend.Reply delTalk(Req req) {
		Backend b = req.backend;
		synchronized (b) {
			Map<String, Object> talk = b.first("talks", "talk_id", req.param("talk_id"));
			if (talk == null) {
				return Backend.error(1, "会话不存在");
			}
			b.table("talks").remove(talk);
			b.table("messages").removeAll(b.find("messages", "talk_id", talk.get("talk_id")));
		}
		return Backend.ok(null);
	}

	/** The author's posts, newest first (uid is the author; the screens send no other viewer). */
	private static Backend.Reply myPosts(Req req) {
		List<Map<String, Object>> rows = req.backend.find("posts", "uid", req.param("uid"));
		rows.sort(Backend.BY_TIME.reversed());
		return Backend.okPage(Forum.postPage(req, rows));
	}

	/** The posts uid has bookmarked, latest bookmark first. */
	private static Backend.Reply collection(Req req) {
		List<Map<String, Object>> marks = req.backend.find("bookmarks", "uid", req.param("uid"));
		Collections.reverse(marks);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : marks) {
			Map<String, Object> p = req.backend.first("posts", "id", m.get("post_id"));
			if (p != null) {
				rows.add(p);
			}
		}
		return Backend.okPage(Forum.postPage(req, rows));
	}

	/**
	 * Replies by others that concern uid, newest first, one page as an array: floors on uid's posts (type post,
	 * id = floor) and floor replies addressed to uid (type lzl, id = the reply, to_f_reply_id = its floor).
	 */
	private static Backend.Reply repliesToMe(Req req) {
		Backend b = req.backend;
		String uid = req.param("uid");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : b.find("posts", "uid", uid)) {
			for (Map<String, Object> r : b.find("replies", "post_id", post.get("id"))) {
				if (!uid.equals(text(r.get("uid")))) {
					out.add(reply(b, "post", r.get("id"), r.get("id"), r.get("uid"), r.get("content"),
							r.get("create_time"), post));
				}
			}
		}
		for (Map<String, Object> lzl : b.find("lzl", "to_uid", uid)) {
			Map<String, Object> post = b.first("posts", "id", lzl.get("post_id"));
			if (post != null && !uid.equals(text(lzl.get("uid")))) {
				out.add(reply(b, "lzl", lzl.get("id"), lzl.get("floor_id"), lzl.get("uid"), lzl.get("content"), lzl.get("ctime"),
						post));
			}
		}
		Collections.sort(out, Comparator.comparingLong((Map<String, Object> r) -> Backend.num(r.get("create_time"))).reversed());
		return Backend.ok(Backend.page(out, req, 5).get("pagedatas"));
	}

	private static Map<String, Object> reply(Backend b, String type, Object id, Object floor, Object uid,
			Object content, Object time, Map<String, Object> post) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", id);
		out.put("post_id", post.get("id"));
		out.put("uid", uid);
		Account.name(out, b.first("users", "uid", uid));
		out.put("type", type);
		out.put("to_f_reply_id", floor);
		out.put("content", content);
		out.put("title", post.get("title"));
		out.put("create_time", Backend.num(time));
		return out;
	}
}
