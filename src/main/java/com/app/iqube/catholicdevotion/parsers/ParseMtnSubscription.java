/*
 * Pulls a single integer status out of a subscription reply.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMtnSubscription {
    /**
     * Starts at 0, which is returned when the JSON fails to parse, when the key checked by has is
     * absent, or when getInt throws.
     */
    public int parseStatus(String response) {
        int status = 0;
        try {
            JSONObject jObj = new JSONObject(response);
            if(jObj.has(Constants.PARSE_STATUS)) {
                status = jObj.getInt(Constants.PARSE_MTN_STATUS);
            } else status = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
}
