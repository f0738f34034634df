/*
 * Carries the fields of a carrier auth response. Only the ssid can be read back; transaction id,
 * status, response and message are only written, with the ints left at 0 until they are set.
 */
package com.app.iqube.catholicdevotion.entities;

/**
 * The carrier billing session that the auth request opens; its ssid is sent back with the
 * verification code.
 */
public class Auth {
    private String ssid;
    private int transaction_id;
    private int status;
    private String response;
    private String message;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTransaction_id(int transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
