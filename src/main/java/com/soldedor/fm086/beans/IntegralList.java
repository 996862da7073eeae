/*
 * Holds a paged list of point entries, each DataBean pairing a scored int with an addTime String.
 * Alongside them sit ErrorCode and totalCount as ints and status and message Strings. Values pass
 * through unchanged; an unset int reads as 0 and an unset String or data list as null.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;
import java.util.List;

public class IntegralList implements Serializable {
	private static final long serialVersionUID = -5504650510509599839L;

	private int ErrorCode;
	private String status;
	/**
	 * An int, unlike the String totalCount in IntegralCount; it is stored independently of data,
	 * so nothing here makes it equal data.size().
	 */
	private int totalCount;
	private List<DataBean> data;
	private String IntegralMsg;
	private String Msg;

	public List<DataBean> getData() {
		return data;
	}

	public int getErrorCode() {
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

	public int getTotalCount() {
		return totalCount;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public void setErrorCode(int errorCode) {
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

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public static class DataBean implements Serializable {
		private int scored;
		private String addTime;

		public String getAddTime() {
			return addTime;
		}

		public int getScored() {
			return scored;
		}

		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}

		public void setScored(int scored) {
			this.scored = scored;
		}
	}
}
