/*
 * Holds one user profile: contact details (mail, mobile, weixin, address, postcode), company
 * fields, and region values. The ewm and logo values each have their own timestamp string. Every
 * accessor is a direct field read or write with no validation, and nothing is set at construction,
 * so unset ints read 0 and Strings null.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * The serialization ID is derived by the JVM from the class shape, so adding, removing or retyping
 * a field stops older serialized copies from being read back.
 */
public class UserInfo implements Serializable {

	private String address;

	/**
	 * province, city and county are int codes while country is a String, so region values are
	 * compared in different ways; unset codes read as 0.
	 */
	private int city;

	private int companyMember;

	private String companyName;

	private String country;

	private int county;

	private String ewm;

	private int id;

	private String logo;

	private String mail;

	private String mobile;

	private int model;

	private String name;

	private String postcode;

	private int province;

	private String rcode;

	/**
	 * Kept beside ewm but set separately; setting ewm does not update this timestamp.
	 */
	private String timeStampEwm;

	/**
	 * Likewise independent of logo; nothing here updates it when logo changes.
	 */
	private String timeStampLogo;

	/**
	 * type and userType are separate int fields with no link in this class; each reads 0 until
	 * set.
	 */
	private int type;

	private int userType;

	private String weixin;

	public String getAddress() {
		return address;
	}

	public int getCity() {
		return city;
	}

	public int getCompanyMember() {
		return companyMember;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCountry() {
		return country;
	}

	public int getCounty() {
		return county;
	}

	public String getEwm() {
		return ewm;
	}

	public int getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getMail() {
		return mail;
	}

	public String getMobile() {
		return mobile;
	}

	public int getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public String getPostcode() {
		return postcode;
	}

	public int getProvince() {
		return province;
	}

	public String getRcode() {
		return rcode;
	}

	public String getTimeStampEwm() {
		return timeStampEwm;
	}

	public String getTimeStampLogo() {
		return timeStampLogo;
	}

	public int getType() {
		return type;
	}

	public int getUserType() {
		return userType;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setCompanyMember(int companyMember) {
		this.companyMember = companyMember;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCounty(int county) {
		this.county = county;
	}

	public void setEwm(String ewm) {
		this.ewm = ewm;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public void setTimeStampEwm(String timeStampEwm) {
		this.timeStampEwm = timeStampEwm;
	}

	public void setTimeStampLogo(String timeStampLogo) {
		this.timeStampLogo = timeStampLogo;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

}
