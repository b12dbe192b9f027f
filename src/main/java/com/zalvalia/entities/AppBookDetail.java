/*
 * One book's list fields, set by Gson from server JSON by field name. Only introduction can be
 * changed after parsing; name, author and cover stay as received.
 */
package com.zalvalia.entities;

/**
 * One book in a list (category, rank, store, search or related books).
 */
public class AppBookDetail {
    private int bId;
    private String name;
    private String author;
    private String coverUrl;
    private String introduction;

    public int getBId() {
        return bId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
