/*
 * Response envelope with message, error code, status, total count, an untyped IntegralMsg and a
 * list of DataBean entries.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Any field change
 * alters it, and copies serialized earlier can then no longer be read.
 */
public class ExampleBeans implements Serializable {

    private String Msg;
    private int ErrorCode;
    private Object IntegralMsg;
    private String status;
    private int totalCount;
    /**
     * May be null when never set; callers iterating it need a null check.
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
     * Static nested, so instances can be created without an outer ExampleBeans, as parsers that
     * build list elements by reflection require. It is serializable on its own.
     */
    public static class DataBean implements Serializable {

        private String chinese;
        private String english;
        /**
         * Up to three example strings sit in separate fields rather than a list; unused slots stay
         * null.
         */
        private String example1;
        private String example2;
        private String example3;
        private String publisher;
        private int id;
        /**
         * isCollect is an int, not a boolean; its values come from whoever fills the bean, and it
         * is 0 when unset.
         */
        private int isCollect;

        public String getChinese() {
            return chinese;
        }

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        public String getEnglish() {
            return english;
        }

        public void setEnglish(String english) {
            this.english = english;
        }

        public String getExample1() {
            return example1;
        }

        public void setExample1(String example1) {
            this.example1 = example1;
        }

        public String getExample2() {
            return example2;
        }

        public void setExample2(String example2) {
            this.example2 = example2;
        }

        public String getExample3() {
            return example3;
        }

        public void setExample3(String example3) {
            this.example3 = example3;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }
    }
}
