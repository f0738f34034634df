/*
 * Turns a JSON reply into a MiddayPrayer entity, and reads the reply's meta object for its status
 * and message. parse needs a data object holding a midday prayers object, and copies whichever
 * prayer texts are present. It then adds the title, long date and full date from an optional daily
 * devotion object that sits beside the prayers. hasError and parseMessage read only meta, so a
 * caller can check the outcome and show the server's message whether or not parse builds an
 * entity. Each method catches its own exceptions and falls back to null, the empty-string constant
 * or true.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

/**
 * Parse Midday Prayer Json response
 */
public class ParseMiddayPrayer {

    /**
     * Returns null when the midday prayers object has no id, and also when any step throws. A
     * reply missing data or midday prayers throws at getJSONObject, so it also yields null.
     */
    public static MiddayPrayer parse(String response) {
        MiddayPrayer middayPrayer = null;

        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject mainObj = jObj.getJSONObject(Constants.pARSE_DATA);

            JSONObject middayPrayerObj = mainObj.getJSONObject(Constants.PARSE_MIDDAY_PRAYERS);
            JSONObject dailyDevotionObj = null;
            // The daily devotion object is optional. When it is absent, dailyDevotionObj stays
            // null and the title and date setters below are all skipped.
            if (mainObj.has(Constants.PARSE_DAILY_DEVOTION)) dailyDevotionObj = mainObj.getJSONObject(Constants.PARSE_DAILY_DEVOTION);
            if(middayPrayerObj.has(Constants.PARSE_ID)) {
                middayPrayer = new MiddayPrayer(middayPrayerObj.getInt(Constants.PARSE_ID));

                // Each setter runs only when its key exists, so an absent key leaves that field at
                // whatever MiddayPrayer starts with.
                if(middayPrayerObj.has(Constants.PARSE_HYMN)) middayPrayer.setHymn(middayPrayerObj.getString(Constants.PARSE_HYMN));
                if(middayPrayerObj.has(Constants.PARSE_PSALM)) middayPrayer.setPsalm(middayPrayerObj.getString(Constants.PARSE_PSALM));
                if(middayPrayerObj.has(Constants.PARSE_SCRIPTURE_READING)) middayPrayer.setScriptureReading(middayPrayerObj.getString(Constants.PARSE_SCRIPTURE_READING));
                if(middayPrayerObj.has(Constants.PARSE_ANGELUS)) middayPrayer.setAngelus(middayPrayerObj.getString(Constants.PARSE_ANGELUS));

                if (dailyDevotionObj != null && dailyDevotionObj.has(Constants.PARSE_TITLE)) middayPrayer.setTitle(dailyDevotionObj.getString(Constants.PARSE_TITLE));
                if (dailyDevotionObj != null && dailyDevotionObj.has(Constants.PARSE_LONG_DATE_DESCRIPTION)) middayPrayer.setLongDateDescription(dailyDevotionObj.getString(Constants.PARSE_LONG_DATE_DESCRIPTION));
                if (dailyDevotionObj != null && dailyDevotionObj.has(Constants.PARSE_FULL_DATE)) middayPrayer.setDate(dailyDevotionObj.getString(Constants.PARSE_FULL_DATE));
            }
        } catch (Exception e) {
            // Any getter failure discards the partly filled entity, so callers never get a
            // half-populated prayer.
            e.printStackTrace();
            middayPrayer = null;
        }
        return middayPrayer;
    }

    /**
     * Return response message
     * @param response
     * @return
     */
    public static String parseMessage(String response) {
        // The empty-string constant is what comes back when the reply is not JSON, or lacks meta
        // or its message.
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
        // Starts true, so unparsable replies and replies without meta or status count as errors.
        // Only a status of exactly 0 clears it: status 0 gives false, and status 1 or 2 gives
        // true.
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
