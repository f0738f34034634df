/*
 * Fetches pages of news articles over the network and hands them to a listener. Both public entry
 * points build a request URL and pass it to load. load sends a GET, checks the response body for
 * an error, parses the body into a list, and reports either the list or a message.
 */
package com.app.iqube.catholicdevotion.entities.loader;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.entities.Article;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseArticle;
import com.app.iqube.catholicdevotion.parsers.parsefactory.ArticleListFactory;
import com.app.iqube.catholicdevotion.utils.Endpoints;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses BaseLoader to reach its listener type. Both methods are static, so no instance is
 * needed. A page holds at most PAGE_SIZE articles; "0" leaves a side of the id range open.
 */
public class ArticleLoader extends BaseLoader {
    public static final String PAGE_SIZE = "10";

    /**
     * Passes firstPostId as the first bound and "0" as the last, the reverse of the arrangement in
     * loadMoreArticles.
     */
    public static void loadNewArticles(Context ctx, String firstPostId, final onLoaderResponseListener<Article> listener) {
        load(Endpoints.getNewsArticles(firstPostId, "0", PAGE_SIZE), listener);
    }

    public static void loadMoreArticles(Context ctx, String lastPostId, final onLoaderResponseListener<Article> listener) {
        load(Endpoints.getNewsArticles("0", lastPostId, PAGE_SIZE), listener);
    }

    private static void load(String url, final onLoaderResponseListener<Article> listener) {
        new NetworkUtils("tag_load_articles").setCallback(new NetworkUtils.RequestCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestCompleted(String response) {
                // The error check runs before JSON parsing, so an error body reaches onError with
                // its parsed message and never reaches the list factory.
                if (ParseArticle.hasError(response)) {
                    listener.onError(ParseArticle.parseMessage(response));
                    return;
                }
                try {
                    listener.onResponse(ArticleListFactory.create(new JSONObject(response)));
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onRequestError(VolleyError error) {
                listener.onError(error.toString());
            }

            @Override
            public void onRequestCancelled() {
            }
        }).makeRequest(url, Request.Method.GET);
    }
}
