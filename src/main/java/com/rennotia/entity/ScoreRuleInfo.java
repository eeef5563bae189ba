/*
 * Mutable name and description pair for one points rule. It is Serializable, so Java serialization
 * can write it whole.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 积分规则
 */
public class ScoreRuleInfo implements Serializable {

	private String title;// 规则名称

	private String remark;// 规则说明

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
