/*
 * Serializable pair of a compid string and a byte array.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class ErrorModel implements Serializable {
    private static final long serialVersionUID = -8550707898459541185L;
    private String compid;
    /**
     * The array reference is stored and returned as is, so changes a caller makes to it show up in
     * this model.
     */
    private byte[] data;

    public String getCompid() {
        return compid;
    }

    public byte[] getData() {
        return data;
    }

    public void setCompId(String compId) {
        this.compid = compId;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
