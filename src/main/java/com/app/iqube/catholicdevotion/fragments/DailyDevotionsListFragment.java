/*
 * Shows a fixed list of seven daily devotions and opens the matching reader screen when one is
 * tapped. Its toolbar offers sharing, a date picker, settings, logout and payment. onCreate fills
 * the adapter before onCreateView attaches it to the ListView, so list positions and the switch in
 * the click handler must stay in step. Payment runs in two stages: prepareOrder shows a
 * confirmation dialog, and its positive button calls doMakeOrder, which requests an order through
 * NetworkUtils and hands the parsed order to the payment web view. The ProgressDialog created in
 * onCreate is shown while that request runs.
 */
package com.app.iqube.catholicdevotion.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.activities.BaseCardPayActivity;
import com.app.iqube.catholicdevotion.activities.CatholicApp;
import com.app.iqube.catholicdevotion.activities.EucharisticLiturgyActivity;
import com.app.iqube.catholicdevotion.activities.EveningPrayerActivity;
import com.app.iqube.catholicdevotion.activities.KudiPaymentWebView;
import com.app.iqube.catholicdevotion.activities.LoginActivity;
import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.activities.MassActivity;
import com.app.iqube.catholicdevotion.activities.MiddayPrayerActivity;
import com.app.iqube.catholicdevotion.activities.MorningPrayerActivity;
import com.app.iqube.catholicdevotion.activities.NightPrayerActivity;
import com.app.iqube.catholicdevotion.activities.ThreeOClockPrayerActivity;
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.Prayer;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DatePickerDialogFragment;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderCardDialog;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseOrder;
import com.app.iqube.catholicdevotion.ui.adapters.DevotionsAdapter;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers as the DialogCallback for the date picker it opens; the four callback methods below
 * have empty bodies, so dialog results produce no action here.
 */
public class DailyDevotionsListFragment extends Fragment implements DialogCallback {

	DevotionsAdapter adapter;
	ListView lvDevotionsList;
	/**
	 * Adapter rows in display order; the entry at index i is the row handled as position i in
	 * onItemClick.
	 */
	ArrayList<Object> objects;
	ImageView shareFB, shareTw;
	List<String> items;

	BaseCardPayActivity payActivity;
	ProgressDialog dialog;
	AppPreferences prefs;

	/**
	 * Logged-in user read in onCreate; it stays null when no login is stored, and it is the user
	 * passed to prepareOrder from the payment menu item.
	 */
	User user;

	/**
	 * Stores the given list as is, without copying it.
	 */
	public static DailyDevotionsListFragment getInstance(List<String> items) {
		DailyDevotionsListFragment frag = new DailyDevotionsListFragment();
		frag.items = items;
		return frag;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the passed array, so later writes to that
	 * array show through items.
	 */
	public static DailyDevotionsListFragment getInstance(String[] items) {
		DailyDevotionsListFragment frag = new DailyDevotionsListFragment();
		frag.items = Arrays.asList(items);
		return frag;
	}

	public static DailyDevotionsListFragment getInstance() {
		DailyDevotionsListFragment frag = new DailyDevotionsListFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payActivity = new BaseCardPayActivity();
		// One ProgressDialog is made per fragment and reused for every order request started from
		// the payment menu item.
		dialog = new ProgressDialog(getActivity());

		prefs = new AppPreferences();

		// Without a stored login the host activity is asked to finish, but the rest of this setup
		// still runs with user left null.
		if (prefs.isLoggedIn()) {
			user = prefs.getUser();
		} else {
			getActivity().finish();
		}

		adapter = new DevotionsAdapter(getActivity());
		setHasOptionsMenu(true);

		objects = new ArrayList<>();

		// Order matters: 0 Morning, 1 Mass, 2 Midday, 3 three o'clock, 4 Evening, 5 Night, 6
		// Eucharistic Liturgy, matching the cases in onItemClick. Mass is a DailyReading while the
		// others are Prayer objects, so the adapter receives both types.
		objects.add(new Prayer("00", "Morning Prayer"));
		objects.add(new DailyReading(1, "Mass"));
		objects.add(new Prayer("02", "Midday Prayer"));
		objects.add(new Prayer("03", "3:00 Prayer"));
		objects.add(new Prayer("04", "Evening Prayer"));
		objects.add(new Prayer("05", "Night Prayer"));
		objects.add(new Prayer("06", "The Eucharistic Liturgy (The Order Of Mass)"));

		adapter.setItems(objects);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_devotions_list, container, false);

		// Replaces the AppPreferences built in onCreate with one bound to the application context;
		// the login check already ran on the earlier instance.
		prefs = new AppPreferences(CatholicApp.getAppContext());

		shareFB = (ImageView) view.findViewById(R.id.listview_devotions_share_fb);
		shareFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String urlToShare = "https://play.google.com/store/apps/details?id=com.app.iqube.catholicdevotion";
				// A plain-text send intent carrying the store link; it is first used only to ask
				// the package manager which apps can receive it.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

				// See if official Facebook app is found
				boolean facebookAppFound = false;
				List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
				// Pins the intent to the first receiver whose package name begins with the
				// Facebook app's package, so no chooser is shown.
				for (ResolveInfo info : matches) {
					if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
						intent.setPackage(info.activityInfo.packageName);
						facebookAppFound = true;
						break;
					}
				}

				// As fallback, launch sharer.php in a browser
				if (!facebookAppFound) {
					// With no such app, the send intent is discarded and the link is opened in a
					// browser through the web sharer page instead, passed as its u parameter.
					String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
				}

				startActivity(intent);

			}
		});

		shareTw = (ImageView) view.findViewById(R.id.listview_devotions_share_tw);
		shareTw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String tweet_content = "Get the largest monthly devotional for Catholics based on the Scripture readings from the bible https://play.google.com/store/apps/details?id=com.app.iqube.catholicdevotion";

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, tweet_content);
				intent.setType("text/plain");

				boolean resolved = false;

				// MATCH_DEFAULT_ONLY limits results to activities that accept the default
				// category, so a match can be started directly.
				List<ResolveInfo> resolvedInfoList = getActivity().getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

				for (ResolveInfo resolveInfo : resolvedInfoList) {
					if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
						// setClassName targets the exact matching activity rather than only the
						// package, so no chooser appears.
						intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
						resolved = true;
						break;
					}
				}
				// Unlike the Facebook button there is no browser fallback; without the Twitter app
				// the user only sees a toast.
				if (resolved) {
					startActivity(intent);
				} else {
					AppUtils.makeLongToast("Twitter app isn't found");
				}

			}
		});

		lvDevotionsList = (ListView) view.findViewById(R.id.listview_devotions);
		// The adapter was already filled in onCreate, so the rows show as soon as it is attached.
		lvDevotionsList.setAdapter(adapter);

		lvDevotionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent;
				// Each case opens the screen for that row with selected index 0 and CLEAR_TOP, so
				// if that activity is already in the task the activities above it are closed.
				// Example: tapping the fourth row, position 3, opens ThreeOClockPrayerActivity.
				switch (position) {
				case 0:
					intent = new Intent(getActivity(), MorningPrayerActivity.class);
					intent.putExtra(Constants.EXTRA_SELECTED_INDEX, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 1:


					intent = new Intent(getActivity(), MassActivity.class);
					intent.putExtra(Constants.EXTRA_SELECTED_INDEX, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					
					break;
				case 2:
					intent = new Intent(getActivity(), MiddayPrayerActivity.class);
					intent.putExtra(Constants.EXTRA_SELECTED_INDEX, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(getActivity(), ThreeOClockPrayerActivity.class);
					intent.putExtra(Constants.EXTRA_SELECTED_INDEX, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				case 4:
					intent = new Intent(getActivity(), EveningPrayerActivity.class);
					intent.putExtra(Constants.EXTRA_SELECTED_INDEX, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(getActivity(), NightPrayerActivity.class);
					intent.putExtra(Constants.EXTRA_SELECTED_INDEX, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(getActivity(), EucharisticLiturgyActivity.class);
					intent.putExtra(Constants.EXTRA_SELECTED_INDEX, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				// Only reached for positions past 6, which the seven-item list does not produce.
				default:
					AppUtils.makeShortToast("This feature is not available yet");
					break;
				}

			}
		});

		return view;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items the host activity already added, so only this fragment's
		// menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_devotions_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the date picker with this fragment as its callback and Constants.DIALOG_DATE as
		// the request id; because the callbacks are empty, a chosen date is not acted on here.
		case R.id.menu_calendar:
			DatePickerDialogFragment frag = DatePickerDialogFragment.getInstance(this, Constants.DIALOG_DATE);
			frag.show(getFragmentManager(), "date_picker");
			break;
		case R.id.menu_make_payment:
			// Passes the user loaded in onCreate; it is only dereferenced once the confirmation's
			// positive button is pressed.
			prepareOrder((ActionBarActivity) getActivity(), dialog, user);
			break;
		// The settings case casts the host to MainActivity, so this item works only when that
		// activity hosts the fragment.
		case R.id.menu_settings:
			((MainActivity) getActivity()).selectItem(Constants.FRAG_SETTINGS);
			break;
		case R.id.menu_logout:
			// Clears the stored login, finishes the host if still attached, then opens
			// LoginActivity; finish only schedules the close, so the fragment can still call
			// startActivity afterwards.
			new AppPreferences().logout();

			Intent intent = new Intent(CatholicApp.getAppContext(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(getActivity()!= null)
			getActivity().finish();
			startActivity(intent);
			break;

		}

		// Every path returns the superclass result, including the items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPositiveButtonSelected(int which, String data) {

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

	/**
	 * Shows the payment confirmation and does nothing when dialog is null. The user parameter
	 * hides the field of the same name, and the anonymous callback captures the parameter, so the
	 * id and token come from the argument.
	 */
	public void prepareOrder(ActionBarActivity activity, final ProgressDialog dialog, User user) {

		if (dialog == null) {
			return;
		}

		OrderCardDialog frag = OrderCardDialog.getInstance(new OrderCardDialog.DialogCallback() {

			@Override
			public void onPositiveButtonSelected(int which, String subscriptionType, String currency) {
				// The subscription type and currency chosen in the dialog go to doMakeOrder, with
				// the user id turned into a decimal string; an id of 42 becomes "42".
				doMakeOrder(dialog, user.getId() + "", user.getToken(), subscriptionType, currency);
			}

			@Override
			public void onNegativeButtonSelected(int which, Object response) {

			}
		}, 0, "Proceed to payment", "You need to make payment to continue using the app, click ok to continue", "Ok", "Cancel");
		// Shown through the given activity's support fragment manager under the tag tag_pay, with
		// 0 as the request id.
		frag.show(activity.getSupportFragmentManager(), "tag_pay");
	}

	/**
	 * Sends a GET to the order endpoint built from the user id, token, subscription type and
	 * currency. The NetworkUtils callbacks drive the shared ProgressDialog: it is shown on start
	 * and dismissed on error or completion.
	 */
	public void doMakeOrder(final ProgressDialog dialog, String id, String token, String subType, String currencyCode) {
		String url = Endpoints.getOrder(id, token, subType, currencyCode);

		new NetworkUtils("TAG_ORDER").setCallback(new NetworkUtils.RequestCallback() {

			@Override
			public void onRequestStart() {
				dialog.setMessage("Creating order...please wait");
				dialog.setCancelable(true);
				// Back can dismiss the spinner, but a touch outside it cannot.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			public void onRequestError(VolleyError error) {
				Logger.d("error in order request" + error.toString());
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// Check order matters: in Volley, NoConnectionError is a subclass of NetworkError,
				// so it must be tested first to get the connection message. Errors of any other
				// type are only logged and show no toast.
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
					AppUtils.makeShortToast("Can't establish a valid connection");
				} else if (error instanceof AuthFailureError) {
					AppUtils.makeShortToast("Authentication failure");
				} else if (error instanceof ServerError) {
					AppUtils.makeShortToast("Our server is not responding at the moment");
				} else if (error instanceof NetworkError) {
					AppUtils.makeShortToast("Error with network while connecting");
				} else if (error instanceof ParseError) {
					AppUtils.makeShortToast("Error while parsing your rrequest");
				}

			}

			@Override
			public void onRequestCompleted(String response) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// When the parser flags an error, the server's message is shown; otherwise the
				// response is parsed into an Order, and a null result ends the flow with no
				// message.
				if (ParseOrder.hasError(response)) {
					AppUtils.makeShortToast(ParseOrder.parseMessage(response));
				} else {
					Order order = ParseOrder.parse(response);

					if (order != null) {

						// The order is sent as the string from AppUtils.orderToString, under the
						// key extra_order.
						Intent intent = new Intent(getActivity(), KudiPaymentWebView.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("extra_order", AppUtils.orderToString(order));
						startActivity(intent);
					}
				}

			}

			@Override
			public void onRequestCancelled() {
			}
		}).makeRequest(url, Request.Method.GET);
	}

}
