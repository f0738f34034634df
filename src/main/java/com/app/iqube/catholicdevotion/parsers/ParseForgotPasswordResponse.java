/*
 * Reads the status and the message from the meta block of the forgot-password reply; neither
 * method throws.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

public class ParseForgotPasswordResponse {
    public static String parseMessage(String response){
        String message;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject metaObj = jObj.getJSONObject(PARSE_META);
            message = metaObj.getString(PARSE_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike hasError, this path prints the stack trace but writes nothing to Logger.
            message = EMPTY_STRING;
        }
        return message;
    }

    public static boolean hasError(String response) {
        boolean error = true;
        try {
            // The raw reply is logged before parsing, so it shows in the log even when it is not
            // valid JSON.
            Logger.d(response);
            JSONObject jObj = new JSONObject(response);
            JSONObject metaObj = jObj.getJSONObject(PARSE_META);
            if (metaObj.getInt(PARSE_STATUS) == 0)
                error = false;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return error;
    }
    
}
