/*
 * Sends a password-reset request for an entered email and returns to the login screen when the
 * server accepts it. A button click runs isValid and then doForgotPassword, which POSTs through
 * NetworkUtils when a network is present. The callbacks show and dismiss a cancelable progress
 * dialog, and onRequestCompleted shows the server's message in either outcome. Only on success
 * does it open LoginActivity with CLEAR_TOP and finish.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.network.NetworkDetector;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseForgotPasswordResponse;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.HashMap;

public class ForgotPasswordActivity extends ActionBarActivity implements
    DialogInterface.OnCancelListener, NetworkUtils.RequestCallback, View.OnClickListener {

    /**
     * Compared with net's tag in onRequestStart and onRequestCompleted so only this request drives
     * the dialog and the result handling.
     */
    String TAG_FORGOT_PASSWORD = "tag_forgot_password";
    NetworkUtils net;
    AppPreferences prefs;
    NetworkDetector ntwDetector;

    User user;

    ProgressDialog dialog;

    EditText emailET;
    Button sendPwordBtn;
    TextView loginTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ntwDetector = new NetworkDetector(this);
        // A non-null placeholder for the dismiss checks until onRequestStart replaces it with a
        // shown dialog.
        dialog = new ProgressDialog(this);

        emailET = (EditText) findViewById(R.id.edittext_email);
        sendPwordBtn = (Button) findViewById(R.id.button_send_password);
        // The send button has its own listener, so the activity's onClick only handles the login
        // link.
        sendPwordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(isValid()){
                    doForgotPassword();
                }
            }
        });

        loginTV = (TextView) findViewById(R.id.textview_forgot_password_login);
        loginTV.setOnClickListener(this);
    }

    private void doForgotPassword() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The trimmed email is sent both as a POST parameter and inside the URL built by the
        // endpoint helper.
        params.put(Endpoints.PARAM_EMAIL, emailET.getText().toString().trim());

        if(ntwDetector.isNetworkPresent()) {
            String url = Endpoints.getForgotPasswordEndpoint(emailET.getText().toString().trim());
            net = new NetworkUtils(TAG_FORGOT_PASSWORD).setCallback(this);
            net.makeRequest(url, Method.POST, params);
        } else {
            AppUtils.makeShortToast("Ensure network is available and retry");
        }
    }

    @Override
    public void onRequestStart() {
        // Cancelable, so cancelling it reaches onCancel, which cancels the request.
        if(net.getTag().equals(TAG_FORGOT_PASSWORD)) {
            dialog = ProgressDialog.show(this, "", "Sending...please wait");
            dialog.setOnCancelListener(this);
            dialog.setCancelable(true);
            dialog.setIndeterminate(true);
        }
    }

    @Override
    public void onRequestCancelled() {
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onRequestError(VolleyError error) {
        Logger.d(error.toString());
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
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
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        // The parsed message is toasted whether or not the server reports an error; only the
        // success branch leaves the screen.
        if(net.getTag().equals(TAG_FORGOT_PASSWORD)) {
            if (ParseForgotPasswordResponse.hasError(response)) {
                AppUtils.makeShortToast(ParseForgotPasswordResponse.parseMessage(response));
            } else {
                AppUtils.makeShortToast(ParseForgotPasswordResponse.parseMessage(response));
                Intent intent = new Intent(this, LoginActivity.class);
                // If LoginActivity is already in the task, the activities above it, this one
                // included, are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        net.cancelRequest();
    }

    /**
     * Accepts any email that is not empty after trimming, so whitespace alone is rejected;
     * setError(null) clears an error left on the field.
     */
    private boolean isValid() {
        String email = emailET.getText().toString().trim();
        boolean valid = false;

        if (TextUtils.isEmpty(email)) {
            AppUtils.makeShortToast("Field Cannot be empty");
            valid = false;
        } else {
            emailET.setError(null);
            valid = true;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
        // Reduces to v being the login link; this plain intent has no flags and leaves this screen
        // on the back stack.
        if (!v.equals(sendPwordBtn) && v.equals(loginTV)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
