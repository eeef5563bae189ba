package com.rennotia.entity;

import java.io.Serializable;

/**
 * 我的私信
 */
public class MyPrivateLetterItemInfo implements Serializable{

	/**
	 * One private message, plus the user's uid, nickname and avatar.
	 */
	public String content;//私信内容
	
	public String talk_id;
	
	public long create_time;//时间
	
	public String uid;//用户标识符
	
	public String nickname;//用户昵称
	
	public String avatar;//用户头像
	
}
