/*
 * Part of the backend stand-in (see Backend.java): forum routes (boards, posts, likes, comments, floor replies, bookmarks, reports, writing).
 * Tables: forums (the board with id "" is the hall, all posts), posts {id, forum_id ("" in the hall), uid, title, content,
 * create_time, is_top}, post_images {id, post_id, path, cpath, width, height}, replies (floors) {id, post_id, uid, content,
 * create_time}, lzl {id, post_id, floor_id, uid, to_uid, to_reply_id, content, ctime}, likes and bookmarks {uid, post_id},
 * reports {id, uid, post_id, title, description, create_time}.
 */
package backend;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Forum {

	static void register() {
		Backend.route("forum/index/indexApi", Forum::boards);
		Backend.route("forum/index/getList", Forum::boardPosts);
		Backend.route("forum/index/getAllList", req -> Backend.okPage(boardPage(req, posts(req.backend, null))));
		Backend.route("forum/index/getReply", Forum::hot);
		Backend.route("forum/index/detail", Forum::detail);
		Backend.route("forum/index/addSupport", Forum::like);
		Backend.route("forum/index/doreply", Forum::comment);
		Backend.route("forum/lzl/doSendLZLReply", Forum::floorReply);
		Backend.route("forum/index/doBookmark", req -> bookmark(req, true));
		Backend.route("forum/index/doBookmarks", req -> bookmark(req, false));
		Backend.route("face/zhengzhuang/addreport", Forum::report);
		Backend.route("forum/index/doEdit", Forum::write);
	}

	/** A post as PostsInfo gives it to the viewer (pinglun is added by the detail only). */
	static Map<String, Object> post(Backend b, Map<String, Object> row, String viewerUid) {
		Object id = row.get("id");
		Map<String, Object> out = author(b, row.get("uid"));
		out.put("id", id);
		out.put("create_time", row.get("create_time"));
		out.put("title", row.get("title"));
		out.put("content", row.get("content"));
		out.put("support", b.find("likes", "post_id", id).size());
		out.put("isSupport", b.first("likes", "uid", viewerUid, "post_id", id) == null ? 0 : 1);
		out.put("isBookmark", b.first("bookmarks", "uid", viewerUid, "post_id", id) == null ? 0 : 1);
		out.put("reply_count", String.valueOf(b.find("replies", "post_id", id).size()));
		Map<String, Object> forum = b.first("forums", "id", row.get("forum_id"));
		out.put("forum_title", forum == null ? "" : forum.get("title"));
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> img : b.find("post_images", "post_id", id)) {
			images.add(Backend.pick(img, "path", "cpath", "width", "height"));
		}
		out.put("images", images);
		return out;
	}

	/** A floor (comment) as PostsReviewInfo, with its floor replies as ping, oldest first. */
	static Map<String, Object> review(Backend b, Map<String, Object> floor) {
		Map<String, Object> out = author(b, floor.get("uid"));
		out.put("id", floor.get("id"));
		out.put("post_id", floor.get("post_id"));
		out.put("create_time", floor.get("create_time"));
		out.put("content", floor.get("content"));
		List<Map<String, Object>> ping = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> lzl : b.find("lzl", "floor_id", floor.get("id"))) {
			ping.add(floorReply(b, lzl));
		}
		out.put("ping", ping);
		return out;
	}

	/** A floor reply as PostsReviewDetailInfo. */
	static Map<String, Object> floorReply(Backend b, Map<String, Object> lzl) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", lzl.get("id"));
		out.put("to_reply_id", lzl.get("to_reply_id"));
		out.put("uid", lzl.get("uid"));
		out.put("nickname", author(b, lzl.get("uid")).get("nickname"));
		out.put("to_uid", lzl.get("to_uid"));
		out.put("to_name", author(b, lzl.get("to_uid")).get("nickname"));
		out.put("content", lzl.get("content"));
		out.put("ctime", lzl.get("ctime"));
		return out;
	}

	private static Map<String, Object> author(Backend b, Object uid) {
		Map<String, Object> user = b.first("users", "uid", uid);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("uid", uid);
		Account.name(out, user);
		out.put("diwei", user == null ? "" : Account.level(b, Backend.num(user.get("score"))));
		return out;
	}

	private static boolean top(Map<String, Object> post) {
		return "1".equals(String.valueOf(post.get("is_top")));
	}

	/** The posts of a board (all posts when forumId is null), newest first. */
	private static List<Map<String, Object>> posts(Backend b, String forumId) {
		List<Map<String, Object>> out;
		synchronized (b) {
			out = forumId == null ? new ArrayList<Map<String, Object>>(b.table("posts")) : b.find("posts", "forum_id", forumId);
		}
		out.sort(Backend.BY_TIME.reversed());
		return out;
	}

	/** One page of the posts as the asking user (uid) sees them. */
	static Map<String, Object> postPage(Req req, List<Map<String, Object>> rows) {
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : rows) {
			shown.add(post(req.backend, p, req.param("uid")));
		}
		return Backend.page(shown, req, 20);
	}

	/** A board's or the hall's page: postPage with the pinned posts as top (none unless given). */
	private static Map<String, Object> boardPage(Req req, List<Map<String, Object>> rows) {
		Map<String, Object> out = postPage(req, rows);
		out.put("top", new ArrayList<Object>());
		return out;
	}

	private static Backend.Reply boards(Req req) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> forums = req.backend.find("forums", "status", 1L);
		forums.sort(Comparator.comparingLong(f -> Backend.num(f.get("sort"))));
		for (Map<String, Object> f : forums) {
			String id = String.valueOf(f.get("id"));
			List<Map<String, Object>> posts = posts(req.backend, id.isEmpty() ? null : id);
			int replies = 0;
			for (Map<String, Object> p : posts) {
				replies += req.backend.find("replies", "post_id", p.get("id")).size();
			}
			Map<String, Object> board = new LinkedHashMap<String, Object>(f);
			board.put("topic_count", String.valueOf(posts.size()));
			board.put("post_count", replies);
			out.add(board);
		}
		return Backend.ok(out);
	}

	private static Backend.Reply boardPosts(Req req) {
		String id = req.param("id");
		if (id.isEmpty() || req.backend.first("forums", "id", id) == null) {
			return Backend.error(1, "版块不存在");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(req.backend, id)) {
			if (top(p)) {
				Map<String, Object> t = post(req.backend, p, "");
				t.put("forum_id", id);
				t.put("is_top", "1");
				top.add(t);
			} else {
				rows.add(p);
			}
		}
		Map<String, Object> out = boardPage(req, rows);
		out.put("top", top);
		return Backend.ok(out);
	}

	/** The hall's hot tab: most comments first, then the latest activity (post or comment). */
	private static Backend.Reply hot(Req req) {
		Backend b = req.backend;
		List<Map<String, Object>> rows = posts(b, null);
		Map<Object, long[]> rank = new LinkedHashMap<Object, long[]>();
		for (Map<String, Object> p : rows) {
			long last = Backend.num(p.get("create_time"));
			List<Map<String, Object>> floors = b.find("replies", "post_id", p.get("id"));
			for (Map<String, Object> r : floors) {
				last = Math.max(last, Backend.num(r.get("create_time")));
			}
			rank.put(p.get("id"), new long[] { floors.size(), last });
		}
		rows.sort(Comparator.comparingLong((Map<String, Object> p) -> rank.get(p.get("id"))[0])
				.thenComparingLong(p -> rank.get(p.get("id"))[1]).reversed());
		return Backend.okPage(boardPage(req, rows));
	}

	private static Backend.Reply detail(Req req) {
		Map<String, Object> row = req.backend.first("posts", "id", req.param("id"));
		if (row == null) {
			return Backend.error(1, "帖子不存在");
		}
		Map<String, Object> out = post(req.backend, row, req.param("uid"));
		List<Map<String, Object>> pinglun = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> floor : req.backend.find("replies", "post_id", row.get("id"))) {
			pinglun.add(review(req.backend, floor));
		}
		out.put("pinglun", pinglun);
		return Backend.ok(out);
	}

	/** The user and post a call names, or an error reply for either. */
	private static Backend.Reply check(Req req) {
		if (req.backend.first("users", "uid", req.param("uid")) == null) {
			return Backend.error(1, "请先登录");
		}
		if (req.backend.first("posts", "id", req.param("post_id")) == null) {
			return Backend.error(1, "帖子不存在");
		}
		return null;
	}

	private static Backend.Reply like(Req req) {
		Backend.Reply bad = check(req);
		if (bad != null) {
			return bad;
		}
		if (!req.backend.mark("likes", true, "uid", req.param("uid"), "post_id", req.param("post_id"))) {
			return Backend.error(500, "已经赞过了");
		}
		return Backend.ok(null);
	}

	private static Backend.Reply comment(Req req) {
		Backend.Reply bad = check(req);
		if (bad != null) {
			return bad;
		}
		if (req.param("content").isEmpty()) {
			return Backend.error(2, "回复内容不能为空");
		}
		Map<String, Object> floor = req.backend.insert("replies", "id", "post_id", req.param("post_id"), "uid",
				req.param("uid"), "content", req.param("content"), "create_time", Account.now());
		return Backend.ok(review(req.backend, floor));
	}

	private static Backend.Reply floorReply(Req req) {
		Backend b = req.backend;
		Map<String, Object> floor = b.first("replies", "id", req.param("to_f_reply_id"));
		if (b.first("users", "uid", req.param("uid")) == null) {
			return Backend.error(1, "请先登录");
		}
		if (floor == null) {
			return Backend.error(1, "评论不存在");
		}
		if (req.param("content").isEmpty()) {
			return Backend.error(2, "回复内容不能为空");
		}
		String toUid = req.param("to_uid").isEmpty() ? String.valueOf(floor.get("uid")) : req.param("to_uid");
		Map<String, Object> lzl = b.insert("lzl", "id", "post_id", floor.get("post_id"), "floor_id", floor.get("id"),
				"uid", req.param("uid"), "to_uid", toUid, "to_reply_id",
				req.param("to_reply_id").isEmpty() ? "0" : req.param("to_reply_id"), "content", req.param("content"),
				"ctime", Account.now());
		return Backend.ok(floorReply(b, lzl));
	}

	private static Backend.Reply bookmark(Req req, boolean add) {
		Backend.Reply bad = check(req);
		if (bad != null) {
			return bad;
		}
		req.backend.mark("bookmarks", add, "uid", req.param("uid"), "post_id", req.param("post_id"));
		return Backend.ok(null);
	}

	private static Backend.Reply report(Req req) {
		Backend.Reply bad = check(req);
		if (bad != null) {
			return bad;
		}
		if (req.param("title").isEmpty() || req.param("description").isEmpty()) {
			return Backend.error(2, "请填写举报标题和内容");
		}
		req.backend.insert("reports", "id", "uid", req.param("uid"), "post_id", req.param("post_id"), "title",
				req.param("title"), "description", req.param("description"), "create_time", Account.now());
		return Backend.ok(null);
	}

	private static Backend.Reply write(Req req) throws IOException {
		Backend b = req.backend;
		String forumId = req.param("forum_id");
		if (b.first("users", "uid", req.param("uid")) == null) {
			return Backend.error(1, "请先登录");
		}
		if (!forumId.isEmpty() && b.first("forums", "id", forumId) == null) {
			return Backend.error(1, "版块不存在");
		}
		if (req.param("title").isEmpty() || req.param("content").isEmpty()) {
			return Backend.error(2, "标题和内容不能为空");
		}
		List<BufferedImage> pictures = new ArrayList<BufferedImage>();
		List<File> files = new ArrayList<File>();
		for (int i = 1; i <= 5; i++) {
			File f = req.files.get("image" + i);
			if (f != null) {
				BufferedImage img = ImageIO.read(f);
				if (img == null) {
					return Backend.error(3, "图片格式不支持");
				}
				pictures.add(img);
				files.add(f);
			}
		}
		Map<String, Object> row = b.insert("posts", "id", "forum_id", forumId, "uid", req.param("uid"), "title",
				req.param("title"), "content", req.param("content"), "create_time", Account.now(), "is_top", 0L);
		for (int i = 0; i < files.size(); i++) {
			BufferedImage img = pictures.get(i);
			b.insert("post_images", "id", "post_id", row.get("id"), "path", "/uploads/" + files.get(i).getName(),
					"cpath", "/uploads/" + thumbnail(img, files.get(i)).getName(), "width", (long) img.getWidth(),
					"height", (long) img.getHeight());
		}
		return Backend.ok(post(b, row, req.param("uid")));
	}

	/** A copy at most 100 px wide or high, stored beside the upload as thumb_NAME.png. */
	private static File thumbnail(BufferedImage img, File upload) throws IOException {
		double scale = Math.min(1.0, 100.0 / Math.max(img.getWidth(), img.getHeight()));
		int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		File out = new File(upload.getParentFile(), "thumb_" + upload.getName() + ".png");
		ImageIO.write(small, "png", out);
		return out;
	}
}
