/*
 * A school article as listed: numeric id, title, summary, cover address, view count held as a
 * string, and publish time.
 */
package com.rennotia.entity;

/**
 * 学堂文章
 */
public class SchoolItemInfo {

	private int id;// 文章id

	private String title;// 标题

	private String description;// 简介

	private String path;// 封面地址

	private String view;// 浏览次数

	private long create_time;// 发布时间

	private int isbook;// 收藏状态，0未收藏 1已收藏

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPath() {
		return path;
	}

	public String getView() {
		return view;
	}

	public long getCreate_time() {
		return create_time;
	}

	public int getIsbook() {
		return isbook;
	}

	/**
	 * This is the only setter, so the bookmark flag is the only field that can change after
	 * filling: 0 or 1.
	 */
	public void setIsbook(int isbook) {
		this.isbook = isbook;
	}

}
