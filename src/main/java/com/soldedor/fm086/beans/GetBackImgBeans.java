/*
 * Response envelope with message, error code, status, total count, an untyped IntegralMsg and a
 * list of image and url pairs.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID declared, the derived one changes whenever fields change, which breaks
 * reading older serialized copies.
 */
public class GetBackImgBeans implements Serializable {

    private String Msg;
    private int ErrorCode;
    private Object IntegralMsg;
    private String status;
    private int totalCount;
    /**
     * Null until set; an empty or missing list means no pairs.
     */
    private List<DataBean> data;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

    public Object getIntegralMsg() {
        return IntegralMsg;
    }

    public void setIntegralMsg(Object IntegralMsg) {
        this.IntegralMsg = IntegralMsg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested so parsers can create list elements without an outer instance; each holds one
     * image string and one url string.
     */
    public static class DataBean implements Serializable {

        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
