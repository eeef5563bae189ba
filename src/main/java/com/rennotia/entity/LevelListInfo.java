/*
 * One page of the level list; unlike the sibling page types, its counters are strings.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 等级列表
 */
public class LevelListInfo {

	public String pagenum;
	public String totalpage;
	public String pagesize;
	public String totalcount;
	public boolean hasNextPage;
	public List<LevelListItemInfo> pagedatas;

}
