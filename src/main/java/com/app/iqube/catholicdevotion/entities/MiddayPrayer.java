/*
 * Holds the texts of one midday prayer (Angelus, hymn, psalm, scripture reading and concluding
 * prayer) with its date strings and an int id. Getters and setters read or assign package-private
 * fields directly, and equality and hashing use only the id.
 */
package com.app.iqube.catholicdevotion.entities;

public class MiddayPrayer {
    int id;
    String title;
    String angelus;
    String hymn;
    String psalm;
    String scriptureReading;
    String concludingPrayer;
    /**
     * The date is kept as a plain string, and nothing here parses or validates it.
     */
    String date;
    String longDateDescription;

    /**
     * Sets the id and title together, and all other text fields stay null.
     */
    public MiddayPrayer(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Id-only form: the title also stays null, so getTitle returns null until setTitle is called.
     */
    public MiddayPrayer(int id) {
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

    public String getAngelus() {
        return angelus;
    }

    public void setAngelus(String angelus) {
        this.angelus = angelus;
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

    public String getConcludingPrayer() {
        return concludingPrayer;
    }

    public void setConcludingPrayer(String concludingPrayer) {
        this.concludingPrayer = concludingPrayer;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLongDateDescription() {
        return longDateDescription;
    }

    public void setLongDateDescription(String longDateDescription) {
        this.longDateDescription = longDateDescription;
    }

    /**
     * Matches on id only. A null argument or another type returns false before any cast.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MiddayPrayer && ((MiddayPrayer) o).getId() == this.getId();
    }

    /**
     * Hashes to the id, in step with equals: a prayer with id 3 hashes to 3 however its texts
     * differ.
     */
    @Override
    public int hashCode() {
        return getId();
    }

}
