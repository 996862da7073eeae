/*
 * Immutable row for the word-detail list, built by one of two constructors and read only through
 * getters.
 */
package com.soldedor.fm086.beans;

/**
 * 单词详情列表的一行。type 即列表的 ViewType：
 * 1 中文，2 英文释义，3 来源，4 例句，5 相关词（中文 name、英文 english、词条 id）。
 */
public class WordDateilBeans {

	private int type;
	private String name;
	private String english;
	private int id;

	/**
	 * Rows of types 1 to 4 carry only name; english stays null and id stays 0.
	 */
	public WordDateilBeans(int type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * 相关词行（type 5）。
	 */
	public WordDateilBeans(String name, String english, int id) {
		this.type = 5;
		this.name = name;
		this.english = english;
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getEnglish() {
		return english;
	}

	public int getId() {
		return id;
	}

}
