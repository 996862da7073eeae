/*
 * Serializable holder for one record: add and audit times, audit detail, Chinese and English text,
 * a dictionary id and a tp value, read and written through plain accessors.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class CiTiaoTongJi implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after compatible
     * changes such as added fields.
     */
    private static final long serialVersionUID = -7025661389911071637L;
    /**
     * All times are strings stored as given; nothing here parses or checks their format.
     */
    private String AddTime;
    private String auditDetail;
    private String audittime;
    private String chinese;
    /**
     * dictId is an int, so a missing value reads as 0 rather than null.
     */
    private int dictId;
    private String english;
    private String tp;

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        this.AddTime = addTime;
    }

    public String getAuditDetail() {
        return auditDetail;
    }

    public void setAuditDetail(String auditDetail) {
        this.auditDetail = auditDetail;
    }

    public String getAudittime() {
        return audittime;
    }

    public void setAudittime(String audittime) {
        this.audittime = audittime;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public int getDictId() {
        return dictId;
    }

    public void setDictId(int dictId) {
        this.dictId = dictId;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }
}
