/*
 * Shows a logged-in user the midday prayer for one day, with its angelus, hymn, psalm, scripture
 * reading and title, and lets them pick another day, refresh the page or bookmark the prayer. A
 * prayer comes from saved state, the launching intent or a GET request. initUI binds whatever is
 * present and starts a fetch for today when there is nothing to bind. doLoadMiddayPrayer checks
 * the network and the user's subscription or free-trial standing before it sends a request, and
 * otherwise hands over to the inherited prepareOrder. NetworkUtils reports back through the
 * RequestCallback methods, which drive the progress dialog and swipe spinner and pass a parsed
 * prayer into initUI, while scrolling fades the action bar in over the banner.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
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
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DatePickerDialogFragment;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseMiddayPrayer;
import com.app.iqube.catholicdevotion.parsers.ParseMorningPrayer;
import com.app.iqube.catholicdevotion.ui.views.ParallaxScrollView;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.BookmarkPrefs;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MiddayPrayerActivity extends BaseCardPayActivity implements DialogCallback,
        SwipeRefreshLayout.OnRefreshListener, NetworkUtils.RequestCallback, DialogInterface.OnCancelListener {

    /**
     * The prayer on screen, which is what onSaveInstanceState stores and what the bookmark action
     * saves. It is null until one is restored, passed in or loaded, and is replaced only by a
     * reply that parses.
     */
    MiddayPrayer prayer;
    ProgressDialog dialog;
    /**
     * Tag given to each NetworkUtils this screen creates; the callbacks compare net's tag with it
     * before they act.
     */
    String TAG_FETCH_MIDDAY_PRAYER = "fetch_midday_pryaer";
    NetworkUtils net;
    AppPreferences prefs;
    NetworkDetector ntwkDetector;
    User user;
    // The day that refresh loads and the picker opens at: today until one is picked or restored.
    long date = System.currentTimeMillis();
    SwipeRefreshLayout srLayout;
    RelativeLayout mPrayerContent;

    // Title, Angelus, Hymn, Psalm and scripture reading
    TextView mTitle;

    TextView mAngelus;
    TextView mAngelusText;

    TextView mHymn;
    TextView mHymnText;

    TextView mPsalm;
    TextView mPsalmText;

    TextView mScriptureReading;
    TextView mScriptureReadingText;
    
    //SCroll view
    ParallaxScrollView mScrollView;
    ImageView banner;
    Drawable mActionBarBackgroundDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ntwkDetector = new NetworkDetector(this);
        setContentView(R.layout.frag_midday_prayer);

        /*
         * Initiate the trackers
         */
        ((CatholicApp) getApplication())
                .getTracker(CatholicApp.TrackerName.APP_TRACKER);

        // Created before the login check because initUI registers the cancel listener on it and
        // the request callbacks test isShowing. onRequestStart later swaps in a new dialog that is
        // already showing.
        dialog = new ProgressDialog(this);
        prefs = new AppPreferences();
        // Without a logged-in user there is no token to request with, so the screen closes. The
        // return skips initUI, which would read the null user when it starts a fetch.
        if (prefs.isLoggedIn()) {
            user = prefs.getUser();
        } else {
            finish();
            return;
        }

        // On recreation, saved state takes precedence over the intent, so the prayer and day
        // chosen before a rotation are kept rather than the launch extra. A missing date key falls
        // back to the field's current value, which is now.
        if (savedInstanceState != null) {
            prayer = AppUtils.middayPrayerFromString(savedInstanceState
                    .getString("extra_data", null));
            date = savedInstanceState.getLong("extra_date", date);
        } else {
            if (getIntent().hasExtra("extra_data"))
                prayer = AppUtils.middayPrayerFromString(getIntent()
                        .getExtras().getString("extra_data", null));
        }
        // Runs with a null prayer when neither source supplied one, which makes initUI start a
        // load for today.
        initUI(prayer);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the shown prayer and its day across recreation, read back in onCreate.
        outState.putString("extra_data", AppUtils.middayPrayerToString(prayer));
        outState.putLong("extra_date", date);
        super.onSaveInstanceState(outState);
    }

    /**
     * Configures the action bar and background
     */
    private void setupActionBar() {
        /*
         * Setup the ActionBar and it's background.
         */
        mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo);
        // Alpha 0 makes the bar fully transparent over the banner while the page is at the top;
        // onScrollChanged raises the alpha as the page scrolls.
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.actionbar_title_midday_prayer));
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    private void initUI(MiddayPrayer prayer) {
        setupActionBar();
        mScrollView = (ParallaxScrollView) findViewById(R.id.layout_midday_prayer_container);
        banner = (ImageView) findViewById(R.id.imageview_header);
        mScrollView.setCallbacks(scrollViewCallbacks);
        mPrayerContent = (RelativeLayout) findViewById(R.id.layout_prayer_content);
        srLayout = (SwipeRefreshLayout) findViewById(R.id.layout_ptr);
        srLayout.setOnRefreshListener(this);
        srLayout.setColorScheme(android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        // Lets a cancelled progress dialog abort the running request through onCancel.
        dialog.setOnCancelListener(this);

        // Title, Angelus, Hymn, Psalm and scripture reading
        mTitle = (TextView) findViewById(R.id.textview_title);

        mAngelus = (TextView) findViewById(R.id.textview_angelus_title);
        mAngelusText = (TextView) findViewById(R.id.textview_angelus_content);

        mHymn = (TextView) findViewById(R.id.textview_hymn_title);
        mHymnText = (TextView) findViewById(R.id.textview_hymn_content);

        mPsalm = (TextView) findViewById(R.id.textview_psalm_title);
        mPsalmText = (TextView) findViewById(R.id.textview_psalm_content);

        mScriptureReading = (TextView) findViewById(R.id.textview_scripture_reading_title);
        mScriptureReadingText = (TextView) findViewById(R.id.textview_scripture_reading_content);

        // Each section's header and body are hidden together when its text is null or empty, so a
        // reply missing a part leaves no bare header. Every text is rendered as HTML.
        if (prayer != null) {
            mPrayerContent.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(prayer.getAngelus())) {
                mAngelus.setVisibility(View.GONE);
                mAngelusText.setVisibility(View.GONE);
            } else {
                mAngelus.setVisibility(View.VISIBLE);
                mAngelusText.setVisibility(View.VISIBLE);
                mAngelusText.setText(Html.fromHtml(prayer.getAngelus()));
            }

            if (TextUtils.isEmpty(prayer.getHymn())) {
                mHymn.setVisibility(View.GONE);
                mHymnText.setVisibility(View.GONE);
            } else {
                mHymn.setVisibility(View.VISIBLE);
                mHymnText.setVisibility(View.VISIBLE);
                mHymnText.setText(Html.fromHtml(prayer.getHymn()));
            }

            if (TextUtils.isEmpty(prayer.getPsalm())) {
                mPsalm.setVisibility(View.GONE);
                mPsalmText.setVisibility(View.GONE);
            } else {
                mPsalm.setVisibility(View.VISIBLE);
                mPsalmText.setVisibility(View.VISIBLE);
                mPsalmText.setText(Html.fromHtml(prayer.getPsalm()));
            }

            if (TextUtils.isEmpty(prayer.getScriptureReading())) {
                mScriptureReading.setVisibility(View.GONE);
                mScriptureReadingText.setVisibility(View.GONE);
            } else {
                mScriptureReading.setVisibility(View.VISIBLE);
                mScriptureReadingText.setVisibility(View.VISIBLE);
                mScriptureReadingText.setText(Html
                        .fromHtml(prayer.getScriptureReading()));
            }

            if (TextUtils.isEmpty(prayer.getTitle())) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(Html.fromHtml(prayer.getTitle()));
            }

            // The server's date string, when present, replaces the fixed title that setupActionBar
            // set at the top of this method.
            if (!TextUtils.isEmpty(prayer.getDate())) {
                getSupportActionBar().setTitle(prayer.getDate());
            }

        } else {
            mPrayerContent.setVisibility(View.GONE);
            // The no-prayer path starts again from now. After that, date changes only when the
            // user picks a day.
            date = System.currentTimeMillis();
            doLoadMiddayPrayer(date, user.getToken());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because this runs each time the menu is prepared, and
        // inflating into the old menu would add the items again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_midday_prayer, menu);
        menu.findItem(R.id.menu_bookmark).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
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
            case R.id.menu_calendar:
                // DIALOG_DATE identifies the midday prayer date picker
                DatePickerDialogFragment frag = DatePickerDialogFragment
                        .getInstance(this, Constants.DIALOG_DATE, date);
                frag.show(getSupportFragmentManager(), "date_picker");
                break;
            case R.id.menu_bookmark:
                // Bookmarking does nothing until a prayer is shown.
                if (prayer != null) {
                    new BookmarkPrefs().addBookmark(prayer);
                    AppUtils.makeShortToast("Bookmark added!");
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doLoadMiddayPrayer(long date, String userToken) {
        // A pull starts the spinner; onRequestStart keeps it on only when a request goes out.
        srLayout.setRefreshing(false);
        // Offline, nothing is sent and only a toast appears; the spinner was already cleared
        // above.
        if (ntwkDetector.isNetworkPresent()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            // Default-locale formatter, used for the log and for the free-trial calendar check;
            // the request URL uses day instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The server reads the day in ASCII digits, whatever digits the locale writes.
            String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());
            Logger.d(sdf.format(cal.getTime()));
            net = new NetworkUtils(TAG_FETCH_MIDDAY_PRAYER).setCallback(this);
            String url = null;
            /*
             * There are three conditions to be met before a
             * request is sent to the server. If a user is 
             * not subscribed or current in the free trial block
             * server communication and open the cardpay view.
             */
            if (AppUtils.isUserActive(user, date)) {
                // Request is allowed
                // Shout 'GET THE PRAYER'
                url = Endpoints.getMiddayPrayerEndpoint(
                        day, userToken);
                // The outcome comes back through the RequestCallback methods below, which act only
                // when net carries this screen's tag.
                net.makeRequest(url, Request.Method.GET);
                Logger.d(url);
            } else {
                // User isn't subscribed
                if (!new AppUtils().userExceedsFreeTrial()) {
                    // If user hasn't exceeded free trial, then check
                    // if the users' requested day exceeds the minimum
                    if (!new AppUtils()
                            .userExceedsFreeTrialCalendarSelection(
                                    sdf.format(cal.getTime()))) {
                        url = Endpoints.getMiddayPrayerEndpoint(
                                day, userToken);
                        net.makeRequest(url, Request.Method.GET);
                        Logger.d(url);
                    } else {
                        // When the calendar check fails for the requested day, no request is sent
                        // and the inherited prepareOrder takes over with the progress dialog and
                        // the user.
                        prepareOrder(this, dialog, user);
                    }
                } else {
                    // The trial is already exceeded, so the day is never checked and no request is
                    // sent.
                    prepareOrder(this, dialog, user);
                }
            }
        } else {
            AppUtils.makeShortToast("Ensure network is available and reload.");
        }
    }

    @Override
    public void onRequestStart() {
        // Dismissing first keeps only one progress dialog open; otherwise the old dialog would
        // stay on screen after the field is replaced below.
        srLayout.setRefreshing(true);
        if (dialog.isShowing())
            dialog.dismiss();
        if (net.getTag().equals(TAG_FETCH_MIDDAY_PRAYER)) {
            // ProgressDialog.show returns a new dialog, so the cancel listener and cancelable flag
            // must be set again for a back press to reach onCancel.
            dialog = ProgressDialog.show(this, "", "Loading midday prayer...");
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

        // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it has to
        // be tested before the NetworkError branch to get the connection message. An error of any
        // other type closes the dialog and spinner but shows no toast.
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
        if (net.getTag().equals(TAG_FETCH_MIDDAY_PRAYER)) {
            // A reply flagged as an error shows the server's message, read with the morning-prayer
            // parser, and leaves the current prayer in place.
            if (ParseMiddayPrayer.hasError(response)) {
                AppUtils.makeShortToast(ParseMorningPrayer
                        .parseMessage(response));
            } else {
                // A reply that does not parse keeps what is shown, since initUI(null) would fetch
                // today again.
                MiddayPrayer parsed = ParseMiddayPrayer.parse(response);
                if (parsed != null) {
                    prayer = parsed;
                    initUI(prayer);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the day last picked, or the day set when no prayer was present, rather than
        // taking a fresh today.
        doLoadMiddayPrayer(date, user.getToken());
    }

    @Override
    public void onPositiveButtonSelected(int which, String data) {
        switch (which) {
            case Constants.DIALOG_DATE:
                // data carries the picked day as epoch milliseconds in decimal; a non-numeric
                // string throws NumberFormatException here. Storing it first makes later
                // refreshes, and the next opening of the picker, reuse this day.
                date = Long.parseLong(data);
                doLoadMiddayPrayer(Long.parseLong(data), user.getToken());
                break;

            default:
                break;
        }
    }

    /**
     * Other dialog outcomes need no action on this screen.
     */
    @Override
    public void onNegativeButtonSelected(int which, String data) {

    }

    @Override
    public void onNeutralButtonSelected(int which, String data) {

    }

    @Override
    public void onDialogCancel(int which) {

    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the user cancels the progress dialog. It stops the request that dialog stood
        // for and clears the spinner, since the dialog is already gone.
        net.cancelRequest();
        srLayout.setRefreshing(false);
    }
    
    private ParallaxScrollView.Callbacks scrollViewCallbacks = new ParallaxScrollView.Callbacks() {
        @Override
        public void onScrollChanged(int scrollY) {
            // The fade distance is the banner height minus the action bar height, so the bar
            // reaches full opacity just as the banner's lower edge passes under it.
            int headerHeight = banner.getHeight() - getSupportActionBar().getHeight();
            // scrollY is clamped to 0..headerHeight before the division, so ratio stays within
            // 0..1. For example, a 600 px banner and a 150 px bar give 450; scrollY 225 then gives
            // 0.5 and alpha 127, and any scroll past 450 gives 255.
            float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);
            /*
             * Set the ActionBar background to the alpha set in
             * 'newAlpha'
             */
            mActionBarBackgroundDrawable.setAlpha(newAlpha);
        }

        @Override
        public void onDownMotionEvent() {

        }

        @Override
        public void onUpOrCancelMotionEvent() {

        }
    };
    
    @Override
    protected void onStart() {
        super.onStart();
        // Get an Analytics tracker to report app starts & uncaught exceptions
        // etc.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // A load still running is cancelled with its dialog, so neither outlives the screen.
        if (net != null) net.cancelRequest();
        super.onDestroy();
    }
}
