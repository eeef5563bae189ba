/*
 * Holds one carousel picture's address, read through getPath.
 */
package com.rennotia.entity;

/**
 * 轮播图片
 */
public class ImageInfo {

	private String path;// 图片地址

	public String getPath() {
		return path;
	}

}
