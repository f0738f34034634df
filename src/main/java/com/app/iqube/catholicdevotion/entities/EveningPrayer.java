/*
 * Carries the texts of one evening prayer (hymn, psalm, scripture reading, intercessions and the
 * prayer itself) plus date strings, keyed by an int id. Fields are package-private and exposed
 * through plain getters and setters that do no checks, and equals and hashCode both use only the
 * id.
 */
package com.app.iqube.catholicdevotion.entities;

public class EveningPrayer {
    int id;
    String title;
    String hymn;
    String psalm;
    /**
     * date, longDateDescription and fullDate are all plain strings, and nothing here parses them
     * or checks that they agree.
     */
    String date;
    String eveningPrayer;
    String scriptureReading;
    String intercessions;
    String longDateDescription;
    String fullDate;

    /**
     * The only constructor requires the id, so every instance starts with its key set. Every text
     * field stays null until a setter runs.
     */
    public EveningPrayer(int id) {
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEveningPrayer() {
        return eveningPrayer;
    }

    public void setEveningPrayer(String eveningPrayer) {
        this.eveningPrayer = eveningPrayer;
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

    public String getLongDateDescription() {
        return longDateDescription;
    }

    public void setLongDateDescription(String longDateDescription) {
        this.longDateDescription = longDateDescription;
    }

    public String getFullDate() {
        return fullDate;
    }

    public void setFullDate(String fullDate) {
        this.fullDate = fullDate;
    }

    /**
     * Equality is by id only. Null or another type gives false, and text fields do not affect the result.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof EveningPrayer && ((EveningPrayer) o).getId() == this.getId();
    }

    /**
     * Returns the id, so prayers that are equal by id share a hash code; for example, id 12 hashes
     * to 12 for each of them.
     */
    @Override
    public int hashCode() {
        return getId();
    }
}
