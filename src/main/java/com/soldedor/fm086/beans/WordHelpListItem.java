/*
 * Holds one help-list entry: content, addTime, an isPerfect marker with its PerfectContent and
 * PerfectTime, and a replyNum, all kept as Strings.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class WordHelpListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String content;
	private String addTime;
	/**
	 * A String, not a boolean, so callers compare its text rather than test it directly.
	 */
	private String isPerfect;
	private String PerfectContent;
	/**
	 * Text, so a reply count must be parsed before any arithmetic.
	 */
	private String replyNum;
	private String PerfectTime;
	
	
	public WordHelpListItem() {

	}

	/**
	 * Sets four fields only; replyNum and PerfectTime stay null until their setters run.
	 */
	public WordHelpListItem(String content, String addTime, String isPerfect,
			String perfectContent) {
		this.content = content;
		this.addTime = addTime;
		this.isPerfect = isPerfect;
		PerfectContent = perfectContent;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getContent() {
		return content;
	}

	public String getIsPerfect() {
		return isPerfect;
	}

	public String getPerfectContent() {
		return PerfectContent;
	}

	public String getPerfectTime() {
		return PerfectTime;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsPerfect(String isPerfect) {
		this.isPerfect = isPerfect;
	}

	public void setPerfectContent(String perfectContent) {
		PerfectContent = perfectContent;
	}

	public void setPerfectTime(String perfectTime) {
		PerfectTime = perfectTime;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}
	
}
