/*
 * Turns a server JSON reply into an Article and reads the status and message from the reply's meta
 * block. Each method parses the response string again on its own, and none of them throws:
 * failures become null, the empty-string constant or true.
 */
package com.app.iqube.catholicdevotion.parsers;

import com.app.iqube.catholicdevotion.entities.Article;
import com.app.iqube.catholicdevotion.utils.Logger;

import org.json.JSONObject;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

public class ParseArticle {
    public static Article parse(String response){
        Article article;
        try {
            JSONObject jObj = new JSONObject(response);

            JSONObject dataObj = jObj.getJSONObject(pARSE_DATA);
            JSONObject paramsObj = dataObj.getJSONObject(PARSE_PARAMS);

            // The news id is required: a missing or non-numeric id throws and parse returns null.
            // Title, content and date are set only when present.
            article = new Article(paramsObj.getLong(PARSE_NEWS_ID));

            if(paramsObj.has(PARSE_NEWS_TITLE)) article.setTitle(paramsObj.getString(PARSE_NEWS_TITLE));
            if(paramsObj.has(PARSE_NEWS_CONTENT)) article.setContent(paramsObj.getString(PARSE_NEWS_CONTENT));
            if(paramsObj.has(PARSE_NEWS_UPDATED_DATE)) article.setDate(paramsObj.getString(PARSE_NEWS_UPDATED_DATE));
        } catch (Exception e) {
            e.printStackTrace();
            article = null;
        }
        return article;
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
        // Defaults to true, so bad JSON, a missing meta block or a missing status all count as
        // errors; only status 0 clears it, and status 1, for example, gives true.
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
