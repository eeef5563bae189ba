/*
 * One page of progress records; pagedatas holds the entries, and the paging counts have no getter.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 戒色历程（分页）
 */
public class PornFreeCouresInfo {

	private int pagenum;
	private int totalpage;
	private int pagesize;
	private int totalcount;
	private boolean hasNextPage;
	private List<PornFreeCouresItemInfo> pagedatas;

	public List<PornFreeCouresItemInfo> getPagedatas() {
		return pagedatas;
	}

}
