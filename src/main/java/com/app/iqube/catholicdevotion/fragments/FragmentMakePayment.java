/*
 * Opens the payment confirmation as soon as the fragment is created, using the stored user. On
 * confirmation it requests an order and launches the payment web view with it. Its layout is only
 * inflated; all behaviour comes from prepareOrder and doMakeOrder. These follow the same steps as
 * the payment menu item of the daily devotions list: a confirmation dialog, then a GET request
 * through NetworkUtils behind a progress spinner, then either a toast or the payment screen.
 */
package com.app.iqube.catholicdevotion.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.activities.KudiPaymentWebView;
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderCardDialog;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseOrder;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

public class FragmentMakePayment extends Fragment {

	private ProgressDialog dialog;
	private AppPreferences prefs;

	public static FragmentMakePayment getInstance() {
		FragmentMakePayment frag = new FragmentMakePayment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before prepareOrder is called, because prepareOrder returns without showing
		// anything when the dialog is null.
		dialog = new ProgressDialog(getActivity());

		prefs = new AppPreferences();
		// Runs in onCreate before any view exists, so the confirmation appears each time this
		// fragment is created.
		prepareOrder((ActionBarActivity) getActivity(), dialog, prefs.getUser());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_make_payment, container, false);
	}

	/**
	 * The callback captures the user argument; its id and token are read only when the positive
	 * button is pressed.
	 */
	public void prepareOrder(ActionBarActivity activity, final ProgressDialog dialog, User user) {

		if (dialog == null) {
			return;
		}

		OrderCardDialog frag = OrderCardDialog.getInstance(new OrderCardDialog.DialogCallback() {

			@Override
			public void onPositiveButtonSelected(int which, String subscriptionType, String currency) {
				doMakeOrder(dialog, user.getId() + "", user.getToken(), subscriptionType, currency);
			}

			@Override
			public void onNegativeButtonSelected(int which, Object response) {

			}
		}, 0, "Proceed to payment", "You need to make payment to continue using the app, click ok to continue", "Ok", "Cancel");
		frag.show(activity.getSupportFragmentManager(), "tag_pay");
	}

	public void doMakeOrder(final ProgressDialog dialog, String id, String token, String subType, String currencyCode) {
		String url = Endpoints.getOrder(id, token, subType, currencyCode);

		// The spinner is shown on start and dismissed on error or completion. Errors map to toasts
		// by Volley type, with NoConnectionError tested before its superclass NetworkError.
		new NetworkUtils("TAG_ORDER").setCallback(new NetworkUtils.RequestCallback() {

			@Override
			public void onRequestStart() {
				dialog.setMessage("Creating order...please wait");
				dialog.setCancelable(true);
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

				// Errors outside these five types are logged but show no toast.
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

				// When the parser flags an error, the server message is shown. A non-null Order
				// starts KudiPaymentWebView with the order string under extra_order, and a null
				// Order does nothing.
				if (ParseOrder.hasError(response)) {
					AppUtils.makeShortToast(ParseOrder.parseMessage(response));
				} else {
					Order order = ParseOrder.parse(response);

					if (order != null) {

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
