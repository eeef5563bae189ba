/*
 * One followed-user entry holding avatar32, title, nickname and uid strings.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 我关注的人Item信息
 */
public class AttentionFansItemInfo implements Serializable {
	public String avatar32;
	public String title;
	public String nickname;
	public String uid;
}
