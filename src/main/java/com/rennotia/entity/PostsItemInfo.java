package com.rennotia.entity;

import java.util.List;

/**
 * 帖子列表（分页，带置顶帖子）
 */
public class PostsItemInfo extends MyPostsInfo {

	/**
	 * The same page as MyPostsInfo plus the pinned posts in top.
	 */
	private List<PostsTopInfo> top;// 置顶帖子

	public List<PostsTopInfo> getTop() {
		return top;
	}

}
