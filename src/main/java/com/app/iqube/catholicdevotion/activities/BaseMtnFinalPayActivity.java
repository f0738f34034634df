/*
 * Completes an MTN payment with two chained requests that share one ProgressDialog. prepareOrder
 * shows OrderMtnPayDialog, and its positive button calls doPayOrder, which POSTs the session id
 * from the Auth, the verification code and the plan values to the payment endpoint. On success the
 * amount is mapped to a subscription type, and doUpdateMtnTransacInDb records it with a GET
 * carrying the user's token. A parsed Order then leads to showAfterPaymentInfo, which forces a
 * logout and opens LoginActivity, while cancelling, a request failure or a server-reported error
 * on the payment step returns to MainActivity.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.entities.Auth;
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderMtnPayDialog;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseMtnPayment;
import com.app.iqube.catholicdevotion.parsers.ParseOrder;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.HashMap;

public class BaseMtnFinalPayActivity extends ActionBarActivity {
	ProgressDialog pDialog = null;
	/**
	 * Created in onCreate; showAfterPaymentInfo uses it to log the user out.
	 */
	AppPreferences prefs = null;
	/**
	 * Read once in onCreate; its token authorizes the record update and is read without a null
	 * check, so a user must be stored before a payment completes.
	 */
	User user = null;
	Activity activity = null;
	/**
	 * Request label given to NetworkUtils for the payment POST; its value is the same string the
	 * card and auth order requests use.
	 */
	public static String TAG_ORDER_PAY = "TAG_ORDER";
	/**
	 * Label for the record-update GET; BaseMtnPayActivity declares the same value for its status
	 * check.
	 */
	public static String TAG_UPDATE_MTN_SUB = "TAG_MTN_ORDER";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs and user are loaded here, so the request callbacks below rely on onCreate having
		// run first.
		prefs = new AppPreferences();
		user = prefs.getUser();
		activity = this;
	}
	
	/**
	 * As in the card flow, a null dialog skips everything; the fragment is shown on this
	 * activity's own fragment manager.
	 */
	public void prepareOrder(final ActionBarActivity activity, final ProgressDialog dialog, final Auth auth){
		if(dialog != null){
	    	 OrderMtnPayDialog frag = OrderMtnPayDialog.getInstance(new OrderMtnPayDialog.DialogCallback() {
				
				@Override
				public void onPositiveButtonSelected(int which,  String sessionId, String verificationCode, int amount, int subscription, String subscriptionCycle, int subscription_interval) {
					// The session id comes from the Auth passed to prepareOrder, not from the
					// dialog's sessionId argument, and the dialog's subscriptionCycle is sent as
					// the mode parameter.
					doPayOrder(dialog, auth.getSsid(), verificationCode, subscriptionCycle, amount, subscription, subscription_interval);
					
				}
				
				@Override
				public void onNegativeButtonSelected(int which, Object obj) {
					// Cancelling the verification prompt returns to MainActivity, clearing any
					// activities above an existing instance of it.
					Intent intent = new Intent(BaseMtnFinalPayActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);			
				}
			}, 0, "Finish payment", 
					"Please input the verification code sent to your phone", "Ok", "Cancel");
		    frag.show(getSupportFragmentManager(), "tag_final_pay");
	     }
	}
	
	public void doPayOrder(final ProgressDialog dialog, String ssid, String verificationCode, String subscriptionCycle,
			final int amount, int subscription, int subscription_interval) {
		final String url = Endpoints.getUrlMtnApiPaymentReq();
		// The map holds only strings, so numbers are sent as decimal text: amount 200 becomes
		// "200".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Endpoints.PARAM_MTN_SSID, ssid);
		params.put(Endpoints.PARAM_MTN_VERIFICATION_CODE, verificationCode);
		params.put(Endpoints.PARAM_MTN_MODE, subscriptionCycle);
		params.put(Endpoints.PARAM_MTN_AMOUNT, amount + "");
		params.put(Endpoints.PARAM_MTN_SUBSCRIPTION, subscription +"");
		params.put(Endpoints.PARAM_MTN_SUBSCRIPTION_INTERVAL, subscription_interval +"");
		
		new NetworkUtils(TAG_ORDER_PAY)
		.setCallback(new NetworkUtils.RequestCallback() {
			
			@Override
			public void onRequestStart() {
				dialog.setMessage("confirming payment...please wait");
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setIndeterminate(true);
				dialog.show();
			}
			
			@Override
			public void onRequestCancelled() {
				if (dialog.isShowing() && dialog != null) {
					dialog.dismiss();
				}
				// A cancelled payment request leads back to MainActivity just as an error does, so
				// the user never stays here after an unconfirmed payment.
				Intent intent = new Intent(BaseMtnFinalPayActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
			@Override
			public void onRequestError(VolleyError error) {
				if (dialog.isShowing() && dialog != null) {
					dialog.dismiss();
				}
				// Same Volley mapping as the other payment screens: timeouts and missing
				// connections share one message and unlisted error types show no toast, but the
				// move to MainActivity below happens in every case.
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
				Intent intent = new Intent(BaseMtnFinalPayActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);			
			}
			
			@Override
			public void onRequestCompleted(String stringResponse) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// A server-side failure in the payment response also returns to MainActivity; only
				// a clean response goes on to the record update.
				if(ParseMtnPayment.hasError(stringResponse)){
					AppUtils.makeShortToast(ParseMtnPayment.parseMessage(stringResponse));
					Intent intent = new Intent(BaseMtnFinalPayActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);	
				} else {
					// amount is the final parameter captured by this callback, so the plan type
					// comes from the value entered in the dialog; an amount that matches no plan
					// yields null here.
					String subType = getSubTypeFromAmount(amount);
					// The same ProgressDialog, just dismissed, is passed on, and the update
					// request's start callback shows it again with a new message.
					Logger.d(subType +" SubType");
					/**
					 * update the payment info now.
					 */
					doUpdateMtnTransacInDb(dialog, subType, user.getToken());
				}
				
			}
		}).makeRequest(url, Request.Method.POST, params);
	}

    /**
     * get the subtype of the amount
     * @param amount
     * @return
     */
	public String getSubTypeFromAmount(int amount) {
		// Only exact matches count: 15 gives "DAY", 200 gives "MTH", 2000 gives "YR", and any
		// other amount, such as 100, leaves null, which is then passed to the update endpoint.
		String subType = null;
		if (amount == 15) {
			subType = "DAY";
		} else if (amount == 200) {
			subType = "MTH";
		} else if (amount == 2000) {
			subType = "YR";
		}
		return subType;
	}

	/**
	 *  Update the payment info in the database
	 * @param dialog
	 * @param subType
	 * @param token
	 */
	public void doUpdateMtnTransacInDb(final ProgressDialog dialog, String subType,
			String token) {
	   // subType and token are built into the URL, so this GET carries no parameters, and its
	   // success response is read with ParseOrder rather than ParseMtnPayment.
	   final String url = Endpoints.getMtnUpdatePaymentEndPoint(subType, token);
	   Logger.d("Updating MTN subscription: " + subType);
		new NetworkUtils(TAG_UPDATE_MTN_SUB)
		.setCallback(new NetworkUtils.RequestCallback() {
			
			@Override
			public void onRequestStart() {
				dialog.setMessage("Updating records...please wait");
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
				// Unlike the payment step, a failed update keeps the user on this screen and shows
				// only a toast.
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
				// Only a non-null parsed Order brings up the confirmation dialog; a success body
				// that does not parse ends with no message.
				if(ParseOrder.hasError(stringResponse)){
					AppUtils.makeShortToast(ParseOrder.parseMessage(stringResponse));
				} else{
					Order order = ParseOrder.parse(stringResponse);
					if(order != null){
						showAfterPaymentInfo();
					}
				}
				
			}
		}).makeRequest(url, Request.Method.GET,null);
	}
	
	/**
	 * show payment details
	 */
	public void showAfterPaymentInfo(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(BaseMtnFinalPayActivity.this);
		dialog.setMessage("Your payment has been confirmed. To enable us update your record, pls relogin...");
		dialog.setTitle("Subscription confirmed");
		dialog.setIcon(R.drawable.ic_launcher);
		// Not cancellable, so the Logout button is the only way to leave the dialog.
		dialog.setCancelable(false);
		dialog.setNeutralButton("Logout", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Clearing the session before opening LoginActivity and finishing this screen
				// makes the user sign in again, as the message asks.
				prefs.logout();
				Intent intent = new Intent(BaseMtnFinalPayActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();			}
		});
		dialog.create().show();
	}
}
