/*
 * Serializable xUtils entity whose only field is a preset String primary key.
 */
package com.rennotia.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 挂号定时实体
 */
public class RegistrationTimingInfo implements Serializable {

	@Id
	private String id = "1";// 当前定时只需要唯一一个，这里id主键都是1

}
