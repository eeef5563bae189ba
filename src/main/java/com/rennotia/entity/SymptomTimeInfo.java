/*
 * One day of the month paired with whether a recheck happened, 0 or 1.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 复查时间
 */
public class SymptomTimeInfo implements Serializable {

	private int key;// 当月第几天

	private int value;// 0未复查 1已复查

	public int getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}

}
