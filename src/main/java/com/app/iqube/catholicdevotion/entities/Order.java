/*
 * Holds the order id and the payment fields, all kept as text exactly as received. Getters exist
 * only for the fields that later steps read: amount, email, gateway URL, merchant phone, payment
 * reference and return URL.
 */
package com.app.iqube.catholicdevotion.entities;

/**
 * A card payment order as ParseOrder reads it. Travels between screens as a JSON string.
 */
public class Order {
    /**
     * Set only by the constructor and not exposed through any getter here.
     */
    private String orderId;
    private String currCode;
    /**
     * Kept as a string, so any arithmetic on the amount has to parse it first, and that parse can
     * fail on text that is not a number.
     */
    private String amt;
    private String prod;
    private String submit;
    private String email;
    private String paymentGatewayUrl;
    private String merchantPhone;
    private String paymentReference;
    private String paymentReturnUrl;

    public Order(String orderId) {
        this.orderId = orderId;
    }

    public void setCurrCode(String currCode) {
        this.currCode = currCode;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setProd(String prod) {
        this.prod = prod;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPaymentGatewayUrl() {
        return paymentGatewayUrl;
    }

    public void setPaymentGatewayUrl(String paymentGatewayUrl) {
        this.paymentGatewayUrl = paymentGatewayUrl;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public void setMerchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public String getPaymentReturnUrl() {
        return paymentReturnUrl;
    }

    public void setPaymentReturnUrl(String paymentReturnUrl) {
        this.paymentReturnUrl = paymentReturnUrl;
    }
}
