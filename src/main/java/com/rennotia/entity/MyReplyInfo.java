/*
 * Read-only record of one reply to the user: who replied, on which post and floor, what was said
 * and when. Every field has only a getter; nothing in the class writes them.
 */
package com.rennotia.entity;

/**
 * 回复我的
 */
public class MyReplyInfo {

	private String id;// 回复id

	private String post_id;// 帖子id

	private String uid;// 用户id

	private String nickname;// 用户昵称

	private String avatar;// 用户头像

	/**
	 * Only the two strings lzl and post are expected here.
	 */
	private String type;// 类型，lzl或post

	/**
	 * Together with post_id, this locates the floor a reply sits under.
	 */
	private String to_f_reply_id;// 所在楼层id

	private String content;// 回复内容

	private String title;// 帖子标题

	private long create_time;// 回复时间

	public String getId() {
		return id;
	}

	public String getPost_id() {
		return post_id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getType() {
		return type;
	}

	public String getTo_f_reply_id() {
		return to_f_reply_id;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public long getCreate_time() {
		return create_time;
	}

}
