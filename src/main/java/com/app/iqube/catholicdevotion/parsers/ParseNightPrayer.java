/*
 * Turns a JSON reply into a NightPrayer entity, and reads the reply's meta object for its status
 * and message. parse requires data and a night prayers object inside it, and fills the entity only
 * from that object, title included. The daily devotion entry is fetched but its contents are not
 * used. There are no date fields here, unlike the morning and midday parsers. hasError and
 * parseMessage read only meta, and every method turns its exceptions into a default result.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.NightPrayer;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

public class ParseNightPrayer {

    /**
     * Returns null when night prayers has no id or when any step throws, including when data or
     * night prayers is missing.
     */
    public static NightPrayer parse(String response) {
        NightPrayer nightPrayer = null;

        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject mainObj = jObj.getJSONObject(Constants.pARSE_DATA);
            JSONObject nightPrayerObj = mainObj.getJSONObject(Constants.PARSE_NIGHT_PRAYERS);

            // Fails the parse when the daily devotion entry is present but not an object
            if (mainObj.has(Constants.PARSE_DAILY_DEVOTION)) mainObj.getJSONObject(Constants.PARSE_DAILY_DEVOTION);

            // The id is checked with has before getInt, so a prayer object without an id yields
            // null without an exception.
            if(nightPrayerObj.has(Constants.PARSE_ID))
            {
                nightPrayer = new NightPrayer(nightPrayerObj.getInt(Constants.PARSE_ID));

                if (nightPrayerObj.has(Constants.PARSE_HYMN)) nightPrayer.setHymn(nightPrayerObj.getString(Constants.PARSE_HYMN));
                if (nightPrayerObj.has(Constants.PARSE_PSALM)) nightPrayer.setPsalm(nightPrayerObj.getString(Constants.PARSE_PSALM));
                // Title is taken from the night prayers object itself, not from daily devotion as
                // the morning and midday parsers do.
                if (nightPrayerObj.has(Constants.PARSE_TITLE)) nightPrayer.setTitle(nightPrayerObj.getString(Constants.PARSE_TITLE));
                if (nightPrayerObj.has(Constants.PARSE_RESPONSORY)) nightPrayer.setResponsory(nightPrayerObj.getString(Constants.PARSE_RESPONSORY));
                if (nightPrayerObj.has(Constants.PARSE_SCRIPTURE_READING)) nightPrayer.setScriptureReading(nightPrayerObj.getString(Constants.PARSE_SCRIPTURE_READING));
                if (nightPrayerObj.has(Constants.PARSE_GOSPEL_CANTICLE)) nightPrayer.setGospelCanticle(nightPrayerObj.getString(Constants.PARSE_GOSPEL_CANTICLE));
                if (nightPrayerObj.has(Constants.PARSE_CONCLUDING_PRAYER)) nightPrayer.setConcludingPrayer(nightPrayerObj.getString(Constants.PARSE_CONCLUDING_PRAYER));
            }
        } catch (Exception e) {
            // Any failure discards the partly filled prayer.
            e.printStackTrace();
            nightPrayer = null;
        }
        return nightPrayer;
    }

    /**
     * Return response message
     * @param response
     * @return
     */
    public static String parseMessage(String response) {
        // Returns the empty-string constant when the reply is not JSON or lacks meta or its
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
        // Defaults to true. Only meta status 0 yields false, so status 0 means no error and any
        // other value or a missing field means error.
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
