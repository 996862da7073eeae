/*
 * Article detail bean with title, date, view count, collect flag and HTML body, all strings set by
 * the JSON parser.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * 文章详情实体类（/App/Article 的 data 数组：技术标准、技术信息、专业知识）
 */
public class JishuxinxiXQ implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;//标题
	private String date;//发布时间
	/**
	 * The count is text, so it must be parsed before any arithmetic.
	 */
	private String see;//浏览量
	/**
	 * 是否收藏，"0" 为未收藏。
	 */
	private String isCollect;
	private String content;//正文（HTML）

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getSee() {
		return see;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public String getContent() {
		return content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSee(String see) {
		this.see = see;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
