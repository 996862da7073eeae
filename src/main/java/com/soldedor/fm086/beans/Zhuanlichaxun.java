/*
 * Holds one row of an inventname, a PatentID and an sdate, all Strings passed through unchanged.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Zhuanlichaxun implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String inventname;
	/**
	 * The field name is capitalised, while the accessors give the bean property patentID.
	 */
	private String PatentID;
	private String sdate;
	
	public String getInventname() {
		return inventname;
	}
	public String getPatentID() {
		return PatentID;
	}
	public String getSdate() {
		return sdate;
	}
	public void setInventname(String inventname) {
		this.inventname = inventname;
	}
	public void setPatentID(String patentID) {
		PatentID = patentID;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	
}
