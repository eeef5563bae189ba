/*
 * One entry of the statistics: a date in create_time and that date's count.
 */
package com.rennotia.entity;

/**
 * 射精冲动统计
 */
public class SpermImpulseStatisticalInfo {

	private long create_time;// 日期

	private int count;// 次数

	public long getCreate_time() {
		return create_time;
	}

	public int getCount() {
		return count;
	}

}
