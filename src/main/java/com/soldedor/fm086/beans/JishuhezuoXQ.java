/*
 * Cooperation detail bean. Every field, phone numbers included, is a string set by the JSON parser
 * through the setters, and content and experience hold HTML to be rendered rather than plain text.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * 技术合作详情实体类（/App/CooperationDetail 的 data 数组）
 */
public class JishuhezuoXQ implements Serializable {

	/**
	 * A fixed value, so the serialization id does not shift when members are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String title;//题目
	private String name;//联系人
	private String phone;//电话
	private String mobile;//手机
	private String company;//公司
	private String content;//合作内容（HTML）
	private String experience;//经验说明（HTML）
	/**
	 * 是否收藏，"0" 为未收藏。
	 */
	private String isCollect;
	private String way;//合作方式，收藏标题的 "[方式]" 前缀

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCompany() {
		return company;
	}

	public String getContent() {
		return content;
	}

	public String getExperience() {
		return experience;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public String getWay() {
		return way;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public void setWay(String way) {
		this.way = way;
	}

}
