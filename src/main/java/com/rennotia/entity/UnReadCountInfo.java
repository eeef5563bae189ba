/*
 * Unread count row keyed by the uid cached at construction, so constructing one needs
 * CacheManager's user info present.
 */
package com.rennotia.entity;

import com.rennotia.util.CacheManager;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 未读数
 */
public class UnReadCountInfo implements Serializable {

	@Id
	public String id = CacheManager.getInstance().getUserInfo().getUid();
	public int count;

}
