/*
 * Pairs two lists behind getters and setters: zheng holds SymptomManagementInfo items and check
 * holds SymptomTimeInfo items. Either may be null until set.
 */
package com.rennotia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 症状管理&复查管理
 */
public class SymptomInfo implements Serializable {

	private List<SymptomManagementInfo> zheng;

	private List<SymptomTimeInfo> check;

	public List<SymptomManagementInfo> getZheng() {
		return zheng;
	}

	public void setZheng(List<SymptomManagementInfo> zheng) {
		this.zheng = zheng;
	}

	public List<SymptomTimeInfo> getCheck() {
		return check;
	}

	public void setCheck(List<SymptomTimeInfo> check) {
		this.check = check;
	}

}
