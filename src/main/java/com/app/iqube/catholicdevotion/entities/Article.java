/*
 * Holds one news article; the id is fixed at construction, while title, content and date stay null
 * until a parser sets them.
 */
package com.app.iqube.catholicdevotion.entities;

/**
 * One news article. The id orders the articles and is the paging cursor.
 */
public class Article {
    private long id;
    private String title;
    private String content;
    private String date;

    public Article(long id) {
        this.id = id;
    }

    /**
     * NewsArticleAdapter returns this value as the row id.
     */
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
