/*
 * Mutable title and score pair built locally; score is a string, so it can hold a number or a text
 * note.
 */
package com.rennotia.entity;

/**
 * 我的排名Item（本地组装，非接口返回）
 */
public class MyRankingItemInfo {

	private String title;// 标题

	private String score;// 分值或说明

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
