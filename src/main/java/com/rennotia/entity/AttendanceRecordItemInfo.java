package com.rennotia.entity;

/**
 * 签到记录
 */
public class AttendanceRecordItemInfo {

	/**
	 * The calendar marks the day of create_time, unix seconds like the other entities.
	 */
	private String id;// 记录id

	private String uid;// 用户id

	private long create_time;// 签到时间（秒）

	private String content;// 签到内容

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

}
