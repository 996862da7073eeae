/*
 * Serializable entry with category, int id, Chinese and English text, a trackTime string and an
 * onsymbol string.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

//扩容表
public class ExpandVocabularyHistoryBean implements Serializable{
	/**
	 * The explicit serialVersionUID of 1 stays fixed, so serialized copies stay readable after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String category;
	private int id;
	private String chinese;
	private String english;
	private String trackTime;
	private String onsymbol;
	
	/**
	 * The no-argument constructor lets reflection-based mappers create an empty instance and fill
	 * it with setters.
	 */
	public ExpandVocabularyHistoryBean()  {
		
	}
	/**
	 * Sets all six fields at once, in the parameter order category, id, chinese, english,
	 * trackTime, onsymbol; swapping the string arguments compiles silently.
	 */
	public ExpandVocabularyHistoryBean( String category,int id,String chinese,
			String english,String trackTime,String onsymbol) {
		super();

		this.category = category;
		this.id = id;
		this.chinese = chinese;
		this.english = english;
		this.trackTime =trackTime;
		this.onsymbol=onsymbol;
	}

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

	public String getOnsymbol() {
		return onsymbol;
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

	public void setOnsymbol(String onsymbol) {
		this.onsymbol = onsymbol;
	}

	public void setTrackTime(String trackTime) {
		this.trackTime = trackTime;
	}


	
}
