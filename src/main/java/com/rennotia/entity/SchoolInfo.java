/*
 * One page of school articles; only pagedatas is exposed, and the paging counts have no getter.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 学堂文章（分页）
 */
public class SchoolInfo {

	private int pagenum;
	private int totalpage;
	private int pagesize;
	private int totalcount;
	private boolean hasNextPage;
	private List<SchoolItemInfo> pagedatas;

	public List<SchoolItemInfo> getPagedatas() {
		return pagedatas;
	}

}
