/*
 * Begins an MTN payment: prepareOrder shows OrderMtnDialog, stores the chosen subscription type
 * and calls doCheckStatus with the user's token. doCheckStatus GETs the subscription status first,
 * and only when ParseSubscription reports it valid does it call doMakeOrder, which POSTs the MTN
 * credentials and payment details to the auth endpoint. A parsed Auth is saved to preferences and
 * passed as a string extra to BaseConfirmationActivity, while an invalid status sends the user to
 * MainActivity and finishes this screen. Both requests reuse one ProgressDialog, shown at each
 * start and dismissed on each outcome.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.entities.Auth;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderMtnDialog;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseMtnAuth;
import com.app.iqube.catholicdevotion.parsers.ParseSubscription;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.HashMap;

public class BaseMtnPayActivity extends ActionBarActivity {
	
	AppPreferences prefs;
	/**
	 * Request label for the status check; BaseMtnFinalPayActivity uses the same string for its
	 * record update.
	 */
	public static String TAG_UPDATE_MTN_SUB = "TAG_MTN_ORDER";
	
	public void prepareOrder(final ActionBarActivity activity, final ProgressDialog dialog, final User user){
		// A null dialog skips the flow, so both requests below always get a dialog they can show.
		if(dialog != null){
	    	 OrderMtnDialog frag = OrderMtnDialog.getInstance(new OrderMtnDialog.DialogCallback() {
				
				@Override
				public void onPositiveButtonSelected(int which,  char subType, String username, String password, int amount, String currencyCode, int carrier_id, String mdn, int nexva_app_id) {
					//store the subscription type.
					new AppPreferences().saveSubType(subType);
					// The subscription type is saved before any request, so it stays stored even
					// if the status check or auth fails later; the dialog's other values pass
					// unchanged through doCheckStatus into doMakeOrder.
					doCheckStatus(dialog, username, password, amount, currencyCode, carrier_id, mdn, nexva_app_id, user.getToken());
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
	public void doMakeOrder(final ProgressDialog dialog, String username, String password, int amount, String currencyCode, int carrier_id, String mdn, int nexva_app_id){
	 
		// Reached only after a valid status check; every value, including username and password,
		// is handed to NetworkUtils as a POST parameter.
		final String url = Endpoints.getUrlMtnApiAuthEndPoint();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Endpoints.PARAM_MTN_USERNAME, username);
		params.put(Endpoints.PARAM_MTN_PASSWORD, password);
		// The map holds only strings, so integers become decimal text: a carrier_id of 3 becomes
		// "3".
		params.put(Endpoints.PARAM_MTN_AMOUNT, amount +"");
		params.put(Endpoints.PARAM_MTN_CURRENCY, currencyCode);
		params.put(Endpoints.PARAM_MTN_CARRIER_ID, carrier_id +"");
		params.put(Endpoints.PARAM_MTN_MDN, mdn);
		params.put(Endpoints.PARAM_MTN_NEXVA_APP_ID, nexva_app_id +"");
		
	    new NetworkUtils("TAG_ORDER")
		.setCallback(new NetworkUtils.RequestCallback(){
			@Override
			public void onRequestStart() {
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
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				// NoConnectionError is tested before its superclass NetworkError so it gets the
				// connection message; a failed auth leaves the user on this screen.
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
			public void onRequestCompleted(String stringResponse) {
				Logger.d("Auth response from Mtn " + stringResponse);
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				// Errors flagged by ParseMtnAuth show the server's message; a null Auth from
				// parsing ends with no navigation and no toast.
				if(ParseMtnAuth.hasError(stringResponse)){
					AppUtils.makeShortToast(ParseMtnAuth.parseMessage(stringResponse));
				} else{
				   Auth auth = ParseMtnAuth.parseMtnAuth(stringResponse);
				   if(auth != null){
					  //store auth details in prefs
					  new AppPreferences().saveAuthDetails(auth);
					  // The Auth is saved to preferences and also serialized with
					  // AppUtils.authToString into the Constants.PREFS_AUTH extra, so
					  // BaseConfirmationActivity receives it directly; the success toast appears
					  // after the start call.
					  Intent intent = new Intent(BaseMtnPayActivity.this, BaseConfirmationActivity.class);
					  intent.putExtra(Constants.PREFS_AUTH, AppUtils.authToString(auth));
					  startActivity(intent);
					  AppUtils.makeShortToast("Successfully sent");
				   }
				}
			}

		}).makeRequest(url, Request.Method.POST, params);
	}
	
	public void doCheckStatus(final ProgressDialog dialog, final String username, final String password, final int amount, final String currencyCode, final int carrier_id, final String mdn, final int nexva_app_id, String token){
		 // The status check sends only the user's token; the order details are kept as finals for
		 // the follow-up call.
		 final String url =  Endpoints.getSubscriptionStatusEndpoint(token);
		 new NetworkUtils(TAG_UPDATE_MTN_SUB)
		.setCallback(new NetworkUtils.RequestCallback() {
			
			@Override
			public void onRequestStart() {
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
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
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
			public void onRequestCompleted(String stringResponse) {
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				// A valid status goes on to doMakeOrder with the same dialog, which its start
				// callback shows again with the same message.
				if(ParseSubscription.isValid(stringResponse))
				{
					doMakeOrder(dialog, username, password, amount, currencyCode, carrier_id, mdn, nexva_app_id);
					
				} else {
					AppUtils.makeShortToast(ParseSubscription.parseMessage(stringResponse));
					Intent intent = new Intent(BaseMtnPayActivity.this, MainActivity.class);
					// The application context is not an activity, so starting from it needs
					// FLAG_ACTIVITY_NEW_TASK; finish then removes this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);		
					finish();
				}
			}
		}).makeRequest(url, Request.Method.GET,null);
	}



}
