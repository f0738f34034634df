/*
 * Turns backend JSON strings into a User, the meta message or an error flag. Every method catches
 * all exceptions and falls back to null, EMPTY_STRING or true, so callers never see a parse
 * exception and must check for those values instead.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

/**
 * Reads the user from data.user of a login or register response.
 */
public class ParseUser {

    /**
     * The id and the token are required: without either, or with bad JSON, this returns null.
     * Phone, created date, expiry date and subscription status are optional; a JSON null leaves
     * them unset.
     */
    public static User parse(String response) {
        User user;
        try {
            JSONObject jObj = new JSONObject(response);
            // A missing data or user object throws here and ends in the catch, giving null.
            JSONObject dataObj = jObj.getJSONObject(pARSE_DATA);
            JSONObject userObj = dataObj.getJSONObject(PARSE_USER);

            user = new User(userObj.getInt(PARSE_ID), userObj.getString(PARSE_TOKEN));
            // isNull is also true for an absent key, so a missing optional field leaves the User's
            // default just as a JSON null does.
            if (!userObj.isNull(PARSE_PHONE)) user.setPhoneNumber(userObj.getString(PARSE_PHONE));
            if (!userObj.isNull(PARSE_CREATED_DATE)) user.setCreatedDate(userObj.getString(PARSE_CREATED_DATE));
            if (!userObj.isNull(PARSE_EXPIRY_DATE)) user.setExpiryDate(userObj.getString(PARSE_EXPIRY_DATE));
            // A status value that is not a number throws and discards the whole user, not just
            // this field.
            if (!userObj.isNull(PARSE_SUBSCRIBE)) user.setSubscriptionStatus(userObj.getInt(PARSE_SUBSCRIBE));
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * Returns meta.message, or EMPTY_STRING when the response or the field cannot be read.
     */
    public static String parseMessage(String response) {
        String message;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject metaObj = jObj.getJSONObject(PARSE_META);
            message = metaObj.getString(PARSE_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
            message = EMPTY_STRING;
        }
        return message;
    }

    /**
     * Only meta.status 0 is success; bad JSON or a missing status counts as an error.
     */
    public static boolean hasError(String response) {
        // Starts as true so that every failure path, including an exception before the check,
        // reports an error.
        boolean error = true;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject metaObj = jObj.getJSONObject(PARSE_META);
            // Example: status 0 gives false; status 1 or any other number leaves it true.
            if (metaObj.getInt(PARSE_STATUS) == 0)
                error = false;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return error;
    }
}
