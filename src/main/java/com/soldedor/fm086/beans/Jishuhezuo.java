/*
 * Carries one listing row: a title, a CoopID, an addTime, and a numeric tp with its display text
 * tpName.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Jishuhezuo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * tp and tpName are set separately and nothing here keeps them consistent; an unset tp reads
	 * as 0.
	 */
	private int tp;
	private String CoopID;
	private String addTime;
	private String tpName;

	public String getAddTime() {
		return addTime;
	}

	public String getCoopID() {
		return CoopID;
	}

	public String getTitle() {
		return title;
	}

	public int getTp() {
		return tp;
	}

	public String getTpName() {
		return tpName;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setCoopID(String coopID) {
		CoopID = coopID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public void setTpName(String tpName) {
		this.tpName = tpName;
	}
	
}
