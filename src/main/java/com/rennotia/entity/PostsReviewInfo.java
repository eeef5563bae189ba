/*
 * One comment floor on a post: author, text, time and the nested replies in ping. It is
 * Serializable because PostsInfo.pinglun holds these.
 */
package com.rennotia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子评论（楼层）
 */
public class PostsReviewInfo implements Serializable {

	private String id;// 评论id

	private String post_id;// 帖子id

	private String uid;// 用户id

	private String avatar;// 用户头像

	private String nickname;// 用户昵称

	private long create_time;// 评论时间

	private String content;// 评论内容

	/**
	 * Serializing this object also serializes each list element, which PostsReviewDetailInfo
	 * allows.
	 */
	private List<PostsReviewDetailInfo> ping;// 楼中楼回复

	public String getId() {
		return id;
	}

	public String getPost_id() {
		return post_id;
	}

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public List<PostsReviewDetailInfo> getPing() {
		return ping;
	}

}
