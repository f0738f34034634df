package com.app.iqube.catholicdevotion.entities.loader;

import android.content.Context;

import com.app.iqube.catholicdevotion.entities.Article;

/**
 * Subclasses BaseLoader to reach its listener type. Both methods are static, so no instance is
 * needed.
 */
public class ArticleLoader extends BaseLoader {

    public static void loadNewArticles(Context ctx, String firstPostId, final onLoaderResponseListener<Article> listener) {

    }

    public static void loadMoreArticles(Context ctx, String lastPostId, final onLoaderResponseListener<Article> listener) {

    }
}
