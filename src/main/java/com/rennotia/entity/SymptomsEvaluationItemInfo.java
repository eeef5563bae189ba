/*
 * One scored entry: when it was rated and the float score.
 */
package com.rennotia.entity;

/**
 * 症状评估记录
 */
public class SymptomsEvaluationItemInfo {

	private long create_time;// 评分时间

	private float score;// 评分

	public long getCreate_time() {
		return create_time;
	}

	public float getScore() {
		return score;
	}

}
