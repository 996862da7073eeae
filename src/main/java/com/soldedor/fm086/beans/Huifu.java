/*
 * Serializable record of a reply with a linkphone, reply content and reply time, all strings.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Huifu implements Serializable {

    private static final long serialVersionUID = -3251440670031521649L;
    private String linkphone;
    private String replycontent;
    /**
     * replytime is kept as text, so sorting replies by time needs parsing in the caller.
     */
    private String replytime;

    public String getLinkphone() {
        return linkphone;
    }

    public void setLinkphone(String linkphone) {
        this.linkphone = linkphone;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public String getReplytime() {
        return replytime;
    }

    public void setReplytime(String replytime) {
        this.replytime = replytime;
    }
}
