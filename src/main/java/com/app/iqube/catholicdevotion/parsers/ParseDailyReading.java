/*
 * Turns the server reply for a daily reading into a DailyReading and reads the status and message
 * from the reply's meta block. parse reads every field with a get call, so the reply must carry
 * all fourteen; one missing or mistyped field throws and makes the whole result null. hasError and
 * parseMessage never throw either, and fall back to fixed values instead.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

public class ParseDailyReading {
    public static DailyReading parse(String response){
        DailyReading reading;
        try {
            JSONObject jObj = new JSONObject(response);

            JSONObject dataObj = jObj.getJSONObject(pARSE_DATA);
            JSONObject dailyReadingObj = dataObj.getJSONObject(PARSE_DAILY_READING);

            // Both ids must be JSON numbers or numeric strings, because getInt converts the latter
            // and throws on anything else.
            int id = dailyReadingObj.getInt(PARSE_ID);
            int dailyDevotionId = dailyReadingObj.getInt(PARSE_DAILY_DEVOTION_ID);
            String title = dailyReadingObj.getString(PARSE_TITLE);
            String firstReading = dailyReadingObj.getString(PARSE_FIRST_READING);
            String responsorialPsalm = dailyReadingObj.getString(PARSE_RESPONSORIAL_PSALM);
            String secondReading = dailyReadingObj.getString(PARSE_SECOND_READING);
            String alleluia = dailyReadingObj.getString(PARSE_ALLELUIA);
            String gospelReading = dailyReadingObj.getString(PARSE_GOSPEL_READING);

            String entranceAntiphon = dailyReadingObj.getString(PARSE_ENTRANCE_ANTIPHON);
            String openingPrayer = dailyReadingObj.getString(PARSE_OPENING_PRAYER);
            String prayerOverOffering = dailyReadingObj.getString(PARSE_PRAYER_OVER_OFFERING);
            String communionAntiphon = dailyReadingObj.getString(PARSE_COMMUNION_ANTIPHON);
            String prayerAfterCommunion = dailyReadingObj.getString(PARSE_PRAYER_AFTER_COMMUNION);
            String meditationOfTheDay = dailyReadingObj.getString(PARSE_MEDITATION_OF_THE_DAY);

            // The object is built only after every field has been read, so parse never returns a
            // partly filled reading.
            reading = new DailyReading(id, title);
            reading.setAlleluia(alleluia);
            reading.setDailyDevotionId(dailyDevotionId);
            reading.setFirstReading(firstReading);
            reading.setGospelReading(gospelReading);
            reading.setResponsorialPsalm(responsorialPsalm);
            reading.setSecondReading(secondReading);
            reading.setTitle(title);

            reading.setEntranceAntiphon(entranceAntiphon);
            reading.setOpeningPrayer(openingPrayer);
            reading.setPrayerOverOffering(prayerOverOffering);
            reading.setCommunionAntiphon(communionAntiphon);
            reading.setPrayerAfterCommunion(prayerAfterCommunion);
            reading.setMeditationOfTheDay(meditationOfTheDay);

        } catch (Exception e) {
            e.printStackTrace();
            reading = null;
        }
        return reading;
    }

    /**
     * Falls back to the EMPTY_STRING constant and logs the failure when the reply has no readable
     * meta message.
     */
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
        // Starts as true so any parse failure reports an error; only status 0 means success.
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
