/*
 * Opens the confirmation step of carrier billing: onCreate turns the Auth that arrives as a string
 * extra back into an object and hands it, with a new progress dialog, to the inherited
 * prepareOrder, which carries the rest of the flow.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.app.iqube.catholicdevotion.entities.Auth;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Constants;

/**
 * Second step of carrier billing: asks for the verification code sent to the phone and confirms
 * the payment for the Auth that the first step handed over.
 */
public class BaseConfirmationActivity extends BaseMtnFinalPayActivity {
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        Auth auth = AppUtils.authFromString(getIntent().getStringExtra(Constants.PREFS_AUTH));
        prepareOrder(this, progressDialog, auth);
    }
}
