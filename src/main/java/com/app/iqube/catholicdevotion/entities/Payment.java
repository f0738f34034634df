/*
 * Stores the transaction id, status and message of a payment response; all three are write-only
 * here, and the ints stay 0 until set.
 */
package com.app.iqube.catholicdevotion.entities;

/**
 * The carrier's answer to a payment request.
 */
public class Payment {
    private int transaction_id;
    private int status;
    private String message;

    public void setTransaction_id(int transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
