/*
 * One page of private letters: int paging counters plus MyPrivateLetterItemInfo items.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 我的私信
 */
public class MyPrivateLetterInfo {
	public int pagenum;
	public int totalpage;
	public int pagesize;
	public int totalcount;
	public boolean hasNextPage;
	public List<MyPrivateLetterItemInfo> pagedatas;

}
