/*
 * Holds one library category's name, numeric ID and item count as a serializable bean with plain
 * getters and setters.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * 资料库分类数量实体类
 */
public class ZiliaokuNumber implements Serializable {
	
	private static final long serialVersionUID = 8007963991189832456L;
	private String categoryName;//分类名称
	private int categoryid;//分类ID
	/**
	 * As an int this defaults to 0 when never set, so a missing count looks the same as an empty
	 * category.
	 */
	private int cnt;//资料数量
	
	public String getCategoryName() {
		return categoryName;
	}
	public int getCategoryid() {
		return categoryid;
	}
	public int getCnt() {
		return cnt;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}
	public void setCnt(int cnt) {
		this.cnt = cnt;
	}
	
}
