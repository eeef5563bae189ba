package com.rennotia.entity;

/**
 * 最新发表置顶帖子
 */
public class PostsTopInfo {

	//用户帖子部分
	public String id;
	
	public String avatar;//用户头像
	
	public String nickname;//用户姓名
	
	public String diwei;//等级
	
	public String bookmark;//等级图标
	
	public String forum_id;//论坛id
	
	public String forum_title;//论坛标题
	
	//最新发表的帖子
	public String title;//标题
	
	/**
	 * create_time, update_time and last_reply_time are longs, while the counts are strings.
	 */
	public long create_time;//创建时间
	
	public String status;
	
	public String content;//帖子内容
	
	public String types;//最新标识
	
	public String uid;//用户id
	
	public String view_count;//浏览次数
	
	public String reply_count;//回复次数
	
	public long update_time;
	
	public long last_reply_time;
	
	/**
	 * is_top and isSupport are strings, so test them by value, not as booleans.
	 */
	public String is_top;//是否置顶
	
	//帖子点赞状态
	public String parse;//点赞数
	
	public String support;//我想帮助
	
	public String isSupport;//帮助状态

}
