/*
 * Bundles the texts of one morning prayer (hymn, psalm, scripture reading, intercessions, the
 * prayer and a rosary entry) with date strings, its own int id and a daily devotion id. Plain
 * getters and setters assign package-private fields without checks, and equals and hashCode
 * compare only the prayer's own id.
 */
package com.app.iqube.catholicdevotion.entities;

public class MorningPrayer {
    int id;
    /**
     * Kept separate from id and ignored by equals, so two prayers with the same id but different
     * devotion ids still count as equal.
     */
    int dailyDevotionId;
    String hymn;
    String psalm;
    String scriptureReading;
    String title;
    String intercessions;
    String morningPrayer;
    String todaysRosary;
    String date;
    String longDateDescription;

    /**
     * Requires the id up front. dailyDevotionId starts at 0 and every string starts at null until
     * set.
     */
    public MorningPrayer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDailyDevotionId() {
        return dailyDevotionId;
    }

    public void setDailyDevotionId(int dailyDevotionId) {
        this.dailyDevotionId = dailyDevotionId;
    }

    public String getTodaysRosary() {
        return todaysRosary;
    }

    public void setTodaysRosary(String todaysRosary) {
        this.todaysRosary = todaysRosary;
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

    public String getIntercessions() {
        return intercessions;
    }

    public void setIntercessions(String intercessions) {
        this.intercessions = intercessions;
    }

    public String getMorningPrayer() {
        return morningPrayer;
    }

    public void setMorningPrayer(String morningPrayer) {
        this.morningPrayer = morningPrayer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLongDateDescription() {
        return longDateDescription;
    }

    public void setLongDateDescription(String longDateDescription) {
        this.longDateDescription = longDateDescription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Equal only to another MorningPrayer with the same id. A null argument fails the instanceof
     * test and returns false before any cast.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MorningPrayer && ((MorningPrayer) o).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
