/*
 * Holds the id and token given at construction, plus optional fields set afterwards. Each optional
 * field is null, or 0 for the status, until ParseUser finds it in the response.
 */
package com.app.iqube.catholicdevotion.entities;

/**
 * The logged-in user as the backend returns it. Dates are kept as the server sends them: the
 * expiry date as "yyyy-MM-dd" (null until a subscription is paid) and the created date as
 * "yyyy-MM-dd hh:mm:ss", which the free-trial check reads.
 */
public class User {
    private int id;
    private String token;
    private String phoneNumber;
    private String expiryDate;
    private String createdDate;
    private int subscriptionStatus;

    /**
     * The id and token cannot change after construction; there are no setters for them.
     */
    public User(int id, String token) {
        this.id = id;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Only written; nothing in this class reads the status back.
     */
    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }
}
