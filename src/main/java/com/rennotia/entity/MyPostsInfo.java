package com.rennotia.entity;

import java.util.List;

/**
 * 我的帖子（分页）
 */
public class MyPostsInfo {

	/**
	 * One page of posts with its paging counts.
	 */
	private int pagenum;
	private int totalpage;
	private int pagesize;
	private int totalcount;
	private boolean hasNextPage;
	private List<PostsInfo> pagedatas;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public List<PostsInfo> getPagedatas() {
		return pagedatas;
	}

}
