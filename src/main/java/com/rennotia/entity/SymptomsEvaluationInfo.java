/*
 * A symptom name with its list of scored entries; each entry is a time and a float score.
 */
package com.rennotia.entity;

import java.util.List;

/**
 * 症状评估
 */
public class SymptomsEvaluationInfo {

	private String name;// 症状名称

	private List<SymptomsEvaluationItemInfo> datas;// 评分记录

	public String getName() {
		return name;
	}

	public List<SymptomsEvaluationItemInfo> getDatas() {
		return datas;
	}

}
