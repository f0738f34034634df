/*
 * Reads payment replies whose status, message and response fields sit at the top level of the
 * JSON. parseMtnPayment fills a Payment object with the transaction id, status and message.
 * hasError treats a status equal to the integer 1 as success. parseMessage returns the message
 * field on success and the response field otherwise.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.Payment;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMtnPayment {
    /**
     * This is an instance method, unlike the static ones below. Valid JSON always yields a
     * Payment, even one with no fields set; only a JSONException yields null.
     */
    public Payment parseMtnPayment(String response) {
        Payment payment = null;
        try {
            JSONObject jObj = new JSONObject(response);
            payment = new Payment();
            if(jObj.has(Constants.PARSE_MTN_TRANSACTION_ID)) payment.setTransaction_id(jObj.getInt(Constants.PARSE_MTN_TRANSACTION_ID));
            if(jObj.has(Constants.PARSE_MTN_STATUS)) payment.setStatus(jObj.getInt(Constants.PARSE_MTN_STATUS));
            if(jObj.has(Constants.PARSE_MTN_MESSAGE)) payment.setMessage(jObj.getString(Constants.PARSE_MTN_MESSAGE));
        } catch (JSONException e) {
            e.printStackTrace();
            payment = null;
        }
        return payment;
    }

    /**
     * Return response message
     * @param response
     * @return
     */
    public static String parseMessage(String response) {
        Logger.d(response + " response on parseMtnPayment");
        String message = Constants.EMPTY_STRING;
        try {
            JSONObject jObj = new JSONObject(response);
            // get returns the raw value, and equals(1) compares it with Integer 1. A JSON number 1
            // matches, but a quoted "1" does not and is routed to the response field.
            if (jObj.get(Constants.PARSE_MTN_STATUS).equals(1)) {
                message = jObj.getString(Constants.PARSE_MTN_MESSAGE);
            } else {
                message = jObj.getString(Constants.PARSE_MTN_RESPONSE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return message;
    }

    /**
     * Returns whether response is error or not
     * @param response
     * @return
     */
    public static boolean hasError(String response) {
        boolean error = true;
        try {
            JSONObject jObj = new JSONObject(response);
            // Uses the same Integer 1 comparison as parseMessage. Any other value, a missing
            // status or unparsable text leaves error true.
            if (jObj.get(Constants.PARSE_MTN_STATUS).equals(1)) {
                error = false;
            } else {
                error = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return error;
    }
}
