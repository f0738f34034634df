/*
 * Drives the account screens end to end: each test launches the launcher activity, types into
 * fields, clicks buttons, then polls the main looper until the backend's reply has been handled.
 * Accounts a test needs beforehand are registered directly on the backend through loggedInUser and
 * then logged out locally. The launch then shows the login screen while the phone number stays
 * registered. The checks cover stored preferences, field errors, toasts, whether a progress dialog
 * appeared and which activity started next.
 */
package com.app.iqube.catholicdevotion;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.iqube.catholicdevotion.activities.ForgotPasswordActivity;
import com.app.iqube.catholicdevotion.activities.HelpActivity;
import com.app.iqube.catholicdevotion.activities.LoginActivity;
import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.activities.RegisterActivity;
import com.app.iqube.catholicdevotion.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, forgot password and help, from the login screen against the stand-in. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Casts the found view to EditText, so the id must name one.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Relies on the launcher activity being the login screen, which holds while no user is logged
     * in.
     */
    private RegisterActivity openRegister() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.textview_register).performClick();
        return next(login, RegisterActivity.class);
    }

    /**
     * Only the first name and the phone vary; the other fields get fixed values that the
     * successful registration test accepts.
     */
    private void fillRegister(Activity register, String firstName, String phone) {
        type(register, R.id.edittext_firstname, firstName);
        type(register, R.id.edittext_lastname, "Okafor");
        type(register, R.id.edittext_phonenumber, phone);
        // A hyphen in the domain is valid.
        type(register, R.id.edittext_email, "ada@mail-box.example");
        type(register, R.id.edittext_password, "secret");
    }

    /**
     * The hub's devotions list is expected to hold exactly seven rows.
     */
    private static void assertDevotionsList(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listview_devotions);
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void registerStoresTheAccountLogsInAndOpensTheMainScreen() throws Exception {
        final RegisterActivity register = openRegister();
        fillRegister(register, "Ada", "08031234567");
        register.findViewById(R.id.button_register).performClick();
        // Registration counts as done once the register screen finishes; the reply is handled on
        // the main looper, which await keeps running.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return register.isFinishing();
            }
        });

        assertEquals("08031234567", new AppPreferences().getUser().getPhoneNumber());
        // Registering starts the login screen, and the login screen in turn starts the main screen
        // because the user is now stored.
        LoginActivity login = next(register, LoginActivity.class);
        assertDevotionsList(next(login, MainActivity.class));
    }

    @Test
    public void registerWithAnEmptyFirstNameMarksTheFieldAndSendsNothing() throws Exception {
        RegisterActivity register = openRegister();
        fillRegister(register, "", "08031234567");
        register.findViewById(R.id.button_register).performClick();

        EditText firstName = (EditText) register.findViewById(R.id.edittext_firstname);
        assertEquals(register.getString(R.string.error_empty), String.valueOf(firstName.getError()));
        // The field error together with no progress dialog shows that validation stopped the
        // request before anything was sent.
        assertNull(ShadowProgressDialog.getLatestDialog());
    }

    @Test
    public void registerWithATakenPhoneShowsTheBackendMessage() throws Exception {
        // The account exists on the backend but is logged out locally, so registering the same
        // phone number is rejected as taken.
        loggedInUser("08031234567");
        new AppPreferences().logout();
        RegisterActivity register = openRegister();
        fillRegister(register, "Ada", "08031234567");
        register.findViewById(R.id.button_register).performClick();

        awaitToast("This phone number is already registered");
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginWithTheRightPasswordOpensTheDevotionsList() throws Exception {
        loggedInUser("08039876543");
        new AppPreferences().logout();
        final Activity login = launch();
        type(login, R.id.edittext_phonenumber, "08039876543");
        // pw is the password that loggedInUser registers every account with.
        type(login, R.id.edittext_password, "pw");
        login.findViewById(R.id.button_login).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // Login success is read back through AppPreferences, the same store the app itself uses.
        assertTrue(new AppPreferences().isLoggedIn());
        assertDevotionsList(next(login, MainActivity.class));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheBackendMessageAndStays() throws Exception {
        loggedInUser("08039876543");
        new AppPreferences().logout();
        Activity login = launch();
        type(login, R.id.edittext_phonenumber, "08039876543");
        type(login, R.id.edittext_password, "wrong");
        login.findViewById(R.id.button_login).performClick();

        awaitToast("Invalid phone number or password");
        assertFalse(login.isFinishing());
        assertFalse(new AppPreferences().isLoggedIn());
    }

    @Test
    public void backOnTheSpinnerCancelsLoginAndForgotPassword() throws Exception {
        loggedInUser("08039876543");
        new AppPreferences().logout();
        Activity login = launch();
        type(login, R.id.edittext_phonenumber, "08039876543");
        type(login, R.id.edittext_password, "pw");
        login.findViewById(R.id.button_login).performClick();
        // Cancelling the progress dialog, as back does, must leave the screen open and the user
        // logged out, even after 1.5 s of idling, which is long enough for any reply to arrive.
        ShadowProgressDialog.getLatestDialog().cancel();
        idleFor(1500);
        assertFalse(login.isFinishing());
        assertFalse(new AppPreferences().isLoggedIn());

        login.findViewById(R.id.textview_forgot_password).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edittext_email, "08039876543@mail.example");
        forgot.findViewById(R.id.button_send_password).performClick();
        ShadowProgressDialog.getLatestDialog().cancel();
        idleFor(1500);
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void loginWithAnEmptyPhoneNumberMarksTheFieldAndSendsNothing() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.edittext_password, "secret");
        login.findViewById(R.id.button_login).performClick();

        EditText phone = login.findViewById(R.id.edittext_phonenumber);
        // The expected error is literal text here, unlike the register test, which reads
        // R.string.error_empty.
        assertEquals("This field cannot be left empty", String.valueOf(phone.getError()));
        // No progress dialog means no request was sent.
        assertNull(ShadowProgressDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordForAKnownEmailShowsTheMessageAndReturnsToLogin() throws Exception {
        loggedInUser("08030000001");
        new AppPreferences().logout();
        Activity login = launch();
        login.findViewById(R.id.textview_forgot_password).performClick();
        final ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edittext_email, "08030000001@mail.example");
        forgot.findViewById(R.id.button_send_password).performClick();

        // On success the toast names the email, and the screen finishes after starting the login
        // screen again.
        awaitToast("Instructions to reset your password were sent to 08030000001@mail.example");
        assertTrue(forgot.isFinishing());
        next(forgot, LoginActivity.class);
    }

    @Test
    public void forgotPasswordWithAnEmptyFieldShowsTheToastAndSendsNothing() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.textview_forgot_password).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        forgot.findViewById(R.id.button_send_password).performClick();

        // An empty field is reported here by a toast instead of a field error, and nothing is
        // sent.
        assertEquals("Field Cannot be empty", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowProgressDialog.getLatestDialog());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void helpLinkOpensTheFaqWhoseHeadersShowAndHideTheirAnswers() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.textview_help).performClick();
        HelpActivity help = next(login, HelpActivity.class);
        // Runs pending main-thread work so the help screen is fully set up before its views are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View answer = help.findViewById(R.id.faq_payment_content);
        // Each FAQ answer starts hidden, and each click on its header toggles it.
        assertEquals(View.GONE, answer.getVisibility());
        help.findViewById(R.id.faq_payment_header).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        help.findViewById(R.id.faq_payment_header).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals("Help", String.valueOf(help.getActionBar().getTitle()));
    }
}
