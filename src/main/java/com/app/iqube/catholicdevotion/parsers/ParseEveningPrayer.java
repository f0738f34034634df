/*
 * Turns the server reply for an evening prayer into an EveningPrayer and reads the status and
 * message from the reply's meta block. The date fields come from an optional daily devotion block
 * beside the prayer. Apart from the prayer object and its id, every field is optional and is
 * copied only when present.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

public class ParseEveningPrayer {
    public static EveningPrayer parse(String response){
        EveningPrayer prayer;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject dataObj = jObj.getJSONObject(pARSE_DATA);
            // Required: a reply without the evening prayer object throws, and parse returns null.
            JSONObject eveningPrayer = dataObj.getJSONObject(PARSE_EVENING_PRAYERS);
            JSONObject dailyDevObj = null;
            // Stays null when the reply has no daily devotion block, which skips both date fields
            // below.
            if (dataObj.has(PARSE_DAILY_DEVOTION)) dailyDevObj = dataObj.getJSONObject(PARSE_DAILY_DEVOTION);

            // An evening prayer object without an id also gives null, so every prayer returned has
            // an id.
            if(eveningPrayer.has(PARSE_ID)){
                prayer = new EveningPrayer(eveningPrayer.getInt(PARSE_ID));

                if(eveningPrayer.has(PARSE_HYMN)) prayer.setHymn(eveningPrayer.getString(PARSE_HYMN));
                if(eveningPrayer.has(PARSE_PSALM)) prayer.setPsalm(eveningPrayer.getString(PARSE_PSALM));
                if(eveningPrayer.has(PARSE_TITLE)) prayer.setTitle(eveningPrayer.getString(PARSE_TITLE));
                if(eveningPrayer.has(PARSE_INTERCESSIONS)) prayer.setIntercessions(eveningPrayer.getString(PARSE_INTERCESSIONS));
                if(eveningPrayer.has(PARSE_EVENING_PRAYER)) prayer.setEveningPrayer(eveningPrayer.getString(PARSE_EVENING_PRAYER));
                if(eveningPrayer.has(PARSE_SCRIPTURE_READING)) prayer.setScriptureReading(eveningPrayer.getString(PARSE_SCRIPTURE_READING));

                if(dailyDevObj != null && dailyDevObj.has(PARSE_LONG_DATE_DESCRIPTION)) prayer.setLongDateDescription(dailyDevObj.getString(PARSE_LONG_DATE_DESCRIPTION));
                if(dailyDevObj != null && dailyDevObj.has(PARSE_FULL_DATE)) prayer.setDate(dailyDevObj.getString(PARSE_FULL_DATE));
            } else {
                prayer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            prayer = null;
        }
        return prayer;
    }

    public static String parseMessage(String response){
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

    public static boolean hasError(String response) {
        // True unless the meta status is 0; parse failures keep the default.
        boolean error = true;
        try {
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
