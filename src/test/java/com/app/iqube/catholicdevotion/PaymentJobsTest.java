/*
 * Drives the two payment paths end to end. Card payment goes through the payment web view: the
 * test submits that page's form itself and passes the gateway's redirect back to the screen's
 * WebViewClient. Carrier billing goes through a verification-code dialog. Each test opens the
 * payment prompt from the gate, a drawer row or the menu, answers it with answer(), and then waits
 * for the next activity or alert. A payment succeeds only if the test first records one for the
 * user's phone, so the same flows check both failure and renewal.
 */
package com.app.iqube.catholicdevotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.iqube.catholicdevotion.activities.BaseConfirmationActivity;
import com.app.iqube.catholicdevotion.activities.KudiPaymentWebView;
import com.app.iqube.catholicdevotion.activities.LoginActivity;
import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.activities.MorningPrayerActivity;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card payment through the gateway page and carrier billing, both unpaid unless a test pays. */
public class PaymentJobsTest extends AppTestCase {
    static final String PHONE = "08036660000";

    /** Ticks the given views of a shown dialog fragment and presses its positive button. */
    private static void answer(FragmentActivity activity, String tag, int... views) {
        // Idling first commits the dialog fragment so getDialog() is not null. The views are
        // clicked before the positive button so the choices are set when the dialog submits.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        for (int id : views) {
            dialog.findViewById(id).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends FragmentActivity> T awaitNext(final FragmentActivity from, Class<T> type) throws Exception {
        // The next activity can start only after a network reply, so this polls for a started
        // activity before handing over to next().
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from, type);
    }

    /** Waits until a dialog other than a progress dialog is the latest one shown. */
    private static void awaitAlert() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // ProgressDialog extends AlertDialog, so both checks are needed to skip spinners.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            }
        });
    }

    private static String unescape(String html) {
        // &amp; is replaced last, so an escaped sequence such as &amp;lt; ends as &lt; and is not
        // decoded twice.
        return html.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }

    /** Plays the browser: submits the loaded form to the gateway and hands the redirect to the
     *  screen's WebViewClient. */
    private static String submitPaymentForm(KudiPaymentWebView screen) throws Exception {
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // Reads the HTML the screen passed to loadDataWithBaseURL; the page is built locally, not
        // fetched.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        assertTrue(action.find());
        // The unescaped form action becomes the base URL. Each hidden input is appended as
        // name=value, URL-encoded, joined by '?' first and '&' after, so an amount input of 1000
        // becomes ?amount=1000.
        StringBuilder url = new StringBuilder(unescape(action.group(1)));
        Matcher input = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        char separator = '?';
        while (input.find()) {
            url.append(separator).append(input.group(1)).append('=')
                    .append(URLEncoder.encode(unescape(input.group(2)), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Redirects are not followed, so the Location header can be read and given to
        // shouldOverrideUrlLoading. That method must claim the URL, as it would when a browser
        // returns from the gateway.
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
        return html;
    }

    @Test
    public void cardPaymentFromTheGateIsUnpaidAndTheFailureStatusClosesThePage() throws Exception {
        // The email holds an apostrophe and an ampersand, checked below as HTML entities in the
        // form. The early created date puts the user past the trial, so opening a dated screen
        // shows the payment prompt.
        User user = loggedInUser(PHONE, "o'neil&co@mail.example");
        user.setCreatedDate("2026-01-01 10:00:00");
        new AppPreferences().saveUser(user);
        MainActivity main = openHub();
        tapRow(main, R.id.listview_devotions, 0);
        MorningPrayerActivity screen = next(main, MorningPrayerActivity.class);

        // Monthly plus naira must produce an amount of 1000 in the form.
        answer(screen, "tag_pay", R.id.radio_button_monthly, R.id.radio_button_naira);
        KudiPaymentWebView page = awaitNext(screen, KudiPaymentWebView.class);
        String form = submitPaymentForm(page);

        assertTrue(form.contains("name=\"amount\" value=\"1000\""));
        assertTrue(form.contains("name=\"userEmail\" value=\"o&#39;neil&amp;co@mail.example\""));
        // With no payment recorded, the returned status closes the page and leaves the expiry date
        // unset.
        assertTrue(page.isFinishing());
        assertNull(new AppPreferences().getUser().getExpiryDate());
    }

    @Test
    public void cardPaymentFromTheHubPaidByTheTestRenewsAndAsksToLogInAgain() throws Exception {
        MainActivity main = openHub();
        tapRow(main, R.id.left_drawer, 6);
        answer(main, "tag_pay", R.id.radio_button_yearly, R.id.radio_button_dollars);
        final KudiPaymentWebView page = awaitNext(main, KudiPaymentWebView.class);

        // Recording the payment before the form is submitted is what makes the gateway report
        // success.
        backend.recordPayment(new AppPreferences().getUser().getPhoneNumber());
        // Yearly plus dollars must produce an amount of 50.
        assertTrue(submitPaymentForm(page).contains("name=\"amount\" value=\"50\""));
        awaitAlert();
        // No spinner shown during the renewal may still be showing once the confirmation alert is
        // up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog is left showing", shown instanceof ProgressDialog && shown.isShowing());
        }
        User user = new AppPreferences().getUser();
        // The renewed expiry must lie at least 300 days ahead, as a yearly plan gives.
        assertTrue(AppUtils.isUserActive(user, System.currentTimeMillis() + 300L * 24 * 3600 * 1000));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The confirmation's neutral button logs the user out and starts LoginActivity from the
        // payment page.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new AppPreferences().isLoggedIn());
        next(page, LoginActivity.class);
    }

    @Test
    public void cardPromptWithoutAChoiceClosesWithNoRequest() throws Exception {
        MainActivity main = openHub();
        // The menu item opens the same tag_pay prompt. Ticking a period but no currency must close
        // it without a spinner or a new activity.
        shadowOf(main).clickMenuItem(R.id.menu_make_payment);
        answer(main, "tag_pay", R.id.radio_button_monthly);

        assertFalse(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_pay"))
                .getDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Pay by mobile from the hub up to the verification code screen. */
    private BaseConfirmationActivity carrierAuth() throws Exception {
        // Drawer row 7 pays by mobile. Choosing monthly alone stores subscription type M before
        // the confirmation screen opens.
        MainActivity main = openHub();
        tapRow(main, R.id.left_drawer, 7);
        answer(main, "tag_pay", R.id.radio_button_monthly);
        BaseConfirmationActivity confirm = awaitNext(main, BaseConfirmationActivity.class);
        assertEquals("M", new AppPreferences().getSubType());
        shadowOf(Looper.getMainLooper()).idle();
        // The code is looked up by the ssid saved in the auth details, so the authorisation step
        // must have stored them.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) confirm.getSupportFragmentManager()
                .findFragmentByTag("tag_final_pay")).getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_mtn_pay_verification_edittext))
                .setText(backend.verificationCode(new AppPreferences().getAuthDetails().getSsid()));
        return confirm;
    }

    @Test
    public void carrierBillingUnpaidShowsTheCarrierMessageAndOpensTheMainScreen() throws Exception {
        BaseConfirmationActivity confirm = carrierAuth();
        // Submitting the code with no recorded payment gives the carrier's failure toast and a
        // return to the main screen, with no expiry stored.
        answer(confirm, "tag_final_pay");

        awaitToast("Payment was not completed: insufficient airtime balance");
        next(confirm, MainActivity.class);
        assertNull(new AppPreferences().getUser().getExpiryDate());
    }

    @Test
    public void carrierBillingPaidByTheTestIsRecordedAndLogsOut() throws Exception {
        BaseConfirmationActivity confirm = carrierAuth();
        // With the payment recorded first, submitting brings up the confirmation alert, whose
        // neutral button logs out and opens LoginActivity.
        backend.recordPayment(new AppPreferences().getUser().getPhoneNumber());
        answer(confirm, "tag_final_pay");

        awaitAlert();
        AlertDialog confirmed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subscription confirmed", String.valueOf(shadowOf(confirmed).getTitle()));
        confirmed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new AppPreferences().isLoggedIn());
        next(confirm, LoginActivity.class);
    }

    @Test
    public void carrierPaymentConfirmedAfterBackOnTheSpinnerIsStillRecorded() throws Exception {
        BaseConfirmationActivity confirm = carrierAuth();
        backend.recordPayment(new AppPreferences().getUser().getPhoneNumber());
        answer(confirm, "tag_final_pay");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        // Cancelling the spinner right after submitting, as Back would, must not drop the reply:
        // the confirmation alert still appears.
        spinner.cancel();

        awaitAlert();
        assertEquals("Subscription confirmed", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
    }
}
