/*
 * Turns a JSON reply into a MorningPrayer entity, and reads the reply's meta object for its status
 * and message. parse requires data and a morning prayers object inside it. It fills the entity
 * from whichever prayer fields exist, including a numeric daily devotion id. It then takes the
 * title, long date and full date from an optional daily devotion object beside the prayers.
 * hasError and parseMessage inspect only meta. Each method swallows its exceptions and returns
 * null, the empty-string constant or true instead.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

public class ParseMorningPrayer {

    /**
     * Yields null in two cases: the morning prayers object has no id, or anything throws. A reply
     * without data or morning prayers throws, so it also ends as null.
     */
    public static MorningPrayer parse(String response) {
        MorningPrayer morningPrayer = null;

        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject mainObj = jObj.getJSONObject(Constants.pARSE_DATA);

            JSONObject morningPrayerObj = mainObj.getJSONObject(Constants.PARSE_MORNING_PRAYERS);
            JSONObject dailyDevotionObj = null;
            // Daily devotion is optional. When it is missing, dailyDevotionObj stays null and the
            // title and date lines below are all skipped.
            if (mainObj.has(Constants.PARSE_DAILY_DEVOTION)) dailyDevotionObj = mainObj.getJSONObject(Constants.PARSE_DAILY_DEVOTION);
            if(morningPrayerObj.has(Constants.PARSE_ID)) {
                morningPrayer = new MorningPrayer(morningPrayerObj.getInt(Constants.PARSE_ID));
                // The daily devotion id is an int stored on the prayer itself. It is separate from
                // the daily devotion object, which supplies only the title and dates.
                if(morningPrayerObj.has(Constants.PARSE_DAILY_DEVOTION_ID)) morningPrayer.setDailyDevotionId(morningPrayerObj.getInt(Constants.PARSE_DAILY_DEVOTION_ID));
                // Each text field is copied only when its key is present, so absent keys leave the
                // entity's initial values in place.
                if(morningPrayerObj.has(Constants.PARSE_TODAYS_ROSARY)) morningPrayer.setTodaysRosary(morningPrayerObj.getString(Constants.PARSE_TODAYS_ROSARY));
                if(morningPrayerObj.has(Constants.PARSE_MORNING_PRAYER)) morningPrayer.setMorningPrayer(morningPrayerObj.getString(Constants.PARSE_MORNING_PRAYER));
                if(morningPrayerObj.has(Constants.PARSE_HYMN)) morningPrayer.setHymn(morningPrayerObj.getString(Constants.PARSE_HYMN));
                if(morningPrayerObj.has(Constants.PARSE_PSALM)) morningPrayer.setPsalm(morningPrayerObj.getString(Constants.PARSE_PSALM));
                if(morningPrayerObj.has(Constants.PARSE_SCRIPTURE_READING)) morningPrayer.setScriptureReading(morningPrayerObj.getString(Constants.PARSE_SCRIPTURE_READING));
                if(morningPrayerObj.has(Constants.PARSE_INTERCESSIONS)) morningPrayer.setIntercessions(morningPrayerObj.getString(Constants.PARSE_INTERCESSIONS));

                // The null check has to come before has, because dailyDevotionObj is null whenever
                // the reply carries no daily devotion.
                if (dailyDevotionObj != null && dailyDevotionObj.has(Constants.PARSE_TITLE)) morningPrayer.setTitle(dailyDevotionObj.getString(Constants.PARSE_TITLE));
                if (dailyDevotionObj != null && dailyDevotionObj.has(Constants.PARSE_LONG_DATE_DESCRIPTION)) morningPrayer.setLongDateDescription(dailyDevotionObj.getString(Constants.PARSE_LONG_DATE_DESCRIPTION));
                if (dailyDevotionObj != null && dailyDevotionObj.has(Constants.PARSE_FULL_DATE)) morningPrayer.setDate(dailyDevotionObj.getString(Constants.PARSE_FULL_DATE));

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in any getter drops the partly filled prayer instead of returning it.
            morningPrayer = null;
        }
        return morningPrayer;
    }

    /**
     * Return response message
     * @param response
     * @return
     */
    public static String parseMessage(String response) {
        // Returns the empty-string constant when the reply is not JSON or meta or its message is
        // missing.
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
        // Starts as true, so parse failures count as errors. Only meta status 0 produces false:
        // for example, status 0 gives false and status 3 gives true.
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
