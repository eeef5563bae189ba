/*
 * One page of followed users: int paging counters plus that page's items in pagedatas.
 */
package com.rennotia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我关注的人信息
 */
public class AttentionFansInfo implements Serializable {
	public int pagenum;
	public int totalpage;
	public int pagesize;
	public int totalcount;
	public boolean hasNextPage;
	public List<AttentionFansItemInfo> pagedatas;
}
