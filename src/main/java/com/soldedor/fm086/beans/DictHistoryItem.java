/*
 * Serializable entry pairing Chinese and English text with a category, an int id and a trackTime
 * string.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class DictHistoryItem implements Serializable {

	private static final long serialVersionUID = -736351105558465567L;

	private String category;
	private String chinese;
	private String english;
	private int id;
	/**
	 * trackTime is a string; any ordering by time needs the caller to parse it.
	 */
	private String trackTime;
	public String getCategory() {
		return category;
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
	public String getTrackTime() {
		return trackTime;
	}
	public void setCategory(String category) {
		this.category = category;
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
	public void setTrackTime(String trackTime) {
		this.trackTime = trackTime;
	}
	
}
