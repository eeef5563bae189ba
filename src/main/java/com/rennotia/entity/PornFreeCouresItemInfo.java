/*
 * One progress entry: its timestamp and its text, both read-only.
 */
package com.rennotia.entity;

/**
 * 戒色历程记录
 */
public class PornFreeCouresItemInfo {

	private long create_time;// 记录时间

	private String content;// 记录内容

	public long getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

}
