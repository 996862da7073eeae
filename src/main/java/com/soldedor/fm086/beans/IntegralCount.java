/*
 * Holds one response for point totals: status fields (ErrorCode, status, Msg, IntegralMsg), a
 * totalCount, and a list of DataBean rows in which every per-category value is a String. Values
 * are stored and returned as given, with no parsing or checks, so numeric handling and null checks
 * fall to the caller.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;
import java.util.List;

public class IntegralCount implements Serializable{

	private static final long serialVersionUID = 1440832441580539010L;

	/**
	 * The capitalised field names differ from the property names the accessors imply (getErrorCode
	 * gives errorCode). Code that maps by field sees different keys from code that maps by
	 * accessor, so rename the field and its accessors together.
	 */
	private String ErrorCode;
	private List<DataBean> data;
	/**
	 * Kept as a String here, whereas IntegralList stores its totalCount as an int.
	 */
	private String totalCount;
	private String status;
	private String IntegralMsg;
	private String Msg;
	
	public List<DataBean> getData() {
		return data;
	}
	public String getErrorCode() {
		return ErrorCode;
	}
	public String getIntegralMsg() {
		return IntegralMsg;
	}
	public String getMsg() {
		return Msg;
	}
	public String getStatus() {
		return status;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public void setData(List<DataBean> data) {
		this.data = data;
	}
	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}
	public void setIntegralMsg(String integralMsg) {
		IntegralMsg = integralMsg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * Every category, Total included, is a String, so no total is summed here; a value such as
	 * "12" must be parsed by the caller. Its serialization ID is derived by the JVM from the class
	 * shape, so adding, removing or retyping a field changes that ID.
	 */
	public static class DataBean implements Serializable {
		private String Error;
		private String Login;
		private String Share;
		private String Translate;
		private String Evaluate;
		private String Reply;
		private String Perfect;
		private String Total;
		private String Dictionary;
		private String LuckDraw;
		public String getDictionary() {
			return Dictionary;
		}
		public String getError() {
			return Error;
		}
		public String getEvaluate() {
			return Evaluate;
		}
		public String getLogin() {
			return Login;
		}
		public String getLuckDraw() {
			return LuckDraw;
		}
		public String getPerfect() {
			return Perfect;
		}
		public String getReply() {
			return Reply;
		}
		public String getShare() {
			return Share;
		}
		public String getTotal() {
			return Total;
		}
		public String getTranslate() {
			return Translate;
		}
		public void setDictionary(String dictionary) {
			Dictionary = dictionary;
		}
		public void setError(String error) {
			Error = error;
		}
		public void setEvaluate(String evaluate) {
			Evaluate = evaluate;
		}
		public void setLogin(String login) {
			Login = login;
		}
		public void setLuckDraw(String luckDraw) {
			LuckDraw = luckDraw;
		}
		public void setPerfect(String perfect) {
			Perfect = perfect;
		}
		public void setReply(String reply) {
			Reply = reply;
		}
		public void setShare(String share) {
			Share = share;
		}
		public void setTotal(String total) {
			Total = total;
		}
		public void setTranslate(String translate) {
			Translate = translate;
		}
	}
	
}
