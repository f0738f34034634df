/*
 * Shows one day's evening prayer to a logged-in user and lets them pick another day, refresh, or
 * bookmark it. onCreate checks the login, restores the prayer and its day from saved state or the
 * launching intent, then calls initUI, which binds the views and starts a fetch for today when
 * there is no prayer. Every fetch goes through doLoadEveningPrayer, which checks the network and
 * the user's access before sending a GET through NetworkUtils, or hands over to prepareOrder. The
 * NetworkUtils callbacks drive the progress dialog and the pull-to-refresh spinner.
 * onRequestCompleted parses the reply and rebinds the screen through initUI.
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
import com.android.volley.Request.Method;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DatePickerDialogFragment;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseEveningPrayer;
import com.app.iqube.catholicdevotion.parsers.ParseMorningPrayer;
import com.app.iqube.catholicdevotion.ui.views.ParallaxScrollView;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.BookmarkPrefs;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EveningPrayerActivity extends BaseCardPayActivity
    implements DialogCallback, SwipeRefreshLayout.OnRefreshListener,
    NetworkUtils.RequestCallback, DialogInterface.OnCancelListener {

    /**
     * Marks the fetch request, so onRequestStart and onRequestCompleted act only when the current
     * NetworkUtils carries this tag.
     */
    String TAG_FETCH_EVENING_PRAYER = "fetch_evening_pryaer";

    /**
     * Replaced on every load that passes the network check, so it always refers to the latest
     * request; onCancel and the callbacks read it.
     */
    NetworkUtils net;
    AppPreferences prefs;
    /**
     * Set only when logged in; its token goes with every load and it is passed to the access
     * checks and prepareOrder.
     */
    User user;
    /**
     * The prayer on screen, or null while none has loaded; it is saved across recreation and is
     * what the bookmark item stores.
     */
    EveningPrayer prayer;
    // The day that refresh loads and the picker opens at: today until one is picked or restored.
    long date = System.currentTimeMillis();

    TextView mTitle;
    TextView mEveningPrayer, mEveningPrayerText;
    TextView mHymn, mHymnText;
    TextView mPsalm, mPsalmText;
    TextView mScriptureReading, mScriptureReadingText;
    TextView mIntercession, mIntercessionText;
    ParallaxScrollView mScrollView;
    ImageView banner;
    /**
     * Created in setupActionBar; the scroll callback changes its alpha, so initUI must run before
     * any scrolling.
     */
    Drawable mActionBarBackgroundDrawable;

    RelativeLayout mPrayerContent;
    SwipeRefreshLayout srLayout;

    /**
     * The instance built in onCreate only gets the cancel listener; onRequestStart swaps in a new
     * ProgressDialog.show for each request.
     */
    ProgressDialog dialog;

    NetworkDetector ntwkDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ntwkDetector = new NetworkDetector(this);

        setContentView(R.layout.frag_evening_prayer);
        ((CatholicApp) getApplication()).getTracker(CatholicApp.TrackerName.APP_TRACKER);

        dialog = new ProgressDialog(this);

        prefs = new AppPreferences();
        // When logged out the activity finishes before any view setup, so user, the views and net
        // stay unset.
        if(prefs.isLoggedIn()){
            user = prefs.getUser();
        } else {
            finish();
            return;
        }

        // Saved state wins over the intent extra, so after recreation the extra is not read again;
        // a missing saved day falls back to the field's current value, the time now.
        if(savedInstanceState != null) {
            prayer = AppUtils.eveningPrayerFromString(savedInstanceState.getString("extra_data", null));
            date = savedInstanceState.getLong("extra_date", date);
        } else {
            if(getIntent().hasExtra("extra_data")){
                prayer = AppUtils.eveningPrayerFromString(getIntent().getExtras().getString("extra_data", null));
            }
        }

        // With a null prayer initUI also starts a load for today.
        initUI(prayer);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the shown prayer and its day across recreation, read back in onCreate.
        outState.putString("extra_data", AppUtils.eveningPrayerToString(prayer));
        outState.putLong("extra_date", date);
        super.onSaveInstanceState(outState);
    }

    // Fades in the action bar background as the header scrolls away
    private ParallaxScrollView.Callbacks scrollViewCallbacks = new ParallaxScrollView.Callbacks() {
        @Override
        public void onScrollChanged(int y) {
            // Example: a 400px banner under a 100px action bar gives headerHeight 300; scrolling
            // y=150 gives ratio 0.5 and alpha 127, while y below 0 clamps to 0 (transparent) and y
            // past 300 clamps to 255 (opaque).
            int headerHeight = banner.getHeight() - getSupportActionBar().getHeight();
            float ratio = (float) Math.min(Math.max(y, 0), headerHeight) / headerHeight;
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

    private void setupActionBar() {
        mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo);
        // Starts fully transparent so the banner shows through until the header scrolls away.
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.actionbar_title_evening_prayer));
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    /**
     * Runs from onCreate and again after every successful load, so it repeats the action bar setup
     * and view lookups each time; the parameter shadows the field of the same name.
     */
    private void initUI(EveningPrayer prayer) {
        setupActionBar();
        mScrollView = (ParallaxScrollView)
            findViewById(R.id.layout_evening_prayer_container);
        banner = (ImageView) findViewById(R.id.imageview_header);
        mScrollView.setCallbacks(scrollViewCallbacks);

        mPrayerContent = (RelativeLayout)
            findViewById(R.id.layout_prayer_content);
        srLayout = (SwipeRefreshLayout)
            findViewById(R.id.layout_ptr);
        srLayout.setOnRefreshListener(this);
        srLayout.setColorScheme(
            android.R.color.holo_green_light, android.R.color.holo_blue_light,
            android.R.color.holo_red_light, android.R.color.holo_orange_light);
        // Cancelling this dialog calls onCancel, which cancels the request and stops the spinner.
        dialog.setOnCancelListener(this);

        mTitle = (TextView) findViewById(R.id.textview_title);
        mEveningPrayer = (TextView)
            findViewById(R.id.textview_evening_prayer_title);
        mEveningPrayerText = (TextView)
            findViewById(R.id.textview_evening_prayer_content);
        mHymn = (TextView)
            findViewById(R.id.textview_hymn_title);
        mHymnText = (TextView)
            findViewById(R.id.textview_hymn_content);
        mPsalm = (TextView)
            findViewById(R.id.textview_psalm_title);
        mPsalmText = (TextView)
            findViewById(R.id.textview_psalm_content);
        mScriptureReading = (TextView)
            findViewById(R.id.textview_scripture_reading_title);
        mScriptureReadingText = (TextView)
            findViewById(R.id.textview_scripture_reading_content);
        mIntercession = (TextView)
            findViewById(R.id.textview_intercessions_title);
        mIntercessionText = (TextView)
            findViewById(R.id.textview_intercessions_content);

        if(prayer != null) {
            mPrayerContent.setVisibility(View.VISIBLE);


            // Only this section is also hidden when its text is the literal string "null"; the
            // other sections are hidden just when empty.
            if(!TextUtils.isEmpty(prayer.getEveningPrayer()) &&
                !prayer.getEveningPrayer().equals("null")) {
                mEveningPrayer.setVisibility(View.VISIBLE);
                mEveningPrayerText.setVisibility(View.VISIBLE);
                mEveningPrayerText.setText(Html.fromHtml(prayer.getEveningPrayer()));
            } else {
                mEveningPrayer.setVisibility(View.GONE);
                mEveningPrayerText.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(prayer.getHymn())) {
                mHymn.setVisibility(View.GONE);
                mHymnText.setVisibility(View.GONE);
            } else {
                mHymn.setVisibility(View.VISIBLE);
                mHymnText.setVisibility(View.VISIBLE);
                mHymnText.setText(Html.fromHtml(prayer.getHymn()));
            }

            if(TextUtils.isEmpty(prayer.getPsalm())) {
                mPsalm.setVisibility(View.GONE);
                mPsalmText.setVisibility(View.GONE);
            } else {
                mPsalm.setVisibility(View.VISIBLE);
                mPsalmText.setVisibility(View.VISIBLE);
                mPsalmText.setText(Html.fromHtml(prayer.getPsalm()));
            }

            if(TextUtils.isEmpty(prayer.getScriptureReading())) {
                mScriptureReading.setVisibility(View.GONE);
                mScriptureReadingText.setVisibility(View.GONE);
            } else {
                mScriptureReading.setVisibility(View.VISIBLE);
                mScriptureReadingText.setVisibility(View.VISIBLE);
                mScriptureReadingText.setText(Html.fromHtml(prayer.getScriptureReading()));
            }

            if(TextUtils.isEmpty(prayer.getIntercessions())) {
                mIntercession.setVisibility(View.GONE);
                mIntercessionText.setVisibility(View.GONE);
            } else {
                mIntercession.setVisibility(View.VISIBLE);
                mIntercessionText.setVisibility(View.VISIBLE);
                mIntercessionText.setText(Html.fromHtml(prayer.getIntercessions()));
            }

            if(TextUtils.isEmpty(prayer.getTitle())) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(Html.fromHtml(prayer.getTitle()));
            }

            // Puts the prayer's date in the action bar in place of the title from setupActionBar;
            // an empty date leaves that title.
            if(!TextUtils.isEmpty(prayer.getDate())) {
                getSupportActionBar().setTitle(prayer.getDate());
            }
            
        } else {
            mPrayerContent.setVisibility(View.GONE);
            // Resets the day to now, so with no prayer the fetch is always for today, even when a
            // different day was restored.
            date = System.currentTimeMillis();
            doLoadEveningPrayer(date, user.getToken());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and inflated again on every prepare so the items are not added twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_evening_prayer, menu);

        menu.findItem(R.id.menu_bookmark).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_calendar:
                // The dialog type must match the case handled in onPositiveButtonSelected.
                DatePickerDialogFragment frag = DatePickerDialogFragment
                    .getInstance(this, Constants.DIALOG_DATE);
                frag.show(getSupportFragmentManager(), "date_picker");
                break;
            case R.id.menu_bookmark:
                // Does nothing while no prayer has loaded.
                if(prayer != null) {
                    new BookmarkPrefs().addBookmark(prayer);
                    AppUtils.makeShortToast("Bookmark added!");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Access order: an active user for that day is fetched at once; otherwise the fetch goes ahead
     * only if the free trial is not used up and the trial's calendar check passes for that day;
     * every other case goes to prepareOrder with the dialog and user. Without a network only a
     * toast is shown and net is left unchanged.
     */
    private void doLoadEveningPrayer(long date, String userToken) {
        // A pull starts the spinner; onRequestStart keeps it on only when a request goes out.
        srLayout.setRefreshing(false);
        if(ntwkDetector.isNetworkPresent()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            // Gives the day, in the default locale, that is passed to the free-trial calendar
            // check, separately from the day sent to the server.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The server reads the day in ASCII digits, whatever digits the locale writes.
            String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());

            // A new NetworkUtils for every load, with this activity receiving its callbacks.
            net = new NetworkUtils(TAG_FETCH_EVENING_PRAYER).setCallback(this);
            String url = "";
            if(AppUtils.isUserActive(user, date)){
                url = Endpoints.getEveningPrayerEndpoint(day, userToken);
                net.makeRequest(url, Method.GET);
            }else if(!new AppUtils().userExceedsFreeTrial()) {
                if(!new AppUtils().userExceedsFreeTrialCalendarSelection(sdf.format(cal.getTime()))) {
                    url = Endpoints.getEveningPrayerEndpoint(day, userToken);
                    net.makeRequest(url, Method.GET);
                } else {
                    prepareOrder(this, dialog, user);
                }
            } else {
                prepareOrder(this, dialog, user);
            }
        } else {
            AppUtils.makeShortToast("Ensure network is available and retry.");
        }
    }



    @Override
    public void onRequestStart() {
        srLayout.setRefreshing(true);
        // Dismisses the previous dialog before another replaces it, so only one is shown.
        if(dialog.isShowing())
            dialog.dismiss();

        if(net.getTag().equals(TAG_FETCH_EVENING_PRAYER)) {
            // Cancelable, so backing out of it reaches onCancel and cancels the request.
            dialog = ProgressDialog.show(this, "", "Loading evening prayer...");
            dialog.setOnCancelListener(this);
            dialog.setCancelable(true);
            srLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRequestCancelled() {
        srLayout.setRefreshing(false);
        if(dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onRequestError(VolleyError error) {
        if(dialog.isShowing())
            dialog.dismiss();
        srLayout.setRefreshing(false);

        // Volley's NoConnectionError extends NetworkError, so it has to be tested before
        // NetworkError to get its own message; any other VolleyError type shows no toast.
        if (error instanceof TimeoutError || error instanceof NoConnectionError)
            AppUtils.makeShortToast("Can't establish a valid connection");
        else if (error instanceof AuthFailureError)
            AppUtils.makeShortToast("Authentication failure");
        else if (error instanceof ServerError)
            AppUtils.makeShortToast("Our server is not responding at the moment");
        else if (error instanceof NetworkError)
            AppUtils.makeShortToast("Error with network while connecting");
        else if (error instanceof ParseError)
            AppUtils.makeShortToast("Error while parsing your request");
    }

    @Override
    public void onRequestCompleted(String response) {
        if(dialog.isShowing())
            dialog.dismiss();
        srLayout.setRefreshing(false);

        if(net.getTag().equals(TAG_FETCH_EVENING_PRAYER)) {
            if (ParseEveningPrayer.hasError(response)) {
                AppUtils.makeShortToast(ParseMorningPrayer.parseMessage(response));
            } else {
                // Replaces the prayer and rebinds the whole screen. A reply that does not
                // parse keeps what is shown, since initUI(null) would fetch today again.
                EveningPrayer parsed = ParseEveningPrayer.parse(response);
                if (parsed != null) {
                    prayer = parsed;
                    initUI(prayer);
                }
            }
        }

    }

    @Override
    public void onRefresh() {
        // Reloads the stored day, the last picked or restored one, which need not be today.
        doLoadEveningPrayer(date, user.getToken());
    }

    @Override
    public void onPositiveButtonSelected(int dialogType, String value) {
        switch (dialogType) {
            case Constants.DIALOG_DATE:
                // The picker passes the day as epoch milliseconds in a string; parseLong throws
                // NumberFormatException on anything else. The day is stored before loading, so
                // refresh and saved state use it even when the load ends in prepareOrder or finds
                // no network.
                date = Long.parseLong(value);
                doLoadEveningPrayer(Long.parseLong(value), user.getToken());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonSelected(int dialogType, String value) {

    }

    @Override
    public void onNeutralButtonSelected(int dialogType, String value) {

    }

    @Override
    public void onDialogCancel(int dialogType) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog already closes it, so only the request and the spinner need
        // handling.
        net.cancelRequest();
        srLayout.setRefreshing(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics counts the time the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // A load still running is cancelled with its dialog, so neither outlives the screen.
        if (net != null) net.cancelRequest();
        super.onDestroy();
    }
}
