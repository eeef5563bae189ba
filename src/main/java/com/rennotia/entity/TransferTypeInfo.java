/*
 * One category for diverting attention: numeric id, title, summary and picture address. It is
 * read-only and Serializable.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 转移注意力分类
 */
public class TransferTypeInfo implements Serializable {

	private int id;// 分类id

	private String title;// 标题

	private String description;// 简介

	private String path;// 图片地址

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

}
