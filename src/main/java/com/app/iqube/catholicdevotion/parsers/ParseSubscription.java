/*
 * Reads a subscription reply's meta object to tell whether it succeeded and to fetch its message.
 * isValid and parseMessage each parse the reply independently. Both catch every exception and
 * return false or the empty-string constant.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

public class ParseSubscription {
    /**
     * The opposite sense of the other parsers' hasError: true only when meta status is exactly 0.
     * Status 1, a missing meta or unparsable text all give false.
     */
    public static boolean isValid(String response) {
        boolean status = false;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject metaObj = jObj.getJSONObject(Constants.PARSE_META);
            status = metaObj.getInt(Constants.PARSE_STATUS) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return status;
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
}
