/*
 * Process-wide singleton holding the logged-in user and the latest version info in memory. The
 * user is also written to the database, but getUserInfo reads memory only.
 */
package com.rennotia.util;

import android.content.Context;

import com.rennotia.database.DBManager;
import com.rennotia.entity.UserInfo;
import com.rennotia.entity.VersionInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

public class CacheManager {

	private static CacheManager cacheManager = null;
	private UserInfo userInfo = null;
	private VersionInfo versionInfo=null;

	private CacheManager() {
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static CacheManager getInstance() {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
		}
		return cacheManager;
	}
	/**
	 * 用户信息
	 * @param info 用户信息
	 */
	public void setUserInfo(UserInfo info,Context context) {
		userInfo = info;
		DBManager db=DBManager.getInstace(context);
		// Deleting rows with the same uid before inserting keeps one stored row per user; info
		// must be non-null.
		db.delete(UserInfo.class, WhereBuilder.b("uid", "=", info.getUid()));
		db.insert(info);
	}
	
	/**
	 * 得到用户信息
	 * @return 用户信息
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	/**
	 * 得到userId
	 * @return userId
	 */
	public String getUserInfoId() {
		String uid=null;
		if (userInfo!=null) {
			uid=userInfo.getUid();
		}
		return uid;
	}
	
	public boolean isLogin() {
		// Logged in means a cached user with a non-empty uid, so a user object without a uid
		// counts as logged out.
		if (userInfo!=null&&BIStringUtil.isNotEmpty(userInfo.getUid())) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 保存最新的版本信息
	 * @param info
	 */
	public void setVersionInfo(VersionInfo info){
		versionInfo=info;
	}
	
	public VersionInfo getVersionInfo(){
		return versionInfo;
	}
}
