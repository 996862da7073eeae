/*
 * Holds the detail record of one patent query result as a serializable bean. Every data field,
 * including dates, page counts and the favourite flag, is kept as a String. Each field has a
 * matching getter and setter that only reads or assigns it, with no checks or conversion.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * 专利查询详情实体类
 */
public class ZhuanlichaxunXQ implements Serializable {

	/**
	 * Declared explicitly so the serialization stream identifier does not depend on the default
	 * computed from the class shape. Changing this value makes objects serialized under the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = -5810530057902474244L;

	/**
	 * Counts such as this one and explainbookpage are stored as text, so nothing here checks that
	 * they are numeric. Callers that need numbers must parse them and handle text that does not
	 * parse.
	 */
	private String add_onspicpage;//附图或示意图张数：
	private String address;//地址：
	/**
	 * Dates such as this one, openday and applydate are kept exactly as supplied. The bean neither
	 * parses them nor enforces any format.
	 */
	private String affichedate;//公布日期：
	private String afficheid;//公布号：
	private String agency;//代理机构：
	private String agencyaddress;//代理机构地址：

	private String agent;//代理人：
	private String announcementday;//公告日：
	private String applydate;//申请日：
	private String applyid;//申请号：
	private String applyman;//申请人：
	private String approvalhistory;//专利申请审批程序执行过程：
	private String authorizationday;//授权日：
	private String countryprovince;//国地省市：
	private String droitrequest;//权利要求：
	private String explainbookpage;//说明书页数：
	private String inventman;//发明人：
	private String inventname;//发明名称：
	/**
	 * This flag is a String rather than a boolean, so which values mean "collected" is decided by
	 * the code that reads and writes it, not here.
	 */
	private String isCollect;//是否收藏
	private String openday;//公开日：
	private String postalcode;//邮政编码：
	private String priority;//优先权：
	private String publicationnumber;//公开号：
	private String tabloid;//摘要：


	/**
	 * Getters return the stored reference unchanged, which is null for any field that was never
	 * set.
	 */
	public String getAdd_onspicpage() {
		return add_onspicpage;
	}
	public String getAddress() {
		return address;
	}
	public String getAffichedate() {
		return affichedate;
	}
	public String getAfficheid() {
		return afficheid;
	}
	public String getAgency() {
		return agency;
	}
	public String getAgencyaddress() {
		return agencyaddress;
	}
	public String getAgent() {
		return agent;
	}
	public String getAnnouncementday() {
		return announcementday;
	}
	public String getApplydate() {
		return applydate;
	}
	public String getApplyid() {
		return applyid;
	}
	public String getApplyman() {
		return applyman;
	}
	public String getApprovalhistory() {
		return approvalhistory;
	}
	public String getAuthorizationday() {
		return authorizationday;
	}
	public String getCountryprovince() {
		return countryprovince;
	}
	public String getDroitrequest() {
		return droitrequest;
	}
	public String getExplainbookpage() {
		return explainbookpage;
	}
	public String getInventman() {
		return inventman;
	}
	public String getInventname() {
		return inventname;
	}
	public String getIsCollect() {
		return isCollect;
	}
	public String getOpenday() {
		return openday;
	}
	public String getPostalcode() {
		return postalcode;
	}
	public String getPriority() {
		return priority;
	}
	public String getPublicationnumber() {
		return publicationnumber;
	}
	public String getTabloid() {
		return tabloid;
	}
	/**
	 * Setters assign whatever they are given, including null or empty text, without validation.
	 */
	public void setAdd_onspicpage(String add_onspicpage) {
		this.add_onspicpage = add_onspicpage;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAffichedate(String affichedate) {
		this.affichedate = affichedate;
	}
	public void setAfficheid(String afficheid) {
		this.afficheid = afficheid;
	}
	public void setAgency(String agency) {
		this.agency = agency;
	}
	public void setAgencyaddress(String agencyaddress) {
		this.agencyaddress = agencyaddress;
	}
	public void setAgent(String agent) {
		this.agent = agent;
	}
	public void setAnnouncementday(String announcementday) {
		this.announcementday = announcementday;
	}
	public void setApplydate(String applydate) {
		this.applydate = applydate;
	}
	public void setApplyid(String applyid) {
		this.applyid = applyid;
	}
	public void setApplyman(String applyman) {
		this.applyman = applyman;
	}
	public void setApprovalhistory(String approvalhistory) {
		this.approvalhistory = approvalhistory;
	}
	public void setAuthorizationday(String authorizationday) {
		this.authorizationday = authorizationday;
	}
	public void setCountryprovince(String countryprovince) {
		this.countryprovince = countryprovince;
	}
	public void setDroitrequest(String droitrequest) {
		this.droitrequest = droitrequest;
	}
	public void setExplainbookpage(String explainbookpage) {
		this.explainbookpage = explainbookpage;
	}
	public void setInventman(String inventman) {
		this.inventman = inventman;
	}
	public void setInventname(String inventname) {
		this.inventname = inventname;
	}
	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}
	public void setOpenday(String openday) {
		this.openday = openday;
	}
	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public void setPublicationnumber(String publicationnumber) {
		this.publicationnumber = publicationnumber;
	}
	public void setTabloid(String tabloid) {
		this.tabloid = tabloid;
	}


}
