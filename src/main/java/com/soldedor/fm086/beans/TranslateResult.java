/*
 * Holds one translation entry with English and Chinese text, an int id, an isCollect flag, and
 * optional audit, publisher and onsymbol strings. Objects are built either empty, to be filled
 * through setters, or with the four core values through the second constructor.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class TranslateResult implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String english;
	private String chinese;
	/**
	 * An int flag rather than a boolean; 0 when unset.
	 */
	private int isCollect;
	private String audittime;
	private String auditDetail;
	private String publisher;
	/**
	 * Neither constructor assigns it; only setOnsymbol does.
	 */
	private String onsymbol;
	
	/**
	 * Leaves every field at its default, 0 for id and isCollect and null for the Strings, so
	 * setters can populate it afterwards.
	 */
	public TranslateResult() {
		
	}
	
	/**
	 * Only id, english, chinese and isCollect are stored. The remaining fields keep their defaults
	 * (null) until a setter runs.
	 */
	public TranslateResult(int id, String english,
			String chinese,int isCollect) {
		this.id=id;
		this.english=english;
		this.chinese=chinese;
		this.isCollect=isCollect;
	}
	public String getAuditDetail() {
		return auditDetail;
	}
	public String getAudittime() {
		return audittime;
	}
	public String getChinese() {
		return chinese;
	}
	public String getEnglish() {
		return english;
	}
	public int getId() {
		return id;
	}
	public int getIsCollect() {
		return isCollect;
	}
	public String getOnsymbol() {
		return onsymbol;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setAuditDetail(String auditDetail) {
		this.auditDetail = auditDetail;
	}
	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}
	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
	public void setEnglish(String english) {
		this.english = english;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}
	public void setOnsymbol(String onsymbol) {
		this.onsymbol = onsymbol;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

}
