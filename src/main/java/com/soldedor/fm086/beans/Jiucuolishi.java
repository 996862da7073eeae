/*
 * Holds one record with a Chinese and an English text and ids. It keeps audit state in two forms,
 * the audit String and the audit_val int, plus an audit detail and two audit time strings.
 * Accessors are plain field reads and writes with no conversion.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Jiucuolishi implements Serializable{

	private static final long serialVersionUID = -212763977696591230L;
	
	private int id;
	private String chinese;
	private String english;
	/**
	 * audit and audit_val are independent fields; setting one does not update the other, so
	 * callers keep them in step.
	 */
	private String audit;
	private int audit_val;
	private String auditDetail;
	private String audittime;
	private String audittime1;
	private int newdictId;
	/**
	 * An int flag, not a boolean; an unset value reads as 0.
	 */
	private int isEN;
	public String getAudit() {
		return audit;
	}
	public String getAuditDetail() {
		return auditDetail;
	}
	public int getAudit_val() {
		return audit_val;
	}
	public String getAudittime() {
		return audittime;
	}
	public String getAudittime1() {
		return audittime1;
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
	public int getIsEN() {
		return isEN;
	}
	public int getNewdictId() {
		return newdictId;
	}
	public void setAudit(String audit) {
		this.audit = audit;
	}
	public void setAuditDetail(String auditDetail) {
		this.auditDetail = auditDetail;
	}
	public void setAudit_val(int audit_val) {
		this.audit_val = audit_val;
	}
	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}
	public void setAudittime1(String audittime1) {
		this.audittime1 = audittime1;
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
	public void setIsEN(int isEN) {
		this.isEN = isEN;
	}
	public void setNewdictId(int newdictId) {
		this.newdictId = newdictId;
	}
	
}
