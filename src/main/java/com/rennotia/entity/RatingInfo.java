/*
 * A string triple of start, latt and diwei, exposed through getters and setters and used as the
 * items of MyRankingInfo's SysScore list.
 */
package com.rennotia.entity;

import java.io.Serializable;

/**
 * 积分对应等级
 */
public class RatingInfo implements Serializable {

	private String start;

	private String latt;

	private String diwei;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getLatt() {
		return latt;
	}

	public void setLatt(String latt) {
		this.latt = latt;
	}

	public String getDiwei() {
		return diwei;
	}

	public void setDiwei(String diwei) {
		this.diwei = diwei;
	}

}
