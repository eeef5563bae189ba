/*
 * One page of WithTheBrothersItemInfo entries with int paging counters and hasNextPage.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 与兄弟同行
 */
public class WithTheBrothersInfo {

	public int pagenum;
	public int totalpage;
	public int pagesize;
	public int totalcount;
	public boolean hasNextPage;
	public List<WithTheBrothersItemInfo> pagedatas;

}
