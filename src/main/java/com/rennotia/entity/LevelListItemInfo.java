/*
 * One level list entry: uid, nickname, score and avatar, all strings.
 */
package com.rennotia.entity;

/**
 * 等级列表Item
 */
public class LevelListItemInfo {

	public String uid;

	public String nickname;

	public String score;

	public String avatar;

}
