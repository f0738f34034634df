/*
 * Holds the texts of one day's Mass readings and prayers as plain strings, keyed by an int id.
 * Every field is public and also reachable through a getter and setter pair that only reads or
 * assigns without checks, so null is accepted anywhere. Only the id decides equals and hashCode,
 * so hash-based collections and list lookups treat two copies with the same id as one reading.
 */
package com.app.iqube.catholicdevotion.entities;

public class DailyReading {
    /**
     * Key used by equals and hashCode. It stays 0 when the no-argument constructor is used, so
     * readings whose id was never set all compare equal to each other.
     */
    public int id;
    /**
     * Stored and returned as given and not part of equality, so two readings with the same id but
     * different values here still match.
     */
    public int dailyDevotionId;
    public String title;
    public String firstReading;
    public String responsorialPsalm;
    public String secondReading;
    public String alleluia;
    public String gospelReading;
    public String meditationOfTheDay;
    public String prayerOverOffering;
    public String entranceAntiphon;
    public String openingPrayer;
    public String communionAntiphon;
    public String prayerAfterCommunion;
    public String longDateDescription;

    /**
     * Leaves every field at its default, with id 0 and all strings null, to be filled through the
     * public fields or the setters.
     */
    public DailyReading  () {}
    public DailyReading(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id of a reading already stored in a HashSet, or used as a HashMap key, changes
     * its hash and later lookups for it miss. Set the id before inserting.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getDailyDevotionId() {
        return dailyDevotionId;
    }

    public void setDailyDevotionId(int dailyDevotionId) {
        this.dailyDevotionId = dailyDevotionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstReading() {
        return firstReading;
    }

    public void setFirstReading(String firstReading) {
        this.firstReading = firstReading;
    }

    public String getResponsorialPsalm() {
        return responsorialPsalm;
    }

    public void setResponsorialPsalm(String responsorialPsalm) {
        this.responsorialPsalm = responsorialPsalm;
    }

    public String getSecondReading() {
        return secondReading;
    }

    public void setSecondReading(String secondReading) {
        this.secondReading = secondReading;
    }

    public String getAlleluia() {
        return alleluia;
    }

    public void setAlleluia(String alleluia) {
        this.alleluia = alleluia;
    }

    public String getGospelReading() {
        return gospelReading;
    }

    public void setGospelReading(String gospelReading) {
        this.gospelReading = gospelReading;
    }

    public String getMeditationOfTheDay() {
        return meditationOfTheDay;
    }

    public void setMeditationOfTheDay(String meditationOfTheDay) {
        this.meditationOfTheDay = meditationOfTheDay;
    }

    public String getEntranceAntiphon() {
        return entranceAntiphon;
    }

    public void setEntranceAntiphon(String entranceAntiphon) {
        this.entranceAntiphon = entranceAntiphon;
    }

    public String getOpeningPrayer() {
        return openingPrayer;
    }

    public void setOpeningPrayer(String openingPrayer) {
        this.openingPrayer = openingPrayer;
    }

    public String getPrayerOverOffering() {
        return prayerOverOffering;
    }

    public void setPrayerOverOffering(String prayerOverOffering) {
        this.prayerOverOffering = prayerOverOffering;
    }

    public String getCommunionAntiphon() {
        return communionAntiphon;
    }

    public void setCommunionAntiphon(String communionAntiphon) {
        this.communionAntiphon = communionAntiphon;
    }

    public String getPrayerAfterCommunion() {
        return prayerAfterCommunion;
    }

    public void setPrayerAfterCommunion(String prayerAfterCommunion) {
        this.prayerAfterCommunion = prayerAfterCommunion;
    }

    public String getLongDateDescription() {
        return longDateDescription;
    }

    public void setLongDateDescription(String longDateDescription) {
        this.longDateDescription = longDateDescription;
    }

    /**
     * Two readings are equal when their ids match, even if their texts differ. Null and other
     * types are never equal, and equal readings share the id as their hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DailyReading)) {
            return false;
        } else {
            return ((DailyReading) o).getId() == this.getId();
        }
    }

    /**
     * Returns the id itself, which keeps the equals contract: two readings with id 7 both hash to
     * 7, and distinct ids give distinct hash codes.
     */
    @Override
    public int hashCode() {
        return getId();
    }

}
