package com.rennotia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子
 */
public class PostsInfo implements Serializable {

	/**
	 * reply_count is a string because it goes straight into TextView.setText. support, isSupport
	 * and isBookmark are ints.
	 */
	private String id;// 帖子id

	private String uid;// 用户id

	private String avatar;// 用户头像

	private String nickname;// 用户昵称

	private String diwei;// 等级

	private long create_time;// 创建时间

	private String title;// 标题

	private String content;// 帖子内容（HTML）

	private int support;// 点赞数

	private int isSupport;// 点赞状态，0未赞 1已赞

	private String reply_count;// 回复次数

	private int isBookmark;// 收藏状态，0未收藏 1已收藏

	private String forum_title;// 论坛标题

	private List<PostsImageInfo> images;// 帖子图片

	private List<PostsReviewInfo> pinglun;// 评论列表

	public String getId() {
		return id;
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

	public String getDiwei() {
		return diwei;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}

	public String getReply_count() {
		return reply_count;
	}

	public int getIsBookmark() {
		return isBookmark;
	}

	public String getForum_title() {
		return forum_title;
	}

	public List<PostsImageInfo> getImages() {
		return images;
	}

	public List<PostsReviewInfo> getPinglun() {
		return pinglun;
	}

}
