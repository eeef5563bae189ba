/*
 * One page of check-in records; pagedatas holds the entries, and the paging counts have no getter
 * here.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 签到记录（分页）
 */
public class AttendanceRecordInfo {

	private int pagenum;
	private int totalpage;
	private int pagesize;
	private int totalcount;
	private boolean hasNextPage;
	private List<AttendanceRecordItemInfo> pagedatas;

	public List<AttendanceRecordItemInfo> getPagedatas() {
		return pagedatas;
	}

}
