/*
 * Size and addresses of one post image, original and thumbnail. It is Serializable, so a
 * serialized PostsInfo can include its image list.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 帖子图片
 */
public class PostsImageInfo implements Serializable {

	private int width;// 原图宽

	private int height;// 原图高

	private String path;// 原图地址

	private String cpath;// 缩略图地址

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getPath() {
		return path;
	}

	public String getCpath() {
		return cpath;
	}

}
