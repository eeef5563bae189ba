/*
 * One page of leave messages with paging counters, a totalCheckin count and the items.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 留言实体类
 */
public class LeaveMessageInfo {

	public int pagenum;
	public int totalpage;
	public int pagesize;
	public int totalcount;
	public int totalCheckin;
	public boolean hasNextPage;
	public List<LeaveMessageItemInfo> pagedatas;

}
