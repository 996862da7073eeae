/*
 * Serializable record of an item with cost, creation date, id, image URL, language, word count and
 * workDay, all held as strings.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Daifukuan implements Serializable {
    private static final long serialVersionUID = -3336237538625888348L;
    /**
     * cost stays text; callers parse it before any sum or comparison, and malformed values pass
     * through unchecked.
     */
    private String cost;
    private String CreateDate;
    private String id;
    private String imgUrl;
    private String language;
    /**
     * wordCount and workDay are strings as well, so numeric checks belong to the caller.
     */
    private String wordCount;
    private String workDay;

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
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

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public String getWorkDay() {
        return workDay;
    }

    public void setWorkDay(String workDay) {
        this.workDay = workDay;
    }
}
