/*
 * One leave message: id, author nickname, avatar and uid, content, talk_id and create_time.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 留言通信
 */
public class LeaveMessageItemInfo implements Serializable {

	public String id;
	
	public String nickname;//用户名称
	
	public String avatar;
	
	public String content;//内容
	
	public String talk_id;//留言id

	public String uid;//用户标示
	
	public long create_time;
	
}
