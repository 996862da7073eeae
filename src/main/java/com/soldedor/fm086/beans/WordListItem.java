/*
 * Holds one word-list row with Chinese and English text, ids, an addTime, selection and language
 * flags, and an initial. The addTime getter reformats the value on each read, while the setter
 * stores the raw string.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class WordListItem implements Serializable{
	private static final long serialVersionUID = 4692794036439266214L;

	private int id;
	private String chinese;
	private String english;
	private int dictId;
	private String addTime;
	private boolean isSelected;
	private boolean isEnglish;
	private String initial;
	
	public WordListItem() {

	}
	
	/**
	 * Leaves initial null; only setInitial assigns it.
	 */
	public WordListItem(int id,String chinese,String english,int dictId,String addTime
		,	boolean isSelected,boolean isEnglish) {
		this.id=id;
		this.chinese=chinese;
		this.english=english;
		this.dictId=dictId;
		this.addTime=addTime;
		this.isSelected=isSelected;
		this.isEnglish=isEnglish;
	}

	public String getAddTime() {
		// Needs addTime non-null and at least ten characters long, otherwise substring throws. It
		// keeps the first ten characters and turns each "-" into "·", so "1234-56-78 extra" gives
		// "1234·56·78". Passing that result back through setAddTime and this getter returns it
		// unchanged.
		return addTime.substring(0,10).replaceAll("-", "·");
	}

	public String getChinese() {
		return chinese;
	}

	public int getDictId() {
		return dictId;
	}

	public String getEnglish() {
		return english;
	}

	public int getId() {
		return id;
	}

	public String getInitial() {
		return initial;
	}

	public boolean getIsEnglish() {
		return isEnglish;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public void setDictId(int dictId) {
		this.dictId = dictId;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public void setIsEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
