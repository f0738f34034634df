/*
 * Builds a list of Article objects from a parsed news response, keeping the order of the array.
 */
package com.app.iqube.catholicdevotion.parsers.parsefactory;

import com.app.iqube.catholicdevotion.entities.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

/**
 * Reads the articles of a news response, the array data.params, each element as ParseArticle
 * reads one: the id is required, title, content and date are optional.
 */
public class ArticleListFactory {

    /**
     * All or nothing: a missing data or params, or any element without a numeric id, throws
     * JSONException and no partial list comes back. An empty array gives an empty list.
     */
    public static List<Article> create(JSONObject response) throws JSONException {
        JSONArray articles = response.getJSONObject(pARSE_DATA).getJSONArray(PARSE_PARAMS);
        List<Article> list = new ArrayList<>();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject paramsObj = articles.getJSONObject(i);
            Article article = new Article(paramsObj.getLong(PARSE_NEWS_ID));
            // Fields are checked with has, so an absent key leaves that Article value null.
            if (paramsObj.has(PARSE_NEWS_TITLE)) article.setTitle(paramsObj.getString(PARSE_NEWS_TITLE));
            if (paramsObj.has(PARSE_NEWS_CONTENT)) article.setContent(paramsObj.getString(PARSE_NEWS_CONTENT));
            if (paramsObj.has(PARSE_NEWS_UPDATED_DATE)) article.setDate(paramsObj.getString(PARSE_NEWS_UPDATED_DATE));
            list.add(article);
        }
        return list;
    }
}
