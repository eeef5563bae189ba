/*
 * One exercise or diet item with its reward, the number of users who finished it, and this user's
 * done flag.
 */
package com.rennotia.entity;

/**
 * 运动&饮食
 */
public class SportInfo {

	private String id;// 项目id

	private String title;// 名称

	private String score;// 完成可得经验

	private String count;// 完成人数

	private int isWan;// 完成状态，0未完成 1已完成

	private String action;// 运动类型

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getScore() {
		return score;
	}

	public String getCount() {
		return count;
	}

	public int getIsWan() {
		return isWan;
	}

	/**
	 * isWan is the only field with a setter, so only completion can change locally.
	 */
	public void setIsWan(int isWan) {
		this.isWan = isWan;
	}

	public String getAction() {
		return action;
	}

}
