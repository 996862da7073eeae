/*
 * Holds one reply record: English and Chinese text, audit state as both the audit String and the
 * audit_val int, audit detail and time, and count and replyNum kept as Strings. It also holds
 * newword, replier, an isEN flag and a dictId. Each accessor reads or writes its field unchanged.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Woyihuifu implements Serializable{

	private static final long serialVersionUID = -2843785727154116798L;

	private int id;
	private String english;
	private String chinese;
	/**
	 * Lower-case addtime, so the accessor pair is getAddtime/setAddtime, unlike getAddTime in the
	 * other beans; code that reaches it by name must use this spelling.
	 */
	private String addtime;
	private String audit;
	/**
	 * Kept separately from audit; neither setter updates the other.
	 */
	private int audit_val;
	private String auditDetail;
	private String audittime;
	/**
	 * count and replyNum are both text and set independently; callers parse them before
	 * arithmetic.
	 */
	private String count;
	private String newword;
	private String replier;
	private int isEN;
	private int dictId;
	private String replyNum;
	
	public String getAddtime() {
		return addtime;
	}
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
	public String getChinese() {
		return chinese;
	}
	public String getCount() {
		return count;
	}
	public int getDictId() {
		return dictId;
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
	public String getNewword() {
		return newword;
	}
	public String getReplier() {
		return replier;
	}
	public String getReplyNum() {
		return replyNum;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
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
	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setDictId(int dictId) {
		this.dictId = dictId;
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
	public void setNewword(String newword) {
		this.newword = newword;
	}
	public void setReplier(String replier) {
		this.replier = replier;
	}
	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}
	
}
