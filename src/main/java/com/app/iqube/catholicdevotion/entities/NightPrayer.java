/*
 * Stores the texts of one night prayer (hymn, psalm, scripture reading, responsory, gospel
 * canticle and concluding prayer) under an int id, with month and year held as ints instead of a
 * date string. Accessors read or assign package-private fields directly, and only the id decides
 * equality and hashing.
 */
package com.app.iqube.catholicdevotion.entities;

public class NightPrayer {
    int id;
    String title;
    /**
     * month and year are stored as given, with no range check, and both are 0 until set.
     */
    int month;
    int year;
    String hymn;
    String psalm;
    String scriptureReading;
    String responsory;
    String gospelCanticle;
    String concludingPrayer;

    /**
     * Only the id is set here; the title and every text field start as null.
     */
    public NightPrayer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getHymn() {
        return hymn;
    }

    public void setHymn(String hymn) {
        this.hymn = hymn;
    }

    public String getPsalm() {
        return psalm;
    }

    public void setPsalm(String psalm) {
        this.psalm = psalm;
    }

    public String getScriptureReading() {
        return scriptureReading;
    }

    public void setScriptureReading(String scriptureReading) {
        this.scriptureReading = scriptureReading;
    }

    public String getResponsory() {
        return responsory;
    }

    public void setResponsory(String responsory) {
        this.responsory = responsory;
    }

    public String getGospelCanticle() {
        return gospelCanticle;
    }

    public void setGospelCanticle(String gospelCanticle) {
        this.gospelCanticle = gospelCanticle;
    }

    public String getConcludingPrayer() {
        return concludingPrayer;
    }

    public void setConcludingPrayer(String concludingPrayer) {
        this.concludingPrayer = concludingPrayer;
    }

    /**
     * Equal when the ids match. Null or another type returns false, and no other field is compared.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NightPrayer && ((NightPrayer) o).getId() == this.getId();
    }

    /**
     * Returns the id, matching equals, so id 5 hashes to 5 whatever the other fields hold.
     */
    @Override
    public int hashCode() {
        return getId();
    }
}
