/*
 * One nested reply under a comment floor: the sender's id and nickname, the addressee's id and
 * nickname, the text, and the time.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 楼中楼回复
 */
public class PostsReviewDetailInfo implements Serializable {

	private String id;// 回复id

	private String uid;// 回复人id

	private String nickname;// 回复人昵称

	private String to_uid;// 被回复人id

	private String to_name;// 被回复人昵称

	private String content;// 回复内容

	/**
	 * Unlike the other entities, the time field here is named ctime rather than create_time.
	 */
	private long ctime;// 回复时间

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public String getTo_name() {
		return to_name;
	}

	public String getContent() {
		return content;
	}

	public long getCtime() {
		return ctime;
	}

}
