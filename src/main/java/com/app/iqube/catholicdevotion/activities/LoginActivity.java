/*
 * Login screen that checks the phone and password fields are filled, then POSTs them with the
 * chosen country's ISO code. A reply that parses to a user is saved, and MainActivity opens. The
 * country spinner lists display names built from a string array of "dialling code,ISO code"
 * entries, and the selection handler relies on spinner positions matching array indices. The
 * activity is its own request callback and dialog cancel listener, so cancelling the progress
 * dialog cancels the in-flight request. A user already logged in is forwarded to MainActivity once
 * setup finishes.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseUser;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseCardPayActivity implements DialogInterface.OnCancelListener, NetworkUtils.RequestCallback,View.OnClickListener {

    EditText etPhoneNumber;
    EditText etPassword;
    TextView tvRegister;
    ProgressDialog dialog;

    /**
     * Compared against net.getTag() in the callbacks to tell a login request apart.
     */
    String TAG_LOGIN = "tag_login";

    NetworkUtils net;
    User user;
    AppPreferences prefs;
    TextView forgotPasswordTextView;
    TextView helpTV;

    NetworkDetector ntwDetector;

    Spinner countrySpinner;
    List<String> countryList = null;
    String ISDCode = "";
    /**
     * Holds "NG" until a spinner selection overwrites it; it is sent as the country code parameter
     * in doLogin.
     */
    String ISDCountryCode = "NG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ntwDetector = new NetworkDetector(this);

        prefs = new AppPreferences(CatholicApp.getAppContext());
        dialog = new ProgressDialog(this);
        countryList =  new ArrayList<>();
        forgotPasswordTextView = (TextView) findViewById(R.id.textview_forgot_password);
        forgotPasswordTextView.setOnClickListener(this);
        helpTV = (TextView) findViewById(R.id.textview_help);
        helpTV.setOnClickListener(this);
        Button btn = (Button) findViewById(R.id.button_login);
        countrySpinner = (Spinner)findViewById(R.id.country_spinner);
        // Replaces the empty list created above with the country display names.
        countryList = getCountries();
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, countryList);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each entry is "<dialling code>,<ISO country code>"
                String[] rl = getResources().getStringArray(R.array.CountryCodes);
                // The position indexes the raw array, which is valid because getCountries keeps
                // the same order and count; for example, an entry "234,NG" gives ISDCode "+234"
                // and ISDCountryCode "NG".
                String[] g = rl[position].split(",");
                ISDCode = "+" + g[0];
                ISDCountryCode = g[1];
                etPhoneNumber.setClickable(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The listener above reads etPhoneNumber only when a selection is delivered, which happens
        // after onCreate has assigned it.
        etPhoneNumber = (EditText) findViewById(R.id.edittext_phonenumber);
        etPassword = (EditText) findViewById(R.id.edittext_password);
        tvRegister = (TextView) findViewById(R.id.textview_register);
        tvRegister.setClickable(true);
        tvRegister.setOnClickListener(this);
        dialog.setOnCancelListener(this);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValid()) {
                    doLogin();
                }
            }
        });

        // Runs after all setup, so a logged-in user skips this screen.
        if(prefs.isLoggedIn()){
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Only one error shows at a time, because the password is checked only once the phone field is
     * filled. Whitespace-only input counts as empty because of trim.
     */
    private boolean isValid(){
        boolean valid = false;

        String username = etPhoneNumber.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if(TextUtils.isEmpty(username)){
            etPhoneNumber.setError("This field cannot be left empty");
        } else {
            etPhoneNumber.setError(null);
            if(TextUtils.isEmpty(password)){
                etPassword.setError("This field cannot be left empty");
            } else {
                etPassword.setError(null);
                valid = true;
            }
        }

        return valid;
    }


    private void doLogin(){
        String url = "";

        HashMap<String, String> params = new HashMap<>();
        // The same trimmed values isValid checked are sent.
        params.put(Endpoints.PARAM_PHONE, etPhoneNumber.getText().toString().trim());
        params.put(Endpoints.PARAM_PASSWORD, etPassword.getText().toString().trim());
        params.put(Endpoints.PARAM_COUNTRY_CODE, ISDCountryCode);
        // Without a network, only a toast shows and no request is made.
        if(ntwDetector.isNetworkPresent()) {

            url = Endpoints.getLoginEndpoint();

            net = new NetworkUtils(TAG_LOGIN)
                    .setCallback(this);

            net.makeRequest(url, Request.Method.POST, params);
        } else {
            AppUtils.makeShortToast("Ensure network is available and relogin");
        }
    }

    /**
     * Converts each "code,ISO" entry into "code,display name" using the device's default locale;
     * for example, "234,NG" becomes "234,Nigeria" under English.
     */
    String[] GetCountryCodeMap() {
        String[] rl = getResources().getStringArray(R.array.CountryCodes);
        String[] countryWithCodes = new String[rl.length];

        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            Locale loc = new Locale("", g[1]);
            g[1] = loc.getDisplayCountry();
            countryWithCodes[i] = g[0] + "," + g[1];
        }
        return countryWithCodes;
    }
    
    List<String> getCountries() {
        String[] getCtries = GetCountryCodeMap();
        List<String> countries = new ArrayList<>();
        for (int i = 0; i < getCtries.length; i++) {
            // Keeps only the name, so entry i here matches entry i of the raw array.
            countries.add(getCtries[i].split(",")[1]);
        }
        return countries;
    }

    @Override
    public void onRequestStart() {
        // Only the login request shows a progress dialog, and that dialog is cancelable so Back
        // cancels the request.
        if(net.getTag().equals(TAG_LOGIN)) {
            dialog = ProgressDialog.show(this, "", "Login in progress...please wait");
            dialog.setOnCancelListener(this);
            dialog.setCancelable(true);
            dialog.setIndeterminate(true);
        }
    }

    @Override
    public void onRequestCancelled() {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        Logger.d(error.toString());
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so checking
        // NetworkError first would swallow it. Any other error type dismisses the dialog with no
        // toast.
        if(error instanceof TimeoutError || error instanceof NoConnectionError){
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

    @Override
    public void onRequestCompleted(String response) {
        Logger.d(response);
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        if(net.getTag().equals(TAG_LOGIN)) {
            // A server-reported error shows its message and nothing is saved.
            if(ParseUser.hasError(response)){
                AppUtils.makeShortToast(ParseUser.parseMessage(response));
            } else {
                user = ParseUser.parse(response);
                AppUtils.makeShortToast(ParseUser.parseMessage(response));
                // If parsing yields no user, only the message toast shows and the screen stays
                // open.
                if (user != null) {
                    prefs.saveUser(user);
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog cancels the pending request.
        net.cancelRequest();
    }

    @Override
    public void onClick(View v) {
        // The checks are independent; only the register link finishes this activity, so Back from
        // forgot-password or help returns here.
        if(v == forgotPasswordTextView){
            Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        if(v == helpTV){
            Intent i = new Intent(LoginActivity.this, HelpActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        if(v == tvRegister) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
