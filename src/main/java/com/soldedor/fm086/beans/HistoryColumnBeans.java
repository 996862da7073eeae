/*
 * Response envelope whose data is a single DataBean of eight int fields, alongside message, error
 * code, status, total count and an untyped IntegralMsg.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * Suppresses every compiler and lint warning for this class, including the one about the missing
 * serialVersionUID.
 */
@SuppressWarnings("ALL")
public class HistoryColumnBeans implements Serializable {
    /**
     * Unlike the other envelopes, data here is one object rather than a list, and it is null until
     * set.
     */
    private DataBean data;
    private String Msg;
    private int ErrorCode;
    private Object IntegralMsg;
    private String status;
    private int totalCount;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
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

    /**
     * Static nested serializable holder; every field is a primitive int, so values never set read
     * as 0, not null.
     */
    public static class DataBean implements Serializable {

        /**
         * C, E, H, H0, R, RR, TT and W each have a plain getter and setter whose names match the
         * field exactly, including case.
         */
        private int C;
        private int E;
        private int H;
        private int H0;
        private int R;
        private int RR;
        private int TT;
        private int W;

        public int getC() {
            return C;
        }

        public void setC(int C) {
            this.C = C;
        }

        public int getE() {
            return E;
        }

        public void setE(int E) {
            this.E = E;
        }

        public int getH() {
            return H;
        }

        public void setH(int H) {
            this.H = H;
        }

        public int getH0() {
            return H0;
        }

        public void setH0(int H0) {
            this.H0 = H0;
        }

        public int getR() {
            return R;
        }

        public void setR(int R) {
            this.R = R;
        }

        public int getRR() {
            return RR;
        }

        public void setRR(int RR) {
            this.RR = RR;
        }

        public int getTT() {
            return TT;
        }

        public void setTT(int TT) {
            this.TT = TT;
        }

        public int getW() {
            return W;
        }

        public void setW(int W) {
            this.W = W;
        }
    }
}
