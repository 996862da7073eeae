/*
 * Serializable record of an item with promised and created dates, cost, id, image URL, language
 * and word count, all held as strings.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

public class Daifanyi implements Serializable {
    private static final long serialVersionUID = 3278309129934993261L;
    private String CommitmentDate;
    /**
     * cost is a string, so any arithmetic needs parsing by the caller; null or non-numeric text is
     * stored unchanged.
     */
    private String cost;
    private String CreateDate;
    /**
     * The id is a String here, unlike the int ids in several other beans, so callers cannot
     * compare the two directly.
     */
    private String id;
    private String imgUrl;
    private String language;
    /**
     * wordCount is also text and must be parsed before counting or comparing.
     */
    private String wordCount;

    public String getCommitmentDate() {
        return CommitmentDate;
    }

    public void setCommitmentDate(String commitmentDate) {
        CommitmentDate = commitmentDate;
    }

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
}
