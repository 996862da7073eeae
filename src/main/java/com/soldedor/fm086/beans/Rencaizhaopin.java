/*
 * Holds one row of company name, release time, position, education and a recruitment count, all
 * kept as Strings, id included.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Rencaizhaopin implements Serializable{
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The accessor pair getCompanyMame/setCompanyMame follows this field's spelling; renaming one
	 * without the others changes the bean property name.
	 */
	private String CompanyMame;
	private String ReleaseTime;
	private String Position;
	private String Education;
	/**
	 * Stored as text, so a count must be parsed by the caller before arithmetic.
	 */
	private String RecruitmentCnt;

	public String getCompanyMame() {
		return CompanyMame;
	}

	public String getEducation() {
		return Education;
	}

	public String getId() {
		return id;
	}

	public String getPosition() {
		return Position;
	}

	public String getRecruitmentCnt() {
		return RecruitmentCnt;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setCompanyMame(String companyMame) {
		CompanyMame = companyMame;
	}

	public void setEducation(String education) {
		Education = education;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public void setRecruitmentCnt(String recruitmentCnt) {
		RecruitmentCnt = recruitmentCnt;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}
	
}
