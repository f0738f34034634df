/*
 * Registration screen: it checks the name, phone, email and password fields, then posts them to
 * the register endpoint through NetworkUtils, together with a device id and the chosen region
 * code. The activity is the request's callback. The tag of the NetworkUtils held in net decides
 * how a finished response is read: as a user, which is saved before moving to login, or as an
 * order, which is handed to a payment web view. A progress dialog shows while a request runs, and
 * cancelling it cancels the request. A user who is already logged in is sent straight to the main
 * screen.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseOrder;
import com.app.iqube.catholicdevotion.parsers.ParseUser;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.DeviceUuidFactory;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The register activity.
 */
public class RegisterActivity extends ActionBarActivity implements DialogCallback,
	DialogInterface.OnCancelListener, NetworkUtils.RequestCallback {

	Button btn;
	ProgressDialog dialog;
	NetworkDetector ntwrkDetector;
	/**
	 * Replaced on every request, so the callbacks' tag checks and onCancel always refer to the
	 * most recent request.
	 */
	NetworkUtils net;
	/**
	 * The tag on the current request picks the branch in onRequestStart and onRequestCompleted.
	 */
	String TAG_REGISTER = "tag_register";
	String TAG_ORDER = "tag_order";
	AppPreferences prefs;
	User user;

	EditText etFirstName, etLastName, etPhoneNumber,
			etEmail, etPassword;
	EditText etPasswordConfirm, etFullname;
	TextView login;

	static final int WHICH_DIALOG_PAY = 2;
	Spinner countrySpinner;
	String ISDCode = "";
	/**
	 * Sent as the country parameter; it keeps this default until the spinner listener sets it from
	 * a selection.
	 */
	String ISDCountryCode = "NG";
	List<String> countryList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		ntwrkDetector = new NetworkDetector(this);
		countryList = new ArrayList<String>();
		prefs = new AppPreferences(CatholicApp.getAppContext());
		dialog = new ProgressDialog(this);
		btn = (Button) findViewById(R.id.button_register);
		etFirstName = (EditText) findViewById(R.id.edittext_firstname);
		etLastName = (EditText) findViewById(R.id.edittext_lastname);
		etPhoneNumber = (EditText) findViewById(R.id.edittext_phonenumber);
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		// Spinner labels keep the order of R.array.CountryCodes, so a spinner position is also an
		// index into that array.
		countryList = getCountries();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countryList);
        countrySpinner.setAdapter(adapter);

		countrySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long id) {

						String[] cList = getResources().getStringArray(
								R.array.CountryCodes);
						// Each CountryCodes entry has two comma-separated fields and the second is
						// a region code; e.g. an entry ending ",NG" sets ISDCountryCode to "NG".
						String[] sp = cList[pos].split(",");
						ISDCountryCode = sp[1];
						etPhoneNumber.setClickable(true);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		etEmail = (EditText) findViewById(R.id.edittext_email);
		etPassword = (EditText) findViewById(R.id.edittext_password);
		login = (TextView) findViewById(R.id.textview_register);
		login.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });

		// Cancelling this dialog with back while it is cancelable reaches onCancel, which cancels
		// the pending request.
		dialog.setOnCancelListener(this);

		btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (isValid()) {
                    doRegister();
                }
            }
        });

		// The check runs after all setup, so the layout is built even when MainActivity then
		// starts and this activity finishes.
		if (prefs.isLoggedIn()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Tests for validity of user inputs in the EditText(s)
	 * 
	 * @return true if user entries are validated
	 */
	private boolean isValid() {
		// Fields are checked top to bottom and the first failure stops the chain, so only one
		// error shows at a time; fields after it keep any error left from an earlier attempt.
		boolean valid = false;

		String firstname = etFirstName.getText().toString().trim();
		String lastname = etLastName.getText().toString().trim();
		String phoneNumber = etPhoneNumber.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String password = etPassword.getText().toString().trim();

		if (TextUtils.isEmpty(firstname)) {
			etFirstName.setError(getString(R.string.error_empty));
		} else {
			etFirstName.setError(null);
			if (TextUtils.isEmpty(lastname)) {
				etLastName.setError(getString(R.string.error_empty));
			} else {
				etLastName.setError(null);
				if (TextUtils.isEmpty(phoneNumber)) {
					etPhoneNumber.setError(getString(R.string.error_empty));
				} else {
					// The phone must contain a digit and be at least 7 characters after trimming;
					// e.g. "080 12" fails on length (6) while "080-123" passes both checks.
					if (!isValidNumber(phoneNumber)) {
						etPhoneNumber.setError("Invalid number");
					} else {
						if (phoneNumber.length() < 7) {
							etPhoneNumber.setError("Invalid number");
						} else {
							etPhoneNumber.setError(null);
							if (TextUtils.isEmpty(email)) {
								etEmail.setError(getString(R.string.error_empty));
							} else if (!AppUtils.isValidEmail(email)) {
								etEmail.setError(getString(R.string.error_invalid_email));
							} else {
								etEmail.setError(null);
								if (TextUtils.isEmpty(password)) {
									etPassword.setError(getString(R.string.error_empty));
								} else {
									etPassword.setError(null);

									valid = true;
								}
							}
						}
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Checks if @param number is valid
	 * @param number
	 * @return true if @param number contains a run of digits
	 */
	private boolean isValidNumber(String number) {

		// find() succeeds on any run of digits anywhere rather than a full match, so "abc1"
		// returns true; isValid checks the length separately.
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher matcher = pattern.matcher(number);
		return matcher.find();
	}

	/**
	 * Handles the registration of the user. Routes the user to the Login activity if the registration is 
	 * a success
	 */
	private void doRegister() {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put(Endpoints.PARAM_FIRSTNAME, etFirstName.getText().toString()
				.trim());
		params.put(Endpoints.PARAM_LASTNAME, etLastName.getText().toString()
				.trim());

		params.put(Endpoints.PARAM_EMAIL, etEmail.getText().toString().trim());

		params.put(Endpoints.PARAM_PASSWORD, etPassword.getText().toString()
				.trim());

		params.put(Endpoints.PARAM_PHONE, etPhoneNumber.getText().toString()
				.trim());

        params.put(Endpoints.PARAM_AUID, new DeviceUuidFactory(CatholicApp.getAppContext()).getStringUUID());

		// The current spinner region code, or the default "NG" if no selection has been reported.
		params.put(Endpoints.PARAM_COUNTRY_CODE, ISDCountryCode);

		// keep the password out of the log
		HashMap<String, String> loggedParams = new HashMap<String, String>(params);
		loggedParams.remove(Endpoints.PARAM_PASSWORD);
		Logger.d(loggedParams.toString());
		// Without a network only a toast appears, and no request or progress dialog starts.
		if (ntwrkDetector.isNetworkPresent()) {
			String url = Endpoints.getRegisterEndpoint();

			// This tag makes onRequestStart and onRequestCompleted take their registration
			// branches.
			net = new NetworkUtils(TAG_REGISTER).setCallback(this);
			net.makeRequest(url, Request.Method.POST, params);
		} else {
			AppUtils.makeShortToast("Ensure network is available to register.");
		}

	}

	/**
	 * Builds a GET order URL from the four values; the TAG_ORDER tag makes onRequestCompleted
	 * parse the reply as an Order and open the payment web view.
	 */
	private void doMakeOrder(String id, String token, String subType, String currencyCode) {

		String url = Endpoints.getOrder(id, token, subType, currencyCode);

		net = new NetworkUtils(TAG_ORDER).setCallback(this);
		net.makeRequest(url, Request.Method.GET);
	}

	/**
	 * Rewrites each "first,region" entry as "first,display name". The name comes from a Locale
	 * with only the region set and is given in the device's default language; e.g. "x,NG" becomes
	 * "x,Nigeria" on an English device.
	 */
	String[] GetCountryCodeMap() {
		String[] codes = getResources().getStringArray(R.array.CountryCodes);
		String[] CountryWithCodes = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			String[] s = codes[i].split(",");
			Locale loc = new Locale("", s[1]);
			s[1] = loc.getDisplayCountry();
			CountryWithCodes[i] = s[0] + "," + s[1];
		}
		return CountryWithCodes;

	}

	/**
	 * Keeps only the display-name field of each entry, in array order.
	 */
	List<String> getCountries() {
		String[] GetCtries = GetCountryCodeMap();
		List<String> Countries = new ArrayList<String>();
		for (int i = 0; i < GetCtries.length; i++) {
			Countries.add(GetCtries[i].split(",")[1]);
		}
		return Countries;

	}


	@Override
	public void onRequestStart() {

        if (net.getTag().equals(TAG_REGISTER)) {
            // ProgressDialog.show returns a new dialog, so the field is replaced and the cancel
            // listener must be attached again, or cancelling would not stop the request. A dialog
            // that is already showing is reused and only its flags are reset.
            if (dialog != null && !dialog.isShowing()){
                dialog = ProgressDialog.show(this, "", "Registration in progress...please wait");
                dialog.setOnCancelListener(this);
            }

            // Being cancelable lets back cancel the request through onCancel, while touches
            // outside the dialog are ignored.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
        } else if (net.getTag().equals(TAG_ORDER)) {
            if (dialog != null && !dialog.isShowing()){
                dialog = ProgressDialog.show(this, "", "Creating order...please wait");
                dialog.setOnCancelListener(this);
            }

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
        }
    }

	@Override
	public void onRequestCancelled() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onRequestError(VolleyError error) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
        // TimeoutError and NoConnectionError are tested before NetworkError because in Volley
        // NoConnectionError is a subclass of NetworkError; any other error type gives no toast.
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
	public void onRequestCompleted(String result) {
		Logger.d(result);
		// Dismissed before branching, whatever the outcome.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		if (net.getTag().equals(TAG_REGISTER)) {
			// The server's error message is shown as a toast and the user stays on the form.
			if (ParseUser.hasError(result)) {
				AppUtils.makeShortToast(ParseUser.parseMessage(result));
			} else {
				user = ParseUser.parse(result);
                AppUtils.makeShortToast(ParseUser.parseMessage(result));
				// The server message is shown even when parsing gives no user. Only a parsed user
				// is saved and leads to LoginActivity; CLEAR_TOP removes activities above an
				// existing LoginActivity, and finish closes this one.
				if (user != null) {
					prefs.saveUser(user);

					Intent intent = new Intent(this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		} else if (net.getTag().equals(TAG_ORDER)) {
			if (ParseOrder.hasError(result)) {
				AppUtils.makeShortToast(ParseOrder.parseMessage(result));
			} else {
				Order order = ParseOrder.parse(result);
				if (order != null) {

					// The order is passed as a string from AppUtils.orderToString under
					// "extra_order"; unlike registration, this activity stays open.
					Intent intent = new Intent(this, KudiPaymentWebView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("extra_order", AppUtils.orderToString(order));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The parameter shadows the dialog field; whichever dialog was cancelled, the request held
		// in net is cancelled.
		net.cancelRequest();
	}

	@Override
	public void onDialogCancel(int whichDialog) {
	}

	@Override
	public void onPositiveButtonSelected(int whichDialog, String data) {
		// No dialog ids are handled, so every button callback does nothing.
		switch (whichDialog) {

		default:
			break;
		}
	}

	@Override
	public void onNegativeButtonSelected(int whichDialog, String data) {
	}

	@Override
	public void onNeutralButtonSelected(int whichDialog, String data) {
	}
}
