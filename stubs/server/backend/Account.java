/*
 * Part of the backend stand-in (see Backend.java): account routes (register, login, profile, update check,
 * about page, feedback, push binding) and the user's stats as the login reply carries them.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Account {

	static void register() {
		Backend.route("home/user/register", Account::register);
		Backend.route("home/user/login", Account::login);
		Backend.route("home/user/editInfo", Account::editInfo);
		Backend.route("face/zhengzhuang/androidUpdate", Account::update);
		Backend.route("detail/index/about", req -> Backend.html(page("关于", String.valueOf(
				req.backend.table("about").get(0).get("content")))));
		Backend.route("face/public/yijian", Account::feedback);
		Backend.route("face/public/getUserInfo", Account::pushBind);
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Backend.Reply register(Req req) {
		String name = req.param("username");
		String pwd = req.param("password");
		if (name.isEmpty() || pwd.length() < 6 || pwd.length() > 30) {
			return Backend.error(400, "用户名或密码格式不正确");
		}
		synchronized (req.backend) {
			if (req.backend.first("users", "username", name) != null) {
				return Backend.error(200, "用户名已存在");
			}
			req.backend.insert("users", "uid", "username", name, "password", pwd, "nickname", name,
					"avatar", "/default_avatar.png", "sex", "", "age", "", "pos_province", "", "score", 0L,
					"first", "", "end", "", "checkCount", 0L, "status", 1L);
		}
		return Backend.ok(null);
	}

	private static Backend.Reply login(Req req) {
		Map<String, Object> user = req.backend.first("users", "username", req.param("username"));
		if (user == null || !String.valueOf(user.get("password")).equals(req.param("password"))) {
			return Backend.error(300, "用户名或密码错误");
		}
		if (!"1".equals(String.valueOf(user.get("status")))) {
			return Backend.error(100, "账号已被禁用");
		}
		return Backend.ok(stats(req.backend, user));
	}

	/** The user as the login reply gives it: stats computed now. */
	static Map<String, Object> stats(Backend b, Map<String, Object> user) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "uid", "nickname", "avatar", "sex", "age", "pos_province", "score", "first",
				"end", "checkCount" }) {
			out.put(k, user.get(k));
		}
		out.put("count", b.find("jing", "uid", user.get("uid")).size());
		out.put("diwei", level(b, Backend.num(user.get("score"))));
		return out;
	}

	/** The level bands, lowest start first. */
	static List<Map<String, Object>> levels(Backend b) {
		List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>(b.table("levels"));
		levels.sort(Comparator.comparingLong(l -> Backend.num(l.get("start"))));
		return levels;
	}

	/** The level title whose score band holds the score. */
	static String level(Backend b, long score) {
		String title = "";
		for (Map<String, Object> l : levels(b)) {
			if (score >= Backend.num(l.get("start"))) {
				title = String.valueOf(l.get("diwei"));
			}
		}
		return title;
	}

	/** Puts the user's nickname and avatar (none and the default avatar when there is no such user). */
	static void name(Map<String, Object> out, Map<String, Object> user) {
		out.put("nickname", user == null ? "" : user.get("nickname"));
		out.put("avatar", user == null ? "/default_avatar.png" : user.get("avatar"));
	}

	private static Backend.Reply editInfo(Req req) {
		Map<String, Object> user = req.backend.first("users", "uid", req.param("uid"));
		if (user == null) {
			return Backend.error(1, "用户不存在");
		}
		if (req.param("nickname").isEmpty()) {
			return Backend.error(2, "昵称不能为空");
		}
		for (String k : new String[] { "nickname", "sex", "age", "pos_province" }) {
			if (req.params.containsKey(k)) {
				user.put(k, req.param(k));
			}
		}
		return Backend.ok(null);
	}

	private static Backend.Reply update(Req req) throws IOException {
		Map<String, Object> version = req.backend.table("versions").get(req.backend.table("versions").size() - 1);
		File apk = new File(req.backend.uploads, "pornfree.apk");
		if (!apk.isFile()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(String.valueOf(version.get("name")).getBytes(StandardCharsets.UTF_8));
			zip.close();
			Files.write(apk.toPath(), bytes.toByteArray());
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>(version);
		out.put("url", "https://app.example/uploads/" + apk.getName());
		return Backend.ok(out);
	}

	private static Backend.Reply feedback(Req req) {
		if (req.param("content").isEmpty()) {
			return Backend.error(1, "反馈内容不能为空");
		}
		req.backend.insert("feedback", "id", "uid", req.param("uid"), "content", req.param("content"), "create_time", now());
		return Backend.ok(null);
	}

	/** Stores the push binding sent after a bind (the app ignores the reply) and answers with the user's binding. */
	private static Backend.Reply pushBind(Req req) {
		Map<String, Object> user = req.backend.first("users", "uid", req.param("uid"));
		if (user == null) {
			return Backend.error(1, "用户不存在");
		}
		if (!req.param("user_id").isEmpty()) {
			user.put("push_user_id", req.param("user_id"));
			user.put("push_channel_id", req.param("channel_id"));
			user.put("push_type", req.param("type"));
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("uid", user.get("uid"));
		out.put("user_id", user.get("push_user_id"));
		out.put("channel_id", user.get("push_channel_id"));
		out.put("type", user.get("push_type"));
		return Backend.ok(out);
	}
}
