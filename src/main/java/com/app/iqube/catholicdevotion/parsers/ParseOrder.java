/*
 * Turns a payment order reply into an Order entity, and reads the reply's meta object for its
 * status and message. parse requires data and a params object inside it, with an order id in
 * params. It copies the currency, amount, product, submit, email, merchant phone, reference and
 * return URL from params. The gateway URL is taken from data itself. hasError and parseMessage
 * read only meta.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

public class ParseOrder {
    /**
     * Returns null when the reply is not JSON, when data or params is missing, when params has no
     * order id, or when any getter throws.
     */
    public static Order parse(String response) {
        Order order = null;

        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject mainObj = jObj.getJSONObject(Constants.pARSE_DATA);

            JSONObject paramsObj = mainObj.getJSONObject(Constants.PARSE_PARAMS);
            // The order id is read with getString and no has check, so it is the one params field
            // that must be present.
            order = new Order(paramsObj.getString(Constants.PARSE_ORDER_ID));
            if(paramsObj.has(Constants.PARSE_CURR_CODE)) order.setCurrCode(paramsObj.getString(Constants.PARSE_CURR_CODE));
            // The amount is kept as a string, exactly as the reply gives it, rather than being
            // parsed to a number.
            if(paramsObj.has(Constants.PARSE_AMT)) order.setAmt(paramsObj.getString(Constants.PARSE_AMT));
            if(paramsObj.has(Constants.PARSE_PROD)) order.setProd(paramsObj.getString(Constants.PARSE_PROD));
            if(paramsObj.has(Constants.PARSE_SUBMIT)) order.setSubmit(paramsObj.getString(Constants.PARSE_SUBMIT));
            if(paramsObj.has(Constants.PARSE_EMAIL)) order.setEmail(paramsObj.getString(Constants.PARSE_EMAIL));

            // The gateway URL is read from data, one level above params, where the other payment
            // fields sit.
            if (mainObj.has(Constants.PARSE_PAYMENT_GATEWAY_URL)) order.setPaymentGatewayUrl(mainObj.getString(Constants.PARSE_PAYMENT_GATEWAY_URL));
            if (paramsObj.has(Constants.PARSE_PAYMENT_MERCHANT_PHONE)) order.setMerchantPhone(paramsObj.getString(Constants.PARSE_PAYMENT_MERCHANT_PHONE));
            if (paramsObj.has(Constants.PARSE_PAYMENT_REFERENCE)) order.setPaymentReference(paramsObj.getString(Constants.PARSE_PAYMENT_REFERENCE));
            if (paramsObj.has(Constants.PARSE_PAYMENT_RETURN_URL)) order.setPaymentReturnUrl(paramsObj.getString(Constants.PARSE_PAYMENT_RETURN_URL));
        } catch (Exception e) {
            e.printStackTrace();
            order = null;
        }
        return order;
    }

    /**
     * Return response message
     * @param response
     * @return
     */
    public static String parseMessage(String response) {
        // Returns the empty-string constant when the reply is not JSON or meta or its message is
        // missing.
        String message = Constants.EMPTY_STRING;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject metaObj = jObj.getJSONObject(Constants.PARSE_META);
            message = metaObj.getString(Constants.PARSE_MESSAGE);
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
        // Starts true, so malformed replies count as errors. Only meta status 0 makes it false.
        boolean error = true;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject metaObj = jObj.getJSONObject(Constants.PARSE_META);
            error = !(metaObj.getInt(Constants.PARSE_STATUS) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return error;
    }
}
