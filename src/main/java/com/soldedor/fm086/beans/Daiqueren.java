/*
 * Serializable record of an item with creation date, HopeDate, id, image URL and language, all
 * strings.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Daiqueren implements Serializable {
    private static final long serialVersionUID = -6903901467321523196L;
    /**
     * Both dates are strings kept exactly as set; nothing here parses or validates their format.
     */
    private String CreateDate;
    private String HopeDate;
    private String id;
    private String imgUrl;
    private String language;

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getHopeDate() {
        return HopeDate;
    }

    public void setHopeDate(String hopeDate) {
        HopeDate = hopeDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
