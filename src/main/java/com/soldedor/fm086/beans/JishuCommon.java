/*
 * List-row bean holding id, title and date as strings, filled by the JSON parser through the
 * setters.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * 文章列表条目实体类（/App/ArticleList 的 data 数组：技术标准、技术信息、专业知识）
 */
public class JishuCommon implements Serializable {

	/**
	 * A fixed value, so the serialization id does not shift when members change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 文章ID，用字符串保存：详情页以 getStringExtra("id") 读取。
	 */
	private String id;
	private String name;//标题
	private String date;//发布日期

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
