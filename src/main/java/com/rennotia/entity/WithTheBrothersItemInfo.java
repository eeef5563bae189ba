/*
 * One entry: nickname, avatar, uid, zid and title strings plus a long create_time.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 与兄弟同行
 */
public class WithTheBrothersItemInfo implements Serializable {

	public String nickname;
	
	public String avatar;//用户头像
	
	public String uid;//用户id号
	
	public String zid;
	
	public long create_time;
	
	public String title;//用户称谓

}
