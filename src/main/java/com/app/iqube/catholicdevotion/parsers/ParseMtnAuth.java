/*
 * Reads authentication replies that carry their fields at the top level, with no data or meta
 * wrapper. parseMtnAuth copies ssid, transaction id, status, response and message into an Auth.
 * Here success is signalled by status 1, not 0. hasError checks that status, and parseMessage
 * turns it into fixed text through getMessageFromCode instead of using the reply's own message
 * field.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.Auth;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MTN AUTHENTICATION HANDLER
 */
public class ParseMtnAuth {
    /**
     * The Auth is created as soon as the text parses, so valid JSON with none of the keys gives an
     * empty Auth, not null. Only JSONException is caught here, unlike the other methods, which
     * catch Exception.
     */
    public static Auth parseMtnAuth(String response) {
        Auth auth = null;
        try {
            JSONObject jObj = new JSONObject(response);
            auth = new Auth();
            if(jObj.has(Constants.PARSE_MTN_SSID)) auth.setSsid(jObj.getString(Constants.PARSE_MTN_SSID));
            // The transaction id is read as an int, so a non-numeric value throws and the whole
            // result becomes null.
            if(jObj.has(Constants.PARSE_MTN_TRANSACTION_ID)) auth.setTransaction_id(jObj.getInt(Constants.PARSE_MTN_TRANSACTION_ID));
            if(jObj.has(Constants.PARSE_MTN_STATUS)) auth.setStatus(jObj.getInt(Constants.PARSE_MTN_STATUS));
            if(jObj.has(Constants.PARSE_MTN_RESPONSE)) auth.setResponse(jObj.getString(Constants.PARSE_MTN_RESPONSE));
            if(jObj.has(Constants.PARSE_MTN_MESSAGE)) auth.setMessage(jObj.getString(Constants.PARSE_MTN_MESSAGE));
        } catch (JSONException e) {
            e.printStackTrace();
            auth = null;
        }
        return  auth;
    }

    /**
     * Return response message
     * @param response
     * @return
     */
    public static String parseMessage(String response) {
        String message = Constants.EMPTY_STRING;
        try {
            JSONObject jObj = new JSONObject(response);
            // The status code, not the reply's message field, picks the text. For example, status
            // 104 maps to the constant for that code.
            int status = jObj.getInt(Constants.PARSE_MTN_STATUS);
            message = getMessageFromCode(status);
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
            // Success is status exactly 1. Any other code, or a missing status, reports an error.
            error = !(jObj.getInt(Constants.PARSE_MTN_STATUS) == 1);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return error;
    }

    /**
     * Maps the listed codes (1 and 104 through 112, except 105) to their constant texts. Any other
     * code, such as 105 or 0, returns the empty-string constant.
     */
    public static String getMessageFromCode(int code) {
        String message = Constants.EMPTY_STRING;
        switch(code) {
            case 1:
                message = Constants.PARSE_CODE_1;
                break;

            case 104:
                message = Constants.PARSE_CODE_104;
                break;

            case 106:
                message = Constants.PARSE_CODE_106;
                break;

            case 107:
                message = Constants.PARSE_CODE_107;
                break;

            case 108:
                message = Constants.PARSE_CODE_108;
                break;

            case 109:
                message = Constants.PARSE_CODE_109;
                break;

            case 110:
                message = Constants.PARSE_CODE_110;
                break;

            case 111:
                message = Constants.PARSE_CODE_111;
                break;

            case 112:
                message = Constants.PARSE_CODE_112;
                break;

            default:
                message = Constants.EMPTY_STRING;
                break;
        }
        return message;
    }
}
