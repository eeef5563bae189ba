/*
 * Update metadata: version_id is an int compared with versionCode, name and description describe
 * the release, and url points to the download.
 */
package com.rennotia.entity;

/**
 * 版本信息
 */
public class VersionInfo {

	private int version_id;// 版本号，与versionCode比较

	private String name;// 版本名称

	private String description;// 更新说明

	private String url;// 下载地址

	public int getVersion_id() {
		return version_id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

}
