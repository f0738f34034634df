/*
 * Reads the subscription status and the expiry date from a server reply into a two-element list,
 * or returns null if either is missing.
 */
package com.app.iqube.catholicdevotion.parsers;

import java.util.ArrayList;

import org.json.JSONObject;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

public class ParseExpiryDate {

    public static ArrayList<String> parse(String response){
        ArrayList<String> list;
        try {
             list = new ArrayList<>();

            JSONObject jObj = new JSONObject(response);
            JSONObject dataObj = jObj.getJSONObject(pARSE_DATA);
            JSONObject subObj = dataObj.getJSONObject(PARSE_SUBSCRIPTION);


            String subscriptionStatus = subObj.getString(PARSE_SUBSCRIBE);
            String expiryDate = subObj.getString(PARSE_EXPIRY_DATE);

            // The order is fixed: index 0 holds the status and index 1 the expiry date. A missing
            // field gives null, never a shorter list.
            list.add(subscriptionStatus);
            list.add(expiryDate);
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}
