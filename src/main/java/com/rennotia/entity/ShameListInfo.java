/*
 * One page of shame list entries with int paging counters and a hasNextPage flag.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 耻辱榜
 */
public class ShameListInfo {

	public int pagenum;
	public int totalpage;
	public int pagesize;
	public int totalcount;
	public boolean hasNextPage;
	public List<ShameListItemInfo> pagedatas;

}
