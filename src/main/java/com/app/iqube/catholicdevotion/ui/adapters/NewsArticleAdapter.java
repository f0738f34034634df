/*
 * Shows a list of articles, holding the caller's list by reference; after changing that list the
 * caller must call notifyDataSetChanged for the rows to update.
 */
package com.app.iqube.catholicdevotion.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.entities.Article;

import java.util.List;

/**
 * The news list: title, date and text of each article.
 */
public class NewsArticleAdapter extends BaseAdapter {
    private Context context;
    private List<Article> articles;

    public NewsArticleAdapter(Context context, List<Article> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the article id rather than the position, so the id argument a click listener
        // receives identifies the article.
        return articles.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_article, parent, false);
        }
        // Content is HTML and is rendered as styled text; null content clears the view without
        // calling Html.fromHtml. Title and date are set even when null, which clears text left
        // over from a recycled row.
        Article article = articles.get(position);
        ((TextView) convertView.findViewById(R.id.textview_article_title)).setText(article.getTitle());
        ((TextView) convertView.findViewById(R.id.textview_article_date)).setText(article.getDate());
        ((TextView) convertView.findViewById(R.id.textview_article_content)).setText(
                article.getContent() == null ? null : Html.fromHtml(article.getContent()));
        return convertView;
    }
}
