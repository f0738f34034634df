/*
 * Turns a JSON reply into a MonthlyMessage entity, and reads the reply's meta object for its
 * status and message. parse expects data, then a monthly message object, and copies its id, month,
 * year and three text fields. hasError and parseMessage look only at meta and do not depend on
 * parse. Failures are caught in each method and turned into null, the empty-string constant or
 * true.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.MonthlyMessage;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

public class ParseMonthlyMessge {

    /**
     * Unlike the prayer parsers, this one reads the id with getInt and no has check. A monthly
     * message without an id therefore throws, and the method returns null rather than an object
     * with only some fields.
     */
    public static MonthlyMessage parse(String response) {
        MonthlyMessage monthlyMessage = null;

        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject mainObj = jObj.getJSONObject(Constants.pARSE_DATA);

            JSONObject monthlyMessageObj = mainObj.getJSONObject(Constants.PARSE_MONTHLY_MESSAGE);

            monthlyMessage = new MonthlyMessage(monthlyMessageObj.getInt(Constants.PARSE_ID));
            // Month and year are read as ints, while the other fields are read as strings. Each is
            // set only when its key is present.
            if (monthlyMessageObj.has(Constants.PARSE_MONTH)) monthlyMessage.setMonth(monthlyMessageObj.getInt(Constants.PARSE_MONTH));
            if (monthlyMessageObj.has(Constants.PARSE_YEAR)) monthlyMessage.setYear((monthlyMessageObj.getInt(Constants.PARSE_YEAR)));
            if (monthlyMessageObj.has(Constants.PARSE_MONTH_REFLECTION)) monthlyMessage.setMonthReflection(monthlyMessageObj.getString(Constants.PARSE_MONTH_REFLECTION));
            if (monthlyMessageObj.has(Constants.PARSE_EDITORIAL)) monthlyMessage.setEditorial(monthlyMessageObj.getString(Constants.PARSE_EDITORIAL));
            if (monthlyMessageObj.has(Constants.PARSE_KNOW_YOUR_FAITH)) monthlyMessage.setKnowYourFaith(monthlyMessageObj.getString(Constants.PARSE_KNOW_YOUR_FAITH));
        } catch (Exception e) {
            e.printStackTrace();
            // Any thrown exception discards the partly built message.
            monthlyMessage = null;
        }
        return monthlyMessage;
    }

    /**
     * Return response message
     * @param response
     * @return
     */
    public static String parseMessage(String response) {
        // Falls back to the empty-string constant when the reply is not JSON or lacks meta or its
        // message.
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
        // Defaults to true. It becomes false only when meta's status is exactly 0, so 0 means
        // success and any other number or a missing field means error.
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
