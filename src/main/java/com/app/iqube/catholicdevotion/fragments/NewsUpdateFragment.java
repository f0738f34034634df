/*
 * Shows a list of news articles loaded over the network, with pull-to-refresh and loading of
 * further pages when the list is scrolled to its end. onCreateView builds the list and starts a
 * full load; onRefresh and onScrollFinished start later loads through doLoadNewsArticles, which
 * sends a GET through a NetworkUtils tagged with FETCH_ARTICLE_TAG. The request callbacks then
 * drive the refresh indicator, the progress bar and the loading footer. onRequestCompleted either
 * appends a page or replaces the whole list, depending on isLoadingBelow. The net field holds the
 * most recent request helper, and the callbacks read its tag.
 */
package com.app.iqube.catholicdevotion.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.entities.Article;
import com.app.iqube.catholicdevotion.entities.loader.ArticleLoader;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseArticle;
import com.app.iqube.catholicdevotion.parsers.parsefactory.ArticleListFactory;
import com.app.iqube.catholicdevotion.ui.adapters.NewsArticleAdapter;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.InfiniteScrollListener;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsUpdateFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        InfiniteScrollListener.OnScrollFinishedListener, NetworkUtils.RequestCallback {
    SwipeRefreshLayout refreshLayout;
    NetworkUtils net;

    ListView articleListView;
    List<Article> articleList;
    NewsArticleAdapter articleListAdapter;
    ProgressBar progressBar;

    /**
     * Tag given to every NetworkUtils built here; onRequestStart and onRequestCompleted act only
     * when the current helper carries it.
     */
    public static String FETCH_ARTICLE_TAG = "tag_articles";

    NetworkDetector networkDetector;
    View mFooterView;
    /**
     * Set in onScrollFinished and cleared when that load ends. InfiniteScrollListener reads it
     * through isScrollLoading, so a second page load does not start while one is in flight.
     */
    private boolean isLoadingBelow = false;
    View rootView;

    public static NewsUpdateFragment getInstance() {
        NewsUpdateFragment fragment = new NewsUpdateFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_update, container,
                false);

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.loading_progress_bar);

        networkDetector = new NetworkDetector(getActivity());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.article_update_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.base_color,
                R.color.background,
                R.color.base_color,
                R.color.background);
        articleListView = (ListView) rootView.findViewById(R.id.listview_news_update);
        articleList = new ArrayList<>();
        articleListAdapter = new NewsArticleAdapter(getActivity(), articleList);
        articleListView.setAdapter(articleListAdapter);
        // Footer row inflated without a parent; it is added when a scroll load starts and removed
        // wherever that load ends.
        mFooterView = inflater.inflate(R.layout.loading_view, null);
        // Initial load without a cursor; isLoadingBelow is still false, so the result replaces the
        // empty list.
        doLoadNewsArticles(null, null, null);


        setHasOptionsMenu(true);
        // The instance survives configuration changes, but onCreateView still runs for each new
        // view, so each run builds a new list and issues another full load.
        setRetainInstance(true);

        return rootView;
    }

    /**
     * With no network detected, only a toast is shown. No request callback fires, so callers must
     * reset any refresh state themselves; a scroll load is ended here. Without a cursor the whole
     * list loads; with the last loaded article's id, the page of older articles below it.
     */
    private void doLoadNewsArticles(String startId, String stopId, String number) {
        String url = startId == null ? Endpoints.getAllNewsArticles()
                : Endpoints.getNewsArticles("0", startId, ArticleLoader.PAGE_SIZE);
        Logger.d("url for news called " + url);
        if (networkDetector.isNetworkPresent()) {
            // A new helper replaces net on each load; because the callbacks read net, they see the
            // tag of the latest request.
            net = new NetworkUtils(FETCH_ARTICLE_TAG).setCallback(this);
            net.makeRequest(url, Request.Method.GET);
            Logger.d(url);
        } else {
            AppUtils.makeShortToast("Ensure internet connection is available");
            isLoadingBelow = false;
            articleListView.removeFooterView(mFooterView);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.equals("O")){
        }
    }

    @Override
    public boolean isScrollLoading() {
        return isLoadingBelow;
    }

    @Override
    public void onScrollFinished() {
        // Set before the request so that isScrollLoading blocks repeat triggers and
        // onRequestCompleted appends instead of replacing.
        isLoadingBelow = true;
        articleListView.addFooterView(mFooterView);
        // The cursor is the id of the last article shown; if the ids end in 42, startId is "42".
        // With an empty list it stays null, so the full list is fetched and appended to the empty
        // list.
        String lastId = null;
        if (articleList != null && !articleList.isEmpty()) {
            lastId = String.valueOf(articleList.get(articleList.size() - 1).getId());
        }
        doLoadNewsArticles(lastId, null, null);
    }

    @Override
    public void onRequestStart() {
        // Both indicators are turned on for a request. A progress bar that is already visible is
        // hidden first and then shown again, since every helper built here carries
        // FETCH_ARTICLE_TAG.
        refreshLayout.setRefreshing(true);
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (net.getTag().equals(FETCH_ARTICLE_TAG)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestCancelled() {
        Logger.w("Cancelled");
        refreshLayout.setRefreshing(false);
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        refreshLayout.setRefreshing(false);
        // Clearing the scroll state and the footer lets the next scroll to the end retry the page.
        isLoadingBelow = false;
        articleListView.removeFooterView(mFooterView);
        // Only the first matching type is used. In Volley, NoConnectionError is a subclass of
        // NetworkError, so it is tested first to get the connection message. Error types not
        // listed here show no toast.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            AppUtils.makeShortToast("Can't establish a valid connection");
        } else if (error instanceof AuthFailureError) {
            AppUtils.makeShortToast("Authentication failure");
        } else if (error instanceof ServerError) {
            AppUtils.makeShortToast("Our server is not responding at the moment");
        } else if (error instanceof NetworkError) {
            AppUtils.makeShortToast("Error with network while connecting");
        } else if (error instanceof ParseError) {
            AppUtils.makeShortToast("Error while parsing your request");
        }
    }

    @Override
    public void onRequestCompleted(String response) {
        Logger.d(response);
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        refreshLayout.setRefreshing(false);

        if (net.getTag().equals(FETCH_ARTICLE_TAG)) {
            // A response that ParseArticle reports as an error shows its message and leaves the
            // list as it was.
            if (ParseArticle.hasError(response)) {
                AppUtils.makeShortToast(ParseArticle.parseMessage(response));
            } else {

                try {
                    // A scroll load adds its page below the shown articles; any other successful
                    // parse replaces the whole list and sets a new adapter. On JSONException the
                    // previously shown articles stay on screen.
                    List<Article> articles = ArticleListFactory.create(new JSONObject(response));
                    if (isLoadingBelow) {
                        articleList.addAll(articles);
                    } else {
                        articleList = articles;
                        articleListAdapter = new NewsArticleAdapter(getActivity(), articleList);
                        articleListView.setAdapter(articleListAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after either branch and also after a parse failure; in the replace branch
                // it notifies the adapter that was just set.
                articleListAdapter.notifyDataSetChanged();
            }
            // Cleared for both error-message and parsed responses, with the loading footer, so
            // scroll loading can trigger again.
            isLoadingBelow = false;
            articleListView.removeFooterView(mFooterView);
        }
    }

    @Override
    public void onRefresh() {
        // The progress bar is hidden here; when there is a network, onRequestStart shows it again
        // and the request callbacks end the swipe indicator.
        progressBar.setVisibility(View.GONE);
        if (networkDetector.isNetworkPresent()) {
            doLoadNewsArticles(null, null, null);
        } else {
            AppUtils.makeShortToast("Looks like network is down...");
            // No request is made on this path, so no callback will stop the swipe indicator, and
            // it is stopped here instead.
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }
}
