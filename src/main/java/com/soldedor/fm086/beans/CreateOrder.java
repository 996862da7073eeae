/*
 * Serializable response envelope holding a message, an error code, a status, a total count, and
 * untyped data and IntegralMsg payloads.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class CreateOrder implements Serializable {

    private static final long serialVersionUID = 3810747263435355507L;
    /**
     * Typed Object, so callers must check or convert the runtime type before use; nothing here
     * limits its shape.
     */
    private Object data;
    private String Msg;
    /**
     * Primitive ints such as ErrorCode and totalCount default to 0 when never set.
     */
    private int ErrorCode;
    private Object IntegralMsg;
    private String status;
    private int totalCount;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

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
}
