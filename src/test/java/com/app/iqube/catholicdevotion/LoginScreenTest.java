package com.app.iqube.catholicdevotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;


import com.app.iqube.catholicdevotion.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void emptyPhoneNumberShowsTheFieldErrorAndSendsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertTrue(activity instanceof LoginActivity);

        ((EditText) activity.findViewById(R.id.edittext_password)).setText("secret");
        activity.findViewById(R.id.button_login).performClick();

        EditText phone = activity.findViewById(R.id.edittext_phonenumber);
        assertEquals("This field cannot be left empty", String.valueOf(phone.getError()));
        // No request started: the login progress dialog was never shown.
        assertNull(ShadowProgressDialog.getLatestDialog());
    }
}
