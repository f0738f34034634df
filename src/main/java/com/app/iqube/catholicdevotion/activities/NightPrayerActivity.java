/*
 * Displays a night prayer as titled sections, taking it from saved state, from an intent extra, or
 * from a server fetch for a chosen day. onCreate needs a logged-in user. It restores the prayer
 * and the date, then hands off to initUI. initUI either fills the sections or hides them and calls
 * doLoadNightPrayer for today. Pull to refresh and the date picker also go through
 * doLoadNightPrayer, which may send the user to prepareOrder instead of fetching. The NetworkUtils
 * callbacks drive the progress dialog and the refresh spinner, and a successful parse replaces the
 * prayer and runs initUI again.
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
import com.app.iqube.catholicdevotion.entities.NightPrayer;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DatePickerDialogFragment;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseNightPrayer;
import com.app.iqube.catholicdevotion.ui.views.ParallaxScrollView;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.BookmarkPrefs;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows one night prayer: the one passed in or saved, otherwise the current day's, fetched from
 * the server. Only logged-in users get past onCreate, and fetching other days is gated by
 * subscription or free-trial checks.
 */
public class NightPrayerActivity extends BaseCardPayActivity implements
        DialogCallback, SwipeRefreshLayout.OnRefreshListener, NetworkUtils.RequestCallback,
        DialogInterface.OnCancelListener {
    // The day that refresh loads and the picker opens at: today until one is picked or restored.
    long date = System.currentTimeMillis();
    ImageView banner;
    RelativeLayout mPrayerContent;
    TextView mNightPrayer;
    TextView mHymn;
    TextView mPsalm;
    TextView mScriptureReading;
    TextView mResponsory;
    TextView mGospelCanticle;
    TextView mConcludingPrayer;
    TextView mNightPrayerText;
    TextView mHymnText;
    TextView mPsalmText;
    TextView mScriptureReadingText;
    TextView mResponsoryText;
    TextView mGospelCanticleText;
    TextView mConcludingPrayerText;

    SwipeRefreshLayout srLayout;
    ParallaxScrollView mScrollView;
    Drawable mActionBarBackgroundDrawable;

    /**
     * Replaced by a new shown dialog in onRequestStart, so code reading this field always gets the
     * dialog most recently shown, not the one built in onCreate.
     */
    ProgressDialog dialog;
    NetworkDetector ntwkDetector;
    NetworkUtils net;
    User user;
    NightPrayer prayer;
    AppPreferences prefs;
    /**
     * Set as the tag of every NetworkUtils made here, and compared with net.getTag() in the
     * callbacks so only night-prayer loads update this screen.
     */
    String TAG_FETCH_NIGHT_PRAYER = "fetch_night_pryaer";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ntwkDetector = new NetworkDetector(this);
        // The layout must be set before initUI looks up its views.
        setContentView(R.layout.frag_night_prayer);
        dialog = new ProgressDialog(this);
        prefs = new AppPreferences();
        // The user is read only after the login check; the early return keeps a finishing activity
        // from building the UI or starting a fetch.
        if(prefs.isLoggedIn()) {
            user = prefs.getUser();
        } else {
            finish();
            return;
        }

        // Saved state takes priority over the launching intent, so a rotation keeps what was shown
        // rather than the prayer originally passed in.
        if(savedInstanceState != null) {
            prayer = AppUtils.nightPrayerFromString(
                    savedInstanceState.getString(
                            "extra_data", null));
            // Falls back to the field's current value, which is the creation time, when no date
            // was saved.
            date = savedInstanceState.getLong("extra_date", date);
        } else if(getIntent().hasExtra("extra_data")) {
            prayer = AppUtils.nightPrayerFromString(
                    getIntent().getExtras().getString(
                            "extra_data", null));
        }
        // With a null prayer, initUI hides the content and starts a fetch for today.
        initUI(prayer);
    }

    private void setupActionBar() {
        mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo);
        // The bar starts fully transparent over the header image; the scroll callback raises the
        // alpha as the user scrolls down.
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.actionbar_title_night_prayer));
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    private ParallaxScrollView.Callbacks scrollViewCallbacks = new ParallaxScrollView.Callbacks() {
        @Override public void onScrollChanged(int scrollY) {
            // Fade in the action bar as the header scrolls out of view
            int headerHeight = (banner.getHeight() - getSupportActionBar().getHeight());
            // Clamps scroll to the range 0 to headerHeight. For example, a 600 px banner under a
            // 150 px bar gives a headerHeight of 450; scrollY 225 gives a ratio of 0.5 and an
            // alpha of 127, and any scrollY of 450 or more gives 255.
            float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);
            mActionBarBackgroundDrawable.setAlpha(newAlpha);
        }

        @Override public void onDownMotionEvent() {

        }

        @Override public void onUpOrCancelMotionEvent() {

        }
    };

    /**
     * Called from onCreate and again after each parsed reply, so the view lookups and listener
     * wiring run every time the prayer changes.
     */
    private void initUI(NightPrayer prayer) {
        setupActionBar();
        mScrollView = (ParallaxScrollView) findViewById(R.id.layout_night_prayer_container);
        banner = (ImageView) findViewById(R.id.imageview_header);
        mScrollView.setCallbacks(scrollViewCallbacks);

        /**
         * Setup SwipeToRefreshLayout
         */
        mPrayerContent = (RelativeLayout) findViewById(R.id.layout_prayer_content);
        srLayout = (SwipeRefreshLayout) findViewById(R.id.layout_ptr);
        srLayout.setOnRefreshListener(this);
        srLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        // Cancelling the dialog reaches onCancel, which cancels the network request.
        dialog.setOnCancelListener(this);

        mNightPrayer = (TextView) findViewById(R.id.textview_night_prayer_title);
        mNightPrayerText = (TextView) findViewById(R.id.textview_night_prayer_content);

        mHymn = (TextView) findViewById(R.id.textview_hymn_title);
        mHymnText = (TextView) findViewById(R.id.textview_hymn_content);

        mPsalm = (TextView) findViewById(R.id.textview_psalm_title);
        mPsalmText = (TextView) findViewById(R.id.textview_psalm_content);

        mScriptureReading = (TextView) findViewById(R.id.textview_scripture_reading_title);
        mScriptureReadingText = (TextView) findViewById(R.id.textview_scripture_reading_content);

        mResponsory = (TextView) findViewById(R.id.textview_responsory_title);
        mResponsoryText = (TextView) findViewById(R.id.textview_responsory_content);

        mGospelCanticle = (TextView) findViewById(R.id.textview_gospel_canticle_title);
        mGospelCanticleText = (TextView) findViewById(R.id.textview_gospel_canticle_content);

        mConcludingPrayer = (TextView) findViewById(R.id.textview_concluding_prayer_title);
        mConcludingPrayerText = (TextView) findViewById(R.id.textview_concluding_prayer_content);

        if(prayer != null) {
            mPrayerContent.setVisibility(View.VISIBLE);

            // The title is also treated as absent when it is the literal text "null", not only
            // when it is empty; the other sections check emptiness only.
            if (!TextUtils.isEmpty(prayer.getTitle()) && !prayer.getTitle().equals("null")) {
                mNightPrayer.setVisibility(View.VISIBLE);
                mNightPrayerText.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the server's markup into styled text instead of showing
                // raw tags.
                mNightPrayerText.setText(Html.fromHtml(prayer.getTitle()));
            } else {
                mNightPrayer.setVisibility(View.GONE);
                mNightPrayerText.setVisibility(View.GONE);
            }

            // Each section's header and body are shown or hidden together, so an empty field
            // leaves no orphan heading.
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
                mScriptureReadingText.setText(Html.fromHtml(prayer.getScriptureReading()));
            }

            if (TextUtils.isEmpty(prayer.getResponsory())) {
                mResponsory.setVisibility(View.GONE);
                mResponsoryText.setVisibility(View.GONE);
            } else {
                mResponsory.setVisibility(View.VISIBLE);
                mResponsoryText.setVisibility(View.VISIBLE);
                mResponsoryText.setText(Html.fromHtml(prayer.getResponsory()));
            }

            if (TextUtils.isEmpty(prayer.getGospelCanticle())) {
                mGospelCanticle.setVisibility(View.GONE);
                mGospelCanticleText.setVisibility(View.GONE);
            } else {
                mGospelCanticle.setVisibility(View.VISIBLE);
                mGospelCanticleText.setVisibility(View.VISIBLE);
                mGospelCanticleText.setText(Html.fromHtml(prayer.getGospelCanticle()));
            }

            if (TextUtils.isEmpty(prayer.getConcludingPrayer())) {
                mConcludingPrayer.setVisibility(View.GONE);
                mConcludingPrayerText.setVisibility(View.GONE);
            } else {
                mConcludingPrayer.setVisibility(View.VISIBLE);
                mConcludingPrayerText.setVisibility(View.VISIBLE);
                mConcludingPrayerText.setText(Html.fromHtml(prayer.getConcludingPrayer()));
            }
        } else {
            mPrayerContent.setVisibility(View.GONE);
            // Resets the date to now, so a date restored from saved state is replaced when no
            // prayer came with it.
            date = System.currentTimeMillis();
            doLoadNightPrayer(date, user.getToken());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The prayer is stored as a string together with the date, so onCreate can rebuild the
        // screen after recreation without fetching.
        outState.putString("extra_data", AppUtils.nightPrayerToString(prayer));
        outState.putLong("extra_date", date);
        super.onSaveInstanceState(outState);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops items from piling up, since this runs each time the menu is
        // prepared.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_evening_prayer, menu);
        menu.findItem(R.id.menu_bookmark).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_calendar:
                // The request code must match the case in onPositiveButtonSelected. The current date
                // is passed as the picker's starting value.
                DatePickerDialogFragment frag = DatePickerDialogFragment.getInstance(this, Constants.DIALOG_DATE, date);
                frag.show(getSupportFragmentManager(), "date_picker");
                break;
            case R.id.menu_bookmark:
                // Bookmarking does nothing until a prayer has been loaded.
                if(prayer != null) {
                    BookmarkPrefs pref = new BookmarkPrefs();
                    pref.addBookmark(prayer);
                    AppUtils.makeShortToast("Bookmark added!");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The date argument is the day to load in epoch milliseconds. A fresh NetworkUtils is made per
     * call and stored in net, which the callbacks then read for its tag.
     */
    private void doLoadNightPrayer(long date, String userToken) {
        // A pull starts the spinner; onRequestStart keeps it on only when a request goes out.
        srLayout.setRefreshing(false);
        if(ntwkDetector.isNetworkPresent()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            // The endpoint is keyed by the day, as year/month/day with slashes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The server reads the day in ASCII digits, whatever digits the locale writes.
            String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());
            // Only the default-locale string is logged and passed to the free-trial calendar
            // check; the Locale.US string goes into the URL.
            Logger.d(sdf.format(cal.getTime()));
            net = new NetworkUtils(TAG_FETCH_NIGHT_PRAYER).setCallback(this);
            // Active users may fetch any day. Others may fetch only while inside the free trial
            // and only for days the trial allows. Everything else goes to the order flow.
            if(AppUtils.isUserActive(user, date)) {
                String url = Endpoints.getNightPrayerEndpoint(day, userToken);
                net.makeRequest(url, Request.Method.GET);
                Logger.d(url);
            } else if(!new AppUtils().userExceedsFreeTrial()) {
                if(!new AppUtils().userExceedsFreeTrialCalendarSelection(sdf.format(cal.getTime()))) {
                    String url = Endpoints.getNightPrayerEndpoint(day, userToken);
                    net.makeRequest(url, Request.Method.GET);
                    Logger.d(url);
                } else {
                    // A non-active user whose trial does not cover the picked day gets the
                    // inherited order flow instead of a request.
                    prepareOrder(this, dialog, user);
                }
            } else {
                prepareOrder(this, dialog, user);
            }
        } else {
            // No request is made here, so the spinner stays off and the current content is kept.
            AppUtils.makeShortToast("Ensure network is available and reload.");
        }
    }

    @Override public void onRequestStart() {
        srLayout.setRefreshing(true);
        // The old dialog is dismissed before the field is overwritten, so it is not left on screen
        // with nothing holding it.
        if(dialog.isShowing()) dialog.dismiss();
        if(net.getTag().equals(TAG_FETCH_NIGHT_PRAYER)) {
            dialog = ProgressDialog.show(this, "", "Loading night prayer...");
            // The listener goes on the new dialog because the field now refers to a different
            // instance than the one set in initUI.
            dialog.setOnCancelListener(this);
            dialog.setCancelable(true);
            srLayout.setRefreshing(true);
        }
    }

    @Override public void onRequestCancelled() {
        Logger.w("Cancelled");
        srLayout.setRefreshing(false);
        if(dialog.isShowing()) dialog.dismiss();
    }

    @Override public void onRequestError(VolleyError error) {
        if(dialog.isShowing()) dialog.dismiss();
        srLayout.setRefreshing(false);
        // Volley's NoConnectionError is a subclass of NetworkError, so it must be checked before
        // the NetworkError branch to get its own message. Errors of any other type dismiss the
        // dialog and spinner with no toast.
        if(error instanceof TimeoutError || error instanceof NoConnectionError) {
            AppUtils.makeShortToast("Can't establish a valid connection");
        } else if(error instanceof AuthFailureError) {
            AppUtils.makeShortToast("Authentication failure");
        } else if(error instanceof ServerError) {
            AppUtils.makeShortToast("Our server is not responding at the moment");
        } else if(error instanceof NetworkError) {
            AppUtils.makeShortToast("Error with network while connecting");
        } else if(error instanceof ParseError) {
            AppUtils.makeShortToast("Error while parsing your request");
        }
    }

    @Override public void onRequestCompleted(String response) {
        Logger.d(response);
        if(dialog.isShowing()) dialog.dismiss();
        srLayout.setRefreshing(false);
        if(net.getTag().equals(TAG_FETCH_NIGHT_PRAYER)) {
            // A reply flagged as an error shows the server's message and keeps the current
            // content.
            if(ParseNightPrayer.hasError(response)) {
                AppUtils.makeShortToast(ParseNightPrayer.parseMessage(response));
            } else {
                // A reply that does not parse keeps what is shown, since initUI(null) would hide the
                // content and fetch today again.
                NightPrayer parsed = ParseNightPrayer.parse(response);
                if (parsed != null) {
                    prayer = parsed;
                    initUI(prayer);
                }
            }
        }
    }

    @Override public void onRefresh() {
        // Reloads the stored date, which is the last picked day or today.
        doLoadNightPrayer(date, user.getToken());
    }

    @Override
    public void onPositiveButtonSelected(int which, String data) {
        switch (which) {
            case Constants.DIALOG_DATE:
                // The picker returns the chosen day as epoch milliseconds in decimal text. The
                // date is stored first so a later refresh or picker opening uses it even if the
                // fetch is refused or fails.
                date = Long.parseLong(data);
                doLoadNightPrayer(Long.parseLong(data), user.getToken());
                break;
        }
    }

    /**
     * Dismissing or cancelling the date picker leaves the date and the shown prayer unchanged.
     */
    @Override public void onNegativeButtonSelected(int which, String data) {

    }

    @Override public void onNeutralButtonSelected(int which, String data) {

    }

    @Override public void onDialogCancel(int which) {

    }

    /**
     * Reached when the user backs out of the progress dialog; the spinner is stopped here.
     */
    @Override public void onCancel(DialogInterface dialog) {
        net.cancelRequest();
        srLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        // A load still running is cancelled with its dialog, so neither outlives the screen.
        if (net != null) net.cancelRequest();
        super.onDestroy();
    }
}
