package com.rennotia.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 用户信息（登录返回，同时存入本地数据库）
 */
public class UserInfo {

	/**
	 * uid is the database key. first and end are unix seconds held as strings, empty when there
	 * is no streak.
	 */
	@Id
	private String uid;// 用户id

	private String first;// 连续签到开始时间（秒）

	private String end;// 最后签到时间（秒）

	private String diwei;// 地位

	private int count;// 射精次数

	private int checkCount;// 连续签到天数

	private String nickname;// 昵称

	private String avatar;// 头像地址

	public String getUid() {
		return uid;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getDiwei() {
		return diwei;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCheckCount() {
		return checkCount;
	}

	public void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

}
