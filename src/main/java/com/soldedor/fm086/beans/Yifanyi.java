/*
 * Holds one record of language, create and finish dates, cost, wordCount and an imgUrl, with every
 * value, id included, kept as a String.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Yifanyi implements Serializable{

	private static final long serialVersionUID = 8655576806601522817L;

	private String id;
	private String language;
	/**
	 * CreateDate and FinishDate are raw strings; no date parsing or ordering check happens here.
	 */
	private String CreateDate;
	private String FinishDate;
	/**
	 * cost and wordCount are text, so numeric use needs parsing by the caller, and null means
	 * unset.
	 */
	private String cost;
	private String wordCount;
	private String imgUrl;
	
	public String getCost() {
		return cost;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public String getFinishDate() {
		return FinishDate;
	}
	public String getId() {
		return id;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getLanguage() {
		return language;
	}
	public String getWordCount() {
		return wordCount;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public void setFinishDate(String finishDate) {
		FinishDate = finishDate;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setWordCount(String wordCount) {
		this.wordCount = wordCount;
	}
	
}
