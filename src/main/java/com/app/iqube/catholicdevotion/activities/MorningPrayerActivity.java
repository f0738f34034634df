/*
 * Shows one day's morning prayer to a logged-in user. The prayer comes from serialized text in the
 * saved state or the launching intent; if neither holds one, it is fetched from the server. initUI
 * binds each section of the prayer, and with no prayer it starts a load for today instead.
 * doLoadMorningPrayer checks the network and the user's active or free-trial standing before it
 * sends a request or calls prepareOrder. The NetworkUtils callbacks then drive the progress dialog
 * and the swipe spinner, and a parsed reply is bound through initUI again. The date field is
 * shared by refresh, the date picker and saved state.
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
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DatePickerDialogFragment;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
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

/**
 * Serves as its own listener for pull-to-refresh, network request events, dialog button results
 * and cancellation of the progress dialog.
 */
public class MorningPrayerActivity extends BaseCardPayActivity implements
		SwipeRefreshLayout.OnRefreshListener, NetworkUtils.RequestCallback, DialogCallback,
		DialogInterface.OnCancelListener {

	/**
	 * The banner's height minus the action bar's height is the scroll distance over which the
	 * action bar fades in.
	 */
	ImageView banner;

	// layout related
	ParallaxScrollView mScrollView;

	SwipeRefreshLayout srLayout;
	RelativeLayout mPrayerContent;

	TextView mTitle, mScriptureReading, mScriptureReadingText, mTodaysRosary,
			mTodaysRosaryText, mHymn, mHymnText, mIntercession,
			mIntercessionText, mPsalm, mPsalmText, mMorningPrayer,
			mMorningPrayerText;
	/**
	 * The same drawable is installed as the action bar background, so changing its alpha on scroll
	 * changes the bar directly.
	 */
	Drawable mActionBarBackgroundDrawable;

	// params
	// The day that refresh loads and the picker opens at: today until one is picked or restored.
	long date = System.currentTimeMillis();

	// general
	NetworkDetector ntwkDetector;
	/**
	 * A new instance is built for each load. The callbacks read its tag to know which request they
	 * belong to.
	 */
	NetworkUtils net;
	/**
	 * Created in onCreate so the isShowing checks have an object before any request.
	 * onRequestStart later replaces it with the dialog it shows.
	 */
	ProgressDialog dialog;
	/**
	 * The tag given to each fetch. onRequestStart and onRequestCompleted compare against it before
	 * acting.
	 */
	String TAG_FETCH_MORNING_PRAYER = "fetch_morning_pryaer";
	User user;
	AppPreferences prefs;

	// model
	MorningPrayer prayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ntwkDetector = new NetworkDetector(this);

		((CatholicApp) this.getApplication())
				.getTracker(CatholicApp.TrackerName.APP_TRACKER);

		setContentView(R.layout.frag_morning_prayer);
		dialog = new ProgressDialog(this);

		// Finishing and returning here skips initUI, so every later use of user.getToken() sees a
		// logged-in user.
		prefs = new AppPreferences();
		if (prefs.isLoggedIn()) {
			user = prefs.getUser();
		} else {
			finish();
			return;
		}

		// Saved state wins over the intent. Only saved state restores the date; the intent path
		// keeps the current time.
		if (savedInstanceState != null) {
			prayer = AppUtils.morningPrayerFromString(savedInstanceState.getString(
					"extra_data", null));
			date = savedInstanceState.getLong("extra_date", date);
		} else if (getIntent().hasExtra("extra_data")) {
			prayer = AppUtils.morningPrayerFromString(getIntent().getExtras().getString(
					"extra_data", null));
		}
		// With a null prayer this binds the views and then starts a fetch for today.
		initUI(prayer);
	}

	private void setupActionBar() {
		mActionBarBackgroundDrawable = getResources().getDrawable(
				R.drawable.abc_ab_solid_dark_holo);
		// The bar starts fully transparent over the banner until scrolling raises the alpha.
		mActionBarBackgroundDrawable.setAlpha(0);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(
				getString(R.string.actionbar_title_morning_prayer));
		getSupportActionBar().setBackgroundDrawable(
				mActionBarBackgroundDrawable);
	}

	private void initUI(MorningPrayer prayer) {
		// Runs on every bind, so the action bar title is reset before an optional date title
		// replaces it.
		setupActionBar();

		mScrollView = (ParallaxScrollView) findViewById(R.id.layout_mass_container);
		banner = (ImageView) findViewById(R.id.imageview_header);
		mScrollView.setCallbacks(scrollViewCallbacks);

		mPrayerContent = (RelativeLayout) findViewById(R.id.layout_prayer_content);

		srLayout = (SwipeRefreshLayout) findViewById(R.id.layout_ptr);
		srLayout.setOnRefreshListener(this);
		srLayout.setColorScheme(android.R.color.holo_green_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light);
		dialog.setOnCancelListener(this);

		mTitle = (TextView) findViewById(R.id.textview_title);

		mScriptureReading = (TextView) findViewById(R.id.textview_scripture_reading_title);
		mScriptureReadingText = (TextView) findViewById(R.id.textview_scripture_reading_content);

		mTodaysRosary = (TextView) findViewById(R.id.textview_todays_rosary_title);
		mTodaysRosaryText = (TextView) findViewById(R.id.textview_todays_rosary_content);

		mHymn = (TextView) findViewById(R.id.textview_hymn_title);
		mHymnText = (TextView) findViewById(R.id.textview_hymn_content);

		mIntercession = (TextView) findViewById(R.id.textview_intercession_title);
		mIntercessionText = (TextView) findViewById(R.id.textview_intercession_content);

		mPsalm = (TextView) findViewById(R.id.textview_psalm_title);
		mPsalmText = (TextView) findViewById(R.id.textview_psalm_content);

		mMorningPrayer = (TextView) findViewById(R.id.textview_morning_prayer_title);
		mMorningPrayerText = (TextView) findViewById(R.id.textview_morning_prayer_content);
		// Each section's title and content are hidden together when its text is empty. Otherwise
		// both are made visible explicitly, so a later bind can undo an earlier GONE, and the text
		// is rendered as HTML.
		if (prayer != null) {
			mPrayerContent.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(prayer.getHymn())) {
				mHymn.setVisibility(View.GONE);
				mHymnText.setVisibility(View.GONE);
			} else {
				mHymn.setVisibility(View.VISIBLE);
				mHymnText.setVisibility(View.VISIBLE);
				mHymnText.setText(Html.fromHtml(prayer.getHymn()));
			}

			if (TextUtils.isEmpty(prayer.getIntercessions())) {
				mIntercession.setVisibility(View.GONE);
				mIntercessionText.setVisibility(View.GONE);
			} else {
				mIntercession.setVisibility(View.VISIBLE);
				mIntercessionText.setVisibility(View.VISIBLE);
				mIntercessionText.setText(Html
						.fromHtml(prayer.getIntercessions()));
			}

			if (TextUtils.isEmpty(prayer.getMorningPrayer())) {
				mMorningPrayer.setVisibility(View.GONE);
				mMorningPrayerText.setVisibility(View.GONE);
			} else {
				mMorningPrayer.setVisibility(View.VISIBLE);
				mMorningPrayerText.setVisibility(View.VISIBLE);
				mMorningPrayerText.setText(Html.fromHtml(prayer
						.getMorningPrayer()));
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
				mScriptureReadingText.setText(Html.fromHtml(prayer
						.getScriptureReading()));
			}

			if (TextUtils.isEmpty(prayer.getTodaysRosary())) {
				mTodaysRosary.setVisibility(View.GONE);
				mTodaysRosaryText.setVisibility(View.GONE);
			} else {
				mTodaysRosary.setVisibility(View.VISIBLE);
				mTodaysRosaryText.setVisibility(View.VISIBLE);
				mTodaysRosaryText.setText(Html.fromHtml(prayer
						.getTodaysRosary()));
			}

			if (TextUtils.isEmpty(prayer.getTitle())) {
				mTitle.setVisibility(View.GONE);
			} else {
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText(prayer.getTitle());
			}

			// The action bar title is replaced by the prayer's HTML date only when one is present.
			if (!TextUtils.isEmpty(prayer.getDate())) {
				getSupportActionBar()
						.setTitle(Html.fromHtml(prayer.getDate()));
			}
		} else {
			// load the current day's content
			mPrayerContent.setVisibility(View.GONE);
			// The date is reset to now, so any restored or picked date is dropped whenever no
			// prayer is held.
			date = System.currentTimeMillis();
			doLoadMorningPrayer(date, user.getToken());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The prayer and the date are stored together so a recreated screen restores both the
		// content and the day that refresh reloads.
		outState.putString("extra_data", AppUtils.morningPrayerToString(prayer));
		outState.putLong("extra_date", date);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating, so repeated prepare calls do not stack duplicate
		// items.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_morning_prayer, menu);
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
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		case R.id.menu_calendar: {
			// The chosen day returns through onPositiveButtonSelected under Constants.DIALOG_DATE.
			DatePickerDialogFragment frag = DatePickerDialogFragment
					.getInstance(MorningPrayerActivity.this, Constants.DIALOG_DATE);
			frag.show(getSupportFragmentManager(), "date_picker");
			break;
		}
		case R.id.menu_bookmark:
			// With no prayer loaded, the bookmark item does nothing and shows no toast.
			if (prayer != null) {
				BookmarkPrefs prefs = new BookmarkPrefs();
				prefs.addBookmark(prayer);
				AppUtils.makeShortToast("Bookmark added!");
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Other methods
	 */
	private void doLoadMorningPrayer(long date, String userToken) {
		// A pull starts the spinner; onRequestStart keeps it on only when a request goes out.
		srLayout.setRefreshing(false);
		if (ntwkDetector.isNetworkPresent()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			// This default-locale format is used only for the free-trial calendar check below.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// The server reads the day in ASCII digits, whatever digits the locale writes.
			String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());

			// The callback must be set before makeRequest so onRequestStart and the later
			// callbacks reach this activity.
			net = new NetworkUtils(TAG_FETCH_MORNING_PRAYER)
					.setCallback(this);
			
			// There are four outcomes. An active user is always sent the request. If the free
			// trial is used up, prepareOrder runs. If the picked day falls outside what the trial
			// allows, prepareOrder runs. Otherwise the free content is requested.
			if (AppUtils.isUserActive(user,date)) {
				String url = Endpoints.getMorningPrayerEndpoint(day, userToken);
				net.makeRequest(url, Request.Method.GET);
			} else {
				// user not active: ask for payment once the free trial is used up,
				// otherwise grant the free content
				if (new AppUtils().userExceedsFreeTrial()) {
					// No request is made on this path, so onRequestStart never runs and the
					// spinner stays off.
					prepareOrder(this, dialog, user);				
				} else {
					// user is still on free trial but check if he has chosen a
					// date range greater than allowed
					if (new AppUtils().userExceedsFreeTrialCalendarSelection(sdf
							.format(cal.getTime()))) {
						prepareOrder(this, dialog, user);
					} else {
						// grant free trial
						String url = Endpoints.getMorningPrayerEndpoint(
								day, userToken);
						net.makeRequest(url, Request.Method.GET);
					}
				}

			}

		} else {
			// The spinner was already stopped above, so only the toast shows.
			AppUtils.makeShortToast("Ensure network is available and reload.");
		}
	}

	/**
	 * Network callbacks
	 */
	@Override
	public void onRequestStart() {
		// The spinner is turned on here because doLoadMorningPrayer turned it off before sending.
		srLayout.setRefreshing(true);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only the morning-prayer fetch shows the loading dialog. Cancelling that dialog reaches
		// onCancel, which cancels the request.
		if (net.getTag().equals(TAG_FETCH_MORNING_PRAYER)) {
			dialog = ProgressDialog.show(this, "", "Loading morning prayer...");
			// ProgressDialog.show returns a new dialog, so the cancel listener set in initUI does
			// not carry over and is set again here.
			dialog.setOnCancelListener(this);
			dialog.setCancelable(true);
			srLayout.setRefreshing(true);
		}
	}

	@Override
	public void onRequestCancelled() {
		srLayout.setRefreshing(false);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onRequestError(VolleyError error) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		srLayout.setRefreshing(false);
		// Error types not listed here still stop the spinner and dialog, but they show no message.
		if (error instanceof TimeoutError
				|| error instanceof NoConnectionError) {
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
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		srLayout.setRefreshing(false);
		if (net.getTag().equals(TAG_FETCH_MORNING_PRAYER)) {
			// When the server reports an error, its message is shown as a toast and the current
			// content stays on screen.
			if (ParseMorningPrayer.hasError(response)) {
				AppUtils.makeShortToast(ParseMorningPrayer.parseMessage(response));
			} else {
				// A reply that does not parse keeps what is shown, since initUI(null) would fetch
				// today again.
				MorningPrayer parsed = ParseMorningPrayer.parse(response);
				if (parsed != null) {
					prayer = parsed;
					initUI(prayer);
				}
			}
		}

	}

	@Override
	public void onRefresh() {
		// Refresh reloads the day held in date: today, the restored day, or the last picked day.
		doLoadMorningPrayer(date, user.getToken());
	}

	@Override
	public void onPositiveButtonSelected(int which, String data) {
		switch (which) {
		// This id must match the one passed to DatePickerDialogFragment.getInstance for the calendar
		// item.
		case Constants.DIALOG_DATE:// date picker
			// The picker's data is a millisecond timestamp as text. Long.parseLong throws
			// NumberFormatException if it is not numeric. The date is stored before loading so
			// later refreshes and saved state use the picked day.
			date = Long.parseLong(data);
			doLoadMorningPrayer(Long.parseLong(data), user.getToken());
			break;

		default:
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
	public void onCancel(DialogInterface dialog) {
		// Reached when the user cancels the loading dialog, for example with back. Any request in
		// flight is dropped and the spinner stops.
		net.cancelRequest();
		srLayout.setRefreshing(false);
	}

	/*
	 * Scrollview callback
	 */
	private ParallaxScrollView.Callbacks scrollViewCallbacks = new ParallaxScrollView.Callbacks() {

		@Override
		public void onUpOrCancelMotionEvent() {
		}

		@Override
		public void onScrollChanged(int scrollY) {
			// Example: a 600 px banner under a 100 px bar gives a range of 500. A scrollY of 250
			// gives a ratio of 0.5 and an alpha of 127. A negative scrollY is clamped to 0 and
			// gives alpha 0. Anything past 500 gives 255.
			int mMaxScrollY = banner.getHeight()
					- getSupportActionBar().getHeight();
			float ratio = (float) Math
					.min(Math.max(scrollY, 0), mMaxScrollY) / mMaxScrollY;
			int newAlpha = (int) (ratio * 255);
			mActionBarBackgroundDrawable.setAlpha(newAlpha);
		}

		@Override
		public void onDownMotionEvent() {
		}
	};

	// google analytics

	@Override
	protected void onStart() {
		super.onStart();
		// The screen reports its visible lifetime to Google Analytics, paired with
		// reportActivityStop in onStop.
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
		// The cancel runs before super.onDestroy while net is still set. The null check covers
		// screens that never started a load.
		super.onDestroy();
	}
}
