package com.rennotia.entity;

/**
 * 论坛列表
 */
public class CommunicationInfo {

	/**
	 * One forum. logo and background are relative and need a base address before loading.
	 */
	public String id;//论坛ID

	public String title;//论坛名称

	public String logo;//相对地址
	
	public String background;//相对地址

	public int sort;

	public int status;

	public String allow_user_group;
	
	public String topic_count;//论坛帖子总数
	
	public int post_count;//论坛回复数
	
	public String total_count;//未读数
	
	public long create_time;

}
