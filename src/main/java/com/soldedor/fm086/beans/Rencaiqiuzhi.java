/*
 * Holds one row with a Name, JobName, addTime and an int id; each accessor reads or writes its
 * field directly, and the serialVersionUID is fixed at 1.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Rencaiqiuzhi implements Serializable{

	private static final long serialVersionUID = 1L;
	private String Name;
	private String JobName;
	private String addTime;
	private int id;

	public String getAddTime() {
		return addTime;
	}

	public int getId() {
		return id;
	}

	public String getJobName() {
		return JobName;
	}

	public String getName() {
		return Name;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setJobName(String jobName) {
		JobName = jobName;
	}

	public void setName(String name) {
		Name = name;
	}

}
