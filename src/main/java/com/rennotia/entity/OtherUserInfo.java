/*
 * Profile of another user; isfollow and sex are ints, while every other field, numeric-looking
 * ones included, is a string.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 他人信息
 */
public class OtherUserInfo implements Serializable {
	public String title;
	public String nickname;
	public String fans;
	public String age;
	public String pos_province;
	public String age_lu;
	public String total_num;
	public String ranking;
	public int isfollow;
	public int sex;
	public String avatar32;
}
