package com.rennotia.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 症状（接口返回，同时存入本地数据库）
 */
public class SymptomManagementInfo implements Serializable {

	/**
	 * zid is the database key. usercount and score are strings.
	 */
	@Id
	private String zid;// 症状id

	private String uid;// 用户id

	private String name;// 症状名称

	private String usercount;// 同症状人数

	private String score;// 今日评分

	public String getZid() {
		return zid;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getUsercount() {
		return usercount;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
