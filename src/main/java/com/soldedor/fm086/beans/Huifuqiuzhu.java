/*
 * Serializable record with add time, content, an int id, an int isEN, a replyNum string and a
 * source_dict string.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Huifuqiuzhu implements Serializable {
    private static final long serialVersionUID = -3547141224057306957L;
    private String addtime;
    private String content;
    private int id;
    /**
     * isEN is an int, not a boolean, and reads 0 when never set.
     */
    private int isEN;
    /**
     * replyNum is a string, so counting or comparing it needs parsing by the caller.
     */
    private String replyNum;
    /**
     * The accessors keep the underscore, as getSource_dict and setSource_dict.
     */
    private String source_dict;

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsEN() {
        return isEN;
    }

    public void setIsEN(int isEN) {
        this.isEN = isEN;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public String getSource_dict() {
        return source_dict;
    }

    public void setSource_dict(String source_dict) {
        this.source_dict = source_dict;
    }
}
