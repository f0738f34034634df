/*
 * Shows one day's Mass readings to a logged-in user and fetches them from the server when none
 * were passed in or saved. onCreate checks the login, restores the reading and date from saved
 * state or the intent, then calls initUI. initUI binds the views and either fills each section or,
 * with no reading, calls doLoadMass for today. doLoadMass checks the network and the user's active
 * or free-trial status, then either sends a GET through NetworkUtils or calls prepareOrder. The
 * request callbacks drive the progress dialog and swipe spinner, and a good reply replaces the
 * mass field and runs initUI again, with mass and date as the state these paths share.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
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
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DatePickerDialogFragment;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseDailyReading;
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

/**
 * Acts as its own listener for four things: network request progress, date picker buttons,
 * pull-to-refresh and cancelling the progress dialog. prepareOrder, called when the user may not
 * load a day, comes from BaseCardPayActivity.
 */
public class MassActivity extends BaseCardPayActivity implements NetworkUtils.RequestCallback,
        DialogCallback, SwipeRefreshLayout.OnRefreshListener, DialogInterface.OnCancelListener {

    NetworkDetector ntwrkDetector;
    AppPreferences prefs;
    User user;
    /**
     * Tag given to each NetworkUtils built here; onRequestStart and onRequestCompleted act only
     * when the live request carries it.
     */
    String TAG_FETCH_MASS = "tag_fetch_mass";
    /**
     * The latest request helper, replaced on every load that finds a network. It stays null until
     * then, which is why onCancel and onDestroy test it.
     */
    NetworkUtils net;
    SwipeRefreshLayout srLayout;
    RelativeLayout mMassContent;
    TextView mEntranceAntiphon, mEntranceAntiphoneText, mOpeningPrayer, mOpeningPrayerText,
            mFirstReading, mFirstReadingText, mResponsorialPsalm, mResponsorialPsalmText, mSecondReading,
            mSecondReadingText, mAlleluia, mAlleluiaText, mGospel, mGospelText, mPrayerOverOfferings,
            mPrayerOverOfferingsText, mCommunionAntiphon, mCommunionAntiphonText, mPrayerAfterCommunion,
            mPrayerAfterCommunionText, mMeditation, mMeditationText;
    /**
     * The reading on screen, or null until one is passed, restored or loaded. onSaveInstanceState
     * saves it and the bookmark action stores it.
     */
    DailyReading mass;
    // The day that refresh loads and the picker opens at: today until one is picked or restored.
    long date = System.currentTimeMillis();
    ParallaxScrollView mScrollView;
    ImageView banner;
    /**
     * Background of the action bar; the scroll callback sets its alpha so the bar fades in over
     * the header.
     */
    Drawable mActionBarBackgroundDrawable;
    /**
     * A new ProgressDialog replaces this one each time a fetch starts, so its cancel listener has
     * to be set again on each new dialog.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ntwrkDetector = new NetworkDetector(this);
        setContentView(R.layout.frag_mass_);

        CatholicApp app = (CatholicApp) getApplication();
        // The returned tracker is not kept here.
        app.getTracker(CatholicApp.TrackerName.APP_TRACKER);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This title stays until a loaded reading supplies its own in initUI.
        getSupportActionBar().setTitle("Mass");

        setupActionBar();

        prefs = new AppPreferences();

        // Made before any request so the callbacks can call isShowing on it; cancelling it runs
        // onCancel, which stops the request.
        dialog = new ProgressDialog(this);
        dialog.setOnCancelListener(this);

        mScrollView = (ParallaxScrollView) findViewById(R.id.layout_mass_container);
        banner = (ImageView) findViewById(R.id.imageview_header);
        mScrollView.setCallbacks(scrollViewCallbacks);

        // Without a stored user the activity ends here. The return skips initUI, which would read
        // user.getToken() when it has to fetch.
        if (prefs.isLoggedIn())
            user = prefs.getUser();
        else {
            //Refuse the user to proceed without login
            finish();
            return;
        }

        // Saved state wins over the intent, so a recreated screen keeps the day it showed and not
        // the one it was first opened with.
        if (savedInstanceState != null) {
            // The activity is being re-created; restore the saved mass
            mass = AppUtils.massFromString(savedInstanceState.getString("extra_data", null));
            // If no date was saved, the current value, the time of creation, is kept.
            date = savedInstanceState.getLong("extra_date", date);
        } else {
            // The activity is starting fresh; take the mass passed in the intent, if any.
            if (getIntent().hasExtra("extra_data")) {
                mass = AppUtils.massFromString(getIntent().getExtras().getString(
                        "extra_data", null)); //Retrieve Mass saved as a string
            }
        }

        // A null mass here makes initUI hide the content and fetch today's reading.
        initUI(mass);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the date lets a pull-to-refresh after recreation reload the chosen day and not
        // today.
        outState.putString("extra_data", AppUtils.massToString(mass));
        outState.putLong("extra_date", date);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on creation and again after every successful load, so it looks up all views each time.
     * Each of the eleven sections is a header and body pair shown or hidden together: hidden when
     * its text is null or empty, otherwise shown with the text parsed as HTML.
     */
    private void initUI(DailyReading mass) {
        mMassContent = (RelativeLayout) findViewById(R.id.layout_mass_content);
        srLayout = (SwipeRefreshLayout) findViewById(R.id.layout_ptr);
        srLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colours while refreshing.
        srLayout.setColorScheme(android.R.color.holo_green_light, android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);

        mEntranceAntiphon = (TextView) findViewById(R.id.textview_antiphon);
        mEntranceAntiphoneText = (TextView) findViewById(R.id.textview_antiphon_text);

        mOpeningPrayer = (TextView) findViewById(R.id.textview_opening_prayer);
        mOpeningPrayerText = (TextView) findViewById(R.id.textview_opening_prayer_text);

        mFirstReading = (TextView) findViewById(R.id.textview_first_reading);
        mFirstReadingText = (TextView) findViewById(R.id.textview_first_reading_text);

        mResponsorialPsalm = (TextView) findViewById(R.id.textview_resonarial_psalm);
        mResponsorialPsalmText = (TextView) findViewById(R.id.textview_resonarial_psalm_text);

        mSecondReading = (TextView) findViewById(R.id.textview_second_reading);
        mSecondReadingText = (TextView) findViewById(R.id.textview_second_reading_text);

        mAlleluia = (TextView) findViewById(R.id.textview_alleluiya);
        mAlleluiaText = (TextView) findViewById(R.id.textview_alleluiya_text);

        mGospel = (TextView) findViewById(R.id.textview_gospel);
        mGospelText = (TextView) findViewById(R.id.textview_gospel_text);

        mPrayerOverOfferings = (TextView) findViewById(R.id.textview_prayer_over_offerings);
        mPrayerOverOfferingsText = (TextView) findViewById(R.id.textview_prayer_over_offerings_text);

        mCommunionAntiphon = (TextView) findViewById(R.id.textview_communion_antiphon);
        mCommunionAntiphonText = (TextView) findViewById(R.id.textview_communion_antiphon_text);

        mPrayerAfterCommunion = (TextView) findViewById(R.id.textview_prayer_after_communion);
        mPrayerAfterCommunionText = (TextView) findViewById(R.id.textview_prayer_after_communion_text);

        mMeditation = (TextView) findViewById(R.id.textview_meditation_for_the_day);
        mMeditationText = (TextView) findViewById(R.id.textview_meditation_for_the_day_text);

        if (mass != null) {
            mMassContent.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(mass.getEntranceAntiphon())) {
                mEntranceAntiphon.setVisibility(View.GONE);
                mEntranceAntiphoneText.setVisibility(View.GONE);
            } else {
                mEntranceAntiphon.setVisibility(View.VISIBLE);
                mEntranceAntiphoneText.setVisibility(View.VISIBLE);
                mEntranceAntiphoneText.setText(Html.fromHtml(mass.getEntranceAntiphon()));
            }

            if (TextUtils.isEmpty(mass.getOpeningPrayer())) {
                mOpeningPrayer.setVisibility(View.GONE);
                mOpeningPrayerText.setVisibility(View.GONE);
            } else {
                mOpeningPrayer.setVisibility(View.VISIBLE);
                mOpeningPrayerText.setVisibility(View.VISIBLE);
                mOpeningPrayerText.setText(Html.fromHtml(mass.getOpeningPrayer()));
            }

            if (TextUtils.isEmpty(mass.getFirstReading())) {
                mFirstReading.setVisibility(View.GONE);
                mFirstReadingText.setVisibility(View.GONE);
            } else {
                mFirstReading.setVisibility(View.VISIBLE);
                mFirstReadingText.setVisibility(View.VISIBLE);
                mFirstReadingText.setText(Html.fromHtml(mass.getFirstReading()));
            }

            if (TextUtils.isEmpty(mass.getResponsorialPsalm())) {
                mResponsorialPsalm.setVisibility(View.GONE);
                mResponsorialPsalmText.setVisibility(View.GONE);
            } else {
                mResponsorialPsalm.setVisibility(View.VISIBLE);
                mResponsorialPsalmText.setVisibility(View.VISIBLE);
                mResponsorialPsalmText.setText(Html.fromHtml(mass.getResponsorialPsalm()));
            }

            // Only this section also treats the literal four-letter text "null" as empty and hides
            // it.
            if (TextUtils.isEmpty(mass.getSecondReading()) ||
                    mass.getSecondReading().equals("null")) {
                mSecondReading.setVisibility(View.GONE);
                mSecondReadingText.setVisibility(View.GONE);
            } else {
                mSecondReading.setVisibility(View.VISIBLE);
                mSecondReadingText.setVisibility(View.VISIBLE);
                mSecondReadingText.setText(Html.fromHtml(mass.getSecondReading()));
            }

            if (TextUtils.isEmpty(mass.getAlleluia())) {
                mAlleluia.setVisibility(View.GONE);
                mAlleluiaText.setVisibility(View.GONE);
            } else {
                mAlleluia.setVisibility(View.VISIBLE);
                mAlleluiaText.setVisibility(View.VISIBLE);
                mAlleluiaText.setText(Html.fromHtml(mass.getAlleluia()));
            }

            if (TextUtils.isEmpty(mass.getGospelReading())) {
                mGospel.setVisibility(View.GONE);
                mGospelText.setVisibility(View.GONE);
            } else {
                mGospel.setVisibility(View.VISIBLE);
                mGospelText.setVisibility(View.VISIBLE);
                mGospelText.setText(Html.fromHtml(mass.getGospelReading()));
            }

            if (TextUtils.isEmpty(mass.getPrayerOverOffering())) {
                mPrayerOverOfferings.setVisibility(View.GONE);
                mPrayerOverOfferingsText.setVisibility(View.GONE);
            } else {
                mPrayerOverOfferings.setVisibility(View.VISIBLE);
                mPrayerOverOfferingsText.setVisibility(View.VISIBLE);
                mPrayerOverOfferingsText.setText(Html.fromHtml(mass.getPrayerOverOffering()));
            }

            if (TextUtils.isEmpty(mass.getCommunionAntiphon())) {
                mCommunionAntiphon.setVisibility(View.GONE);
                mCommunionAntiphonText.setVisibility(View.GONE);
            } else {
                mCommunionAntiphon.setVisibility(View.VISIBLE);
                mCommunionAntiphonText.setVisibility(View.VISIBLE);
                mCommunionAntiphonText.setText(Html.fromHtml(mass.getCommunionAntiphon()));
            }

            if (TextUtils.isEmpty(mass.getPrayerAfterCommunion())) {
                mPrayerAfterCommunion.setVisibility(View.GONE);
                mPrayerAfterCommunionText.setVisibility(View.GONE);
            } else {
                mPrayerAfterCommunion.setVisibility(View.VISIBLE);
                mPrayerAfterCommunionText.setVisibility(View.VISIBLE);
                mPrayerAfterCommunionText.setText(Html.fromHtml(mass.getPrayerAfterCommunion()));
            }

            if (TextUtils.isEmpty(mass.getMeditationOfTheDay())) {
                mMeditation.setVisibility(View.GONE);
                mMeditationText.setVisibility(View.GONE);
            } else {
                mMeditation.setVisibility(View.VISIBLE);
                mMeditationText.setVisibility(View.VISIBLE);
                mMeditationText.setText(Html.fromHtml(mass.getMeditationOfTheDay()));
            }

            // The reading's title replaces the fixed "Mass" title.
            getSupportActionBar().setTitle(mass.getTitle());
        } else {
            mMassContent.setVisibility(View.GONE);
            // The date resets to now before fetching, so a missing reading always loads today,
            // even when a date was restored.
            date = System.currentTimeMillis();
            doLoadMass(date, user.getToken());
        }
    }

    private void setupActionBar() {
        mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo);
        // Alpha 0 makes the bar fully clear until the user scrolls.
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    private ParallaxScrollView.Callbacks scrollViewCallbacks = new ParallaxScrollView.Callbacks() {
        @Override
        public void onScrollChanged(int scrollY) {
            // Fade the action bar in as the header scrolls out of view
            int headerHeight = banner.getHeight() - getSupportActionBar().getHeight();
            float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops repeated calls from adding the same items again. The bookmark item
        // is forced visible even before a reading has loaded.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_devotions, menu);
        MenuItem bookmark = menu.findItem(R.id.menu_bookmark);
        bookmark.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigate up to the main activity
                Intent intent = new Intent(this, MainActivity.class);
                // The index tells MainActivity which entry to select on return.
                intent.putExtra(Constants.EXTRA_SELECTED_INDEX, Constants.FRAG_DEVOTIONS);
                NavUtils.navigateUpTo(this, intent);
                break;

            case R.id.menu_calendar:
                // The request code must match the case in onPositiveButtonSelected. The picker opens
                // at the currently loaded date.
                DatePickerDialogFragment frag = DatePickerDialogFragment.getInstance(
                        this, Constants.DIALOG_DATE, date);
                // "date_picker" is the fragment manager tag; the reply comes back through
                // onPositiveButtonSelected.
                frag.show(getSupportFragmentManager(), "date_picker");
                break;

            case R.id.menu_bookmark:
                // With no reading loaded yet, the bookmark tap does nothing and shows no message.
                if (mass != null) {
                    BookmarkPrefs addBm = new BookmarkPrefs();
                    addBm.addBookmark(mass);
                    AppUtils.makeShortToast("Bookmark added!");
                }
                break;
        }

        // Every item, handled or not, still goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the load for the given day. When the user is active, or is within both free-trial
     * checks, it requests that day's Mass. Otherwise it calls prepareOrder, and with no network it
     * only shows a toast, so the spinner stays off.
     */
    private void doLoadMass(long date, String token) {
        // A pull starts the spinner; onRequestStart keeps it on only when a request goes out.
        srLayout.setRefreshing(false);
        //chek if has internet, call network request.
        //otherwise notify user
        if (ntwrkDetector.isNetworkPresent()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            // The default-locale form of the day is used for the log and the calendar-selection
            // trial check. The pattern gives year, month and day split by slashes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The server reads the day in ASCII digits, whatever digits the locale writes.
            String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());
            Logger.d(sdf.format(cal.getTime()));

            // A new helper per load; its tag is what the completion and start callbacks compare.
            net = new NetworkUtils(TAG_FETCH_MASS)
                    .setCallback(this);
            //check if user is active
            if (AppUtils.isUserActive(user, date)) {
                String url = Endpoints.getMassEndpoint(day, token);
                net.makeRequest(url, Request.Method.GET);
                Logger.d(url);
            } else {
                //check if the user exceeds limit for accessing apps without subscribing
                if (!new AppUtils().userExceedsFreeTrial()) {
                    if (!new AppUtils().userExceedsFreeTrialCalendarSelection
                            (sdf.format(cal.getTime()))) {
                        String url = Endpoints.getMassEndpoint(day, token);
                        net.makeRequest(url, Request.Method.GET);
                        Logger.d(url);
                    } else {
                        prepareOrder(this, dialog, user);
                    }
                } else {
                    prepareOrder(this, dialog, user);
                }
            }
        } else {
            AppUtils.makeShortToast("Ensure network is available and reload.");
        }
    }

    @Override
    public void onRequestStart() {
        // The spinner goes on for any request that starts. Whatever dialog is up is dismissed
        // before a new one takes its place.
        srLayout.setRefreshing(true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (net.getTag().equals(TAG_FETCH_MASS)) {
            dialog = ProgressDialog.show(this, "", "Loading mass..");
            dialog.setOnCancelListener(this);
            // The back key may cancel the dialog, which runs onCancel and stops the request; a
            // touch outside it does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            srLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRequestCancelled() {
        // A cancelled request leaves the screen as it was, only stopping the spinner and dialog.
        Logger.w("Cancelled");
        srLayout.setRefreshing(false);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        // Every error first clears the dialog and spinner, so no failure leaves a spinner running.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        srLayout.setRefreshing(false);
        // NoConnectionError is a subtype of NetworkError in Volley, so it has to be checked before
        // the NetworkError branch to get the connection message. A VolleyError of any other type
        // clears the UI and shows no toast.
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
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        srLayout.setRefreshing(false);
        // Replies to helpers with another tag are ignored after the dialog and spinner are
        // cleared.
        if (net.getTag().equals(TAG_FETCH_MASS)) {
            if (ParseDailyReading.hasError(response)) {
                // A server-side error shows the parsed message and leaves the current reading on
                // screen.
                AppUtils.makeShortToast(ParseDailyReading.parseMessage(response));
            } else {
                // Storing the parsed reading in mass lets onSaveInstanceState and the bookmark
                // action use the newly loaded day.
                // A reply that does not parse keeps what is shown, since initUI(null) would fetch
                // today again.
                DailyReading parsed = ParseDailyReading.parse(response);
                if (parsed != null) {
                    mass = parsed;
                    initUI(mass);
                }
            }
        }
    }

    @Override
    public void onPositiveButtonSelected(int which, String data) {
        switch (which) {
            case Constants.DIALOG_DATE:
                // Storing the date first means a later refresh, the picker's next opening and
                // saved state all use the picked day.
                date = Long.parseLong(data);
                doLoadMass(Long.parseLong(data), user.getToken());
                break;
        }
    }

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
    public void onRefresh() {
        // Pull-to-refresh reloads whatever day is current, today unless one was picked or
        // restored.
        doLoadMass(date, user.getToken());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (net != null) {
            net.cancelRequest();
            srLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onStart so analytics sees each visible period of the
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onDestroy() {
        // A load still running is cancelled with its dialog, so neither outlives the screen.
        if (net != null) net.cancelRequest();
        super.onDestroy();
    }
}
