/*
 * Holds ranking data behind getters and setters: diwei, paiming and score, the cScore and cDiwei
 * pair, and two lists, SysScore of RatingInfo and SysRule of ScoreRuleInfo. All scalar values are
 * strings, so callers must parse them before comparing scores or ranks.
 */
package com.rennotia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的排名
 */
public class MyRankingInfo implements Serializable{

	private String diwei;

	private String paiming;
	
	private String score;

	private String cScore;// 差什么分

	private String cDiwei;// 就可以成为什么位，如8位

	/**
	 * This field name is capitalized, and setSysScore can assign it without this because its
	 * parameter is spelled sysScore.
	 */
	private List<RatingInfo> SysScore;

	private List<ScoreRuleInfo> SysRule;

	public String getDiwei() {
		return diwei;
	}

	public void setDiwei(String diwei) {
		this.diwei = diwei;
	}

	public String getPaiming() {
		return paiming;
	}

	public void setPaiming(String paiming) {
		this.paiming = paiming;
	}

	public String getcScore() {
		return cScore;
	}

	public void setcScore(String cScore) {
		this.cScore = cScore;
	}

	public String getcDiwei() {
		return cDiwei;
	}

	public void setcDiwei(String cDiwei) {
		this.cDiwei = cDiwei;
	}

	public List<RatingInfo> getSysScore() {
		return SysScore;
	}

	public void setSysScore(List<RatingInfo> sysScore) {
		SysScore = sysScore;
	}

	public List<ScoreRuleInfo> getSysRule() {
		return SysRule;
	}

	public void setSysRule(List<ScoreRuleInfo> sysRule) {
		SysRule = sysRule;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
