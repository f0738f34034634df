/*
 * Starts a card payment: prepareOrder shows an OrderCardDialog, and its positive button calls
 * doMakeOrder with the user's id and token plus the chosen subscription type and currency, which
 * sends a GET order request. One ProgressDialog is shown when the request starts and dismissed on
 * every outcome, and failures become short toasts. A parsed Order is serialized into the
 * "extra_order" extra and opens KudiPaymentWebView, and subclasses inherit both this flow and the
 * font-scaled context.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderCardDialog;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseOrder;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

public class BaseCardPayActivity extends ActionBarActivity {

	/**
	 * The reading screens share this class, so their text follows the font scale chosen in
	 * settings.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		// Copies the current configuration so the font scale is set on a new object, not on the
		// one held by the base resources; createConfigurationContext then yields a context whose
		// resources use that scale.
		Configuration config = new Configuration(base.getResources().getConfiguration());
		config.fontScale = new AppPreferences(base).getFontScale();
		super.attachBaseContext(base.createConfigurationContext(config));
	}
	
	public void prepareOrder(final ActionBarActivity activity, final ProgressDialog dialog, final User user){
		// A null dialog skips the whole flow, so doMakeOrder is only reached with a dialog its
		// callbacks can show and dismiss.
		if(dialog != null){
	    	 OrderCardDialog frag = OrderCardDialog.getInstance(new OrderCardDialog.DialogCallback() {
				
				@Override
				public void onPositiveButtonSelected(int which, String subscriptionType, String currency) {
						// Concatenating with an empty string turns the id into its text form for
						// the URL builder.
						doMakeOrder(dialog, user.getId() +"", 
								user.getToken(), subscriptionType, currency);
				}
				
				@Override
				public void onNegativeButtonSelected(int which, Object obj) {
					
				}
			}, 0, "Proceed to payment", 
					"You need to make payment to continue using the app, click ok to continue", "Ok", "Cancel");
		    frag.show(activity.getSupportFragmentManager(), "tag_pay");
	     }
	}
   /**
    * Make an order request, sending details of the user
    * @param dialog
    */
	public void doMakeOrder(final ProgressDialog dialog, String id,
			String token, String subType, String currencyCode) {
		final String url = Endpoints.getOrder(id, token, subType, currencyCode);
	    new NetworkUtils("TAG_ORDER")
		.setCallback(new NetworkUtils.RequestCallback(){
			@Override
			public void onRequestStart() {
				// dialog is used here without a null check, so callers must pass a non-null
				// ProgressDialog; the user can back out of it but a tap outside does not close it.
				dialog.setMessage("Creating order...please wait");
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			public void onRequestCancelled() {
				
			}

			@Override
			public void onRequestError(VolleyError error) {
				Logger.d("error in order request" + error.toString());
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				// In Volley NoConnectionError is a NetworkError subclass, so it is tested before
				// the NetworkError branch; any VolleyError type not listed gets no toast, only the
				// log line.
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
			public void onRequestCompleted(String stringResponse) {
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				// A server-reported error shows the server's message; otherwise the body is parsed
				// as an Order, and a null result ends the flow with no message.
				if(ParseOrder.hasError(stringResponse)){
					AppUtils.makeShortToast(ParseOrder.parseMessage(stringResponse));
				} else{
					Order order = ParseOrder.parse(stringResponse);
					if(order != null){
						Intent intent = new Intent(BaseCardPayActivity.this, KudiPaymentWebView.class);
						// CLEAR_TOP removes activities above an existing KudiPaymentWebView in the
						// task instead of stacking another payment screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("extra_order", AppUtils.orderToString(order));
						startActivity(intent);
					}
				}
			}

		}).makeRequest(url, Request.Method.GET);
	}


}
