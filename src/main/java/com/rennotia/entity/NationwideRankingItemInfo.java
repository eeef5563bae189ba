package com.rennotia.entity;

/**
 * 全国排名Item
 */
public class NationwideRankingItemInfo {

	/**
	 * score is a string because it goes straight into TextView.setText.
	 */
	private String uid;// 用户id

	private String nickname;// 用户昵称

	private String score;// 分数

	private String path;// 头像地址

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getScore() {
		return score;
	}

	public String getPath() {
		return path;
	}

}
