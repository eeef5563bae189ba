package com.rennotia.entity;

/**
 * 耻辱榜
 */
public class ShameListItemInfo {
	/**
	 * create_time and last_time are strings here, unlike the long times elsewhere.
	 */
	public String id;
	//用户id
	public String uid;
	//用户昵称
	public String nickname;
	//头像地址
	public String avatar;
	//首次操作时间
	public String create_time;
	//最后操作时间
	public String last_time;
	//状态
	public String status;

}
