/*
 * Shows a logged-in user one of three monthly messages, editorial, reflection or know your faith,
 * chosen by an index passed in the launching intent. onCreate hides the content and then requests
 * the current month's message. The RequestCallback methods manage the progress dialog and swipe
 * spinner, and on a good reply they parse it into msg and call initUI to fill the title, body and
 * icon for that index. The request is gated on the network and on subscription and free-trial
 * standing, and otherwise falls back to the inherited prepareOrder. Only the index survives
 * recreation, so each new instance loads the message again.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.entities.MonthlyMessage;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseMonthlyMessge;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MonthlyMessageActivity extends BaseCardPayActivity implements
        SwipeRefreshLayout.OnRefreshListener, NetworkUtils.RequestCallback, DialogInterface.OnCancelListener {

    TextView mTitle;
    TextView mContent;
    ImageView mIcon;

    RelativeLayout mMessageContainer;

    ProgressDialog dialog;
    /**
     * Tag for the NetworkUtils this screen creates; the callbacks act only when net carries it.
     */
    String TAG_FETCH_MONTHLY_MESSAGE = "TAG_FETCH_MONTHLY_MESSAGE";
    NetworkUtils net;
    AppPreferences prefs;
    NetworkDetector ntwkDetector;
    User user;
    /**
     * Set once at creation and never changed, so every load and refresh asks for the same month.
     */
    long date;
    SwipeRefreshLayout srLayout;

    /**
     * The whole month's reply. It holds all three texts, of which initUI shows only the one chosen
     * by which.
     */
    MonthlyMessage msg;

    // Index of the message shown: 0 editorial, 1 reflection, 2 know your faith
    int which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ntwkDetector = new NetworkDetector(this);
        setContentView(R.layout.activity_monthly_message);
        prefs = new AppPreferences();
        dialog = new ProgressDialog(this);
        // Without a logged-in user there is no token, so the screen closes. The return skips the
        // load, which would read the null user.
        if (prefs.isLoggedIn()) {
            user = prefs.getUser();
        } else {
            finish();
            return;
        }
        date = System.currentTimeMillis();

        // The intent picks the message on first launch, and the saved index is used after
        // recreation; both default to 0.
        if (savedInstanceState == null) {
            which = getIntent().getIntExtra("which_message", 0);
        } else {
            which = savedInstanceState.getInt("which_message", 0);
        }
        // msg is still null at this point, so this call only wires the views and hides the
        // container until the load fills it.
        initUI(msg);
        doLoadMonthlyMessage(date, user.getToken());
    }

    private void initUI(MonthlyMessage msg) {
        setupActionBar(which);
        mTitle = (TextView) findViewById(R.id.textview_message_title);
        mContent = (TextView) findViewById(R.id.textview_message_content);
        mIcon = (ImageView) findViewById(R.id.imageview_message_author);
        mMessageContainer = (RelativeLayout) findViewById(R.id.layout_message_container);

        srLayout = (SwipeRefreshLayout) findViewById(R.id.layout_ptr);
        srLayout.setOnRefreshListener(this);
        srLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        // Cancelling the progress dialog reaches onCancel, which aborts the request.
        dialog.setOnCancelListener(this);

        if (msg != null) {
            mMessageContainer.setVisibility(View.VISIBLE);
            // An index that matches none of the three constants sets no text or icon.
            switch (which) {
                case Constants.MESSAGE_EDITORIAL:
                    mTitle.setText(getString(R.string.actionbar_title_editorial));
                    mContent.setText(Html.fromHtml(msg.getEditorial()));
                    mIcon.setBackgroundResource(R.drawable.father_ehusani);
                    mContent.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(View.VISIBLE);
                    break;
                case Constants.MESSAGE_REFLECTION:
                    mTitle.setText(getString(R.string.actionbar_title_reflection));
                    mContent.setText(Html.fromHtml(msg.getMonthReflection()));
                    mIcon.setBackgroundResource(R.drawable.bishop_badejo);
                    mContent.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(View.VISIBLE);
                    break;
                // This message has no author picture, so the icon is hidden here; the other two
                // cases make it visible again.
                case Constants.MESSAGE_FAITH:
                    mTitle.setText(getString(R.string.actionbar_title_know_your_faith));
                    mContent.setText(Html.fromHtml(msg.getKnowYourFaith()));
                    mContent.setVisibility(View.VISIBLE);
                    mIcon.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        } else {
            // Hidden until a parsed message arrives, so no empty title or body is shown.
            mMessageContainer.setVisibility(View.GONE);
        }
    }

    private void doLoadMonthlyMessage(long date, String token) {
        // A pull starts the spinner; onRequestStart keeps it on only when a request goes out.
        srLayout.setRefreshing(false);
        if (ntwkDetector.isNetworkPresent()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            // Default-locale formatter, used for the log and for the free-trial calendar check;
            // the URL uses month instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
            // The server reads the month in ASCII digits, whatever digits the locale writes.
            String month = new SimpleDateFormat("yyyy/MM", Locale.US).format(cal.getTime());
            Logger.d(sdf.format(cal.getTime()));
            net = new NetworkUtils(TAG_FETCH_MONTHLY_MESSAGE)
                    .setCallback(this);
            String url = null;
            /*
             * There are three conditions to be met before a request is sent to
             * the server. If a user is not subscribed or current in the free
             * trial block server communication and open the cardpay view.
             */
            if (AppUtils.isUserActive(user, date)) {
                // Request is allowed
                url = Endpoints.getMontlyMessageEndpoint(
                        month, token);
                net.makeRequest(url, Request.Method.GET);
                Logger.d(url);
            } else {
                // User isn't subscribed
                if (!new AppUtils().userExceedsFreeTrial()) {
                    // If user hasn't exceeded free trial, then check
                    // if the users' requested day exceeds the minimum
                    if (!new AppUtils()
                            .userExceedsFreeTrialCalendarSelection(sdf
                                    .format(cal.getTime()))) {
                        url = Endpoints.getMontlyMessageEndpoint(
                                month, token);
                        net.makeRequest(url, Request.Method.GET);
                        Logger.d(url);
                    } else {
                        // When the calendar check fails, no request is sent and the inherited
                        // prepareOrder takes over.
                        prepareOrder(this, dialog, user);
                    }
                } else {
                    // The trial is already exceeded, so no date check is made and no request is
                    // sent.
                    prepareOrder(this, dialog, user);
                }
            }
        } else {
            AppUtils.makeShortToast("Ensure network is available and reload.");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestStart() {
        srLayout.setRefreshing(true);
        if (dialog.isShowing())
            dialog.dismiss();
        // A new dialog replaces the field, so the cancel listener and cancelable flag are set
        // again for a back press to reach onCancel.
        if (net.getTag().equals(TAG_FETCH_MONTHLY_MESSAGE)) {
            dialog = ProgressDialog.show(this, "", "Loading monthly message...");
            dialog.setOnCancelListener(this);
            dialog.setCancelable(true);
            srLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRequestCancelled() {
        Logger.w("Cancelled");
        srLayout.setRefreshing(false);
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onRequestError(VolleyError error) {
        if (dialog.isShowing())
            dialog.dismiss();
        srLayout.setRefreshing(false);

        // In Volley, NoConnectionError is a subclass of NetworkError, so it is tested first to get
        // the connection message. Other error types only clear the dialog and spinner.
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
        if (dialog.isShowing())
            dialog.dismiss();
        srLayout.setRefreshing(false);
        if (net.getTag().equals(TAG_FETCH_MONTHLY_MESSAGE)) {
            // An error reply shows the server's message and leaves the current text in place.
            if (ParseMonthlyMessge.hasError(response)) {
                AppUtils.makeShortToast(ParseMonthlyMessge
                        .parseMessage(response));
            } else {
                // Replaces msg and redraws the text for the index chosen at launch.
                msg = ParseMonthlyMessge.parse(response);
                initUI(msg);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the same month, because date never moves after onCreate.
        doLoadMonthlyMessage(date, user.getToken());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the user cancels the progress dialog; it stops the request and clears the
        // spinner.
        net.cancelRequest();
        srLayout.setRefreshing(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the index is saved, not msg, so onCreate loads the message again after recreation.
        outState.putInt("which_message", which);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A load still running is cancelled with its dialog, so neither outlives the screen.
        if (net != null) net.cancelRequest();
        super.onDestroy();
    }

    /**
     * Sets up the action bar's header
     */
    public void setupActionBar(int which) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The titles match the headings initUI sets; an unknown index leaves the title unchanged.
        switch (which) {
            case Constants.MESSAGE_EDITORIAL:
                actionBar.setTitle(R.string.actionbar_title_editorial);
                break;
            case Constants.MESSAGE_REFLECTION:
                actionBar.setTitle(R.string.actionbar_title_reflection);
                break;
            case Constants.MESSAGE_FAITH:
                actionBar.setTitle(R.string.actionbar_title_know_your_faith);
                break;
            default:
                break;
        }
    }
}
