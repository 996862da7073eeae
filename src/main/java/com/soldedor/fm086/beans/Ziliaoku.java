/*
 * Collected-material bean whose fields are all strings filled by the JSON parser. id and articleID
 * are different keys: one names the collect record, the other the material itself.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * 资料收藏条目实体类（/App/MaterialList 的 data 数组）
 */
public class Ziliaoku implements Serializable {

	/**
	 * A fixed value, so the serialization id does not shift when members change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;//收藏记录ID，删除时拼入 idList
	/**
	 * 被收藏资料的ID，用字符串保存：详情页以 getStringExtra("id") 读取。
	 */
	private String articleID;
	private String articleTitle;//标题（技术合作为 "[方式] 标题"）
	private String subtitle;//副标题
	private String categoryName;//分类名称
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String addTime;//收藏时间，"yyyy-MM-dd HH:mm:ss"

	public String getId() {
		return id;
	}

	public String getArticleID() {
		return articleID;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

}
