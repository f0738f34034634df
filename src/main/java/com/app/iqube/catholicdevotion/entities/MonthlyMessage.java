/*
 * Holds one month's three message texts, readable through getters, together with an id, month and
 * year that can be set but are not read back in this class.
 */
package com.app.iqube.catholicdevotion.entities;

/**
 * One month's three messages: the editorial, the month's reflection and "know your faith".
 */
public class MonthlyMessage {
    private int id;
    private int month;
    private int year;
    private String monthReflection;
    private String editorial;
    private String knowYourFaith;

    /**
     * Only the id is fixed at construction; each text stays null until it is set, so a reader must
     * allow for a missing one.
     */
    public MonthlyMessage(int id) {
        this.id = id;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getMonthReflection() {
        return monthReflection;
    }

    public void setMonthReflection(String monthReflection) {
        this.monthReflection = monthReflection;
    }

    public String getEditorial() {
        return editorial;
    }

    public void setEditorial(String editorial) {
        this.editorial = editorial;
    }

    public String getKnowYourFaith() {
        return knowYourFaith;
    }

    public void setKnowYourFaith(String knowYourFaith) {
        this.knowYourFaith = knowYourFaith;
    }
}
