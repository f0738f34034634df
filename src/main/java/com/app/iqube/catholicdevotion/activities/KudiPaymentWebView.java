/*
 * Builds a hidden HTML form from the stored order and user, loads it into a WebView, and lets the
 * user submit it with a GET to the order's payment gateway URL. The WebView client watches
 * navigation: the success status URL triggers a subscription-status request, and the failure
 * status URL closes the screen. A parsed status and expiry date are written back to the stored
 * user, after which the user is logged out and sent to LoginActivity. A request error or
 * cancellation also sends the user to LoginActivity. The order travels as a string under
 * "extra_order" in both the launching intent and saved state, so both must use that key.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.network.NetworkUtils;
import com.app.iqube.catholicdevotion.parsers.ParseExpiryDate;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.Endpoints;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

public class KudiPaymentWebView extends ActionBarActivity {
    WebView webview;
    ProgressBar loading;
    Order order;
    AppPreferences prefs;
    User user;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        CatholicApp application = (CatholicApp) getApplication();
        application.getTracker(CatholicApp.TrackerName.APP_TRACKER);

        // Saved state wins over the launching intent, so a recreated activity keeps the order
        // written by onSaveInstanceState rather than re-reading the intent.
        if(savedInstanceState != null){
            order = AppUtils.orderFromString(savedInstanceState.getString("extra_order"));
        } else {
            order = AppUtils.orderFromString(getIntent().getStringExtra("extra_order"));
        }

        prefs = new AppPreferences();
        user = prefs.getUser();
        dialog = new ProgressDialog(this);
        String action,returnUrl,merchantPhone,userPhone,paymentRef,amount,userEmail,docType,html,body,closeHtml;

        // Without both a stored user and a decoded order, nothing is loaded and webview and
        // loading stay unassigned; the empty layout is all that shows.
        if(user != null && order != null) {
            action = order.getPaymentGatewayUrl();
            returnUrl = order.getPaymentReturnUrl();
            merchantPhone = order.getMerchantPhone();
            userPhone = user.getPhoneNumber();
            paymentRef = order.getPaymentReference();
            amount = order.getAmt();
            userEmail = order.getEmail();


            // A missing or empty return URL falls back to a fixed failure page, so the form always
            // carries a returnUrl field.
            if (returnUrl == null || TextUtils.isEmpty(returnUrl)) {
                returnUrl = "http://pay.example/pages/failure.html";
            }
            docType = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
            html = "<html><head><title></title></head>";
            // Every value passes through attr, so quotes and angle brackets in order data stay
            // inside their attributes; for example, a reference a"b is written as a&quot;b. No
            // script submits the form, so payment starts only when the user taps Confirm Payment.
            body = "<body><form method=\"GET\" id=\"upay_form\" name=\"upay_form\" action=\"" + attr(action) + "\" target=\"_top\"><input type=\"hidden\" name=\"returnUrl\" value=\"" + attr(returnUrl) + "\"><input type=\"hidden\" name=\"paymentReference\" value=\"" + attr(paymentRef) + "\"><input type=\"hidden\" name=\"merchantPhoneNumber\" value=\"" + attr(merchantPhone) + "\"><input type=\"hidden\" name=\"amount\" value=\"" + attr(amount) + "\"><input type=\"hidden\" name=\"userPhone\" value=\"" + attr(userPhone) + "\"><input type=\"hidden\" name=\"userEmail\" value=\"" + attr(userEmail) + "\"><input type=\"submit\" name=\"submit\" value=\"Confirm Payment\"> </form>";
            closeHtml = "</body></html>";

            webview = (WebView) findViewById(R.id.webview);
            loading = (ProgressBar) findViewById(R.id.loading);

            setupWebview(docType, html, body, closeHtml);
        }
    }

    /**
     * String.valueOf turns a null field into the text "null" before encoding, so a missing value
     * is sent as that word rather than throwing.
     */
    private static String attr(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key onCreate reads first, so the order survives recreation.
        outState.putString("extra_order",AppUtils.orderToString(order));
        super.onSaveInstanceState(outState);
    }

    private void setupWebview(String docType,String html,String body,String closeHtml){
        String mime = "text/html";
        String encoding = "utf-8";

        webview.getSettings().setJavaScriptEnabled(true);
        webview.canGoForward();
        webview.canGoBack();
        // The page is the four fragments joined in order: doctype, head, body with the form, then
        // closing tags.
        webview.loadDataWithBaseURL(null, docType + html + body + closeHtml, mime, encoding, null);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress from the WebView, 0 to 100, is passed straight to the bar.
                loading.setProgress(progress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            // The gateway redirects to these status URLs once the payment is done
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is exact, so a status URL with any extra parameter falls to the else
                // branch and loads normally. Returning true keeps either status page from loading,
                // while false lets all other gateway pages load in place.
                if(url.equals("http://pay.example/?status=success")){
                    doUpdateExpiryDate();
                } else if(url.equals("http://pay.example/?status=failure")) {
                    finish();
                } else {
                    return false;
                }
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only delegates to the default handling; no message is shown to the user.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

    }

    /**
     * Asks the server for the current subscription status using the stored user's token; the
     * callbacks below drive the progress dialog and the outcome.
     */
    private void doUpdateExpiryDate(){
        NetworkUtils net = new NetworkUtils("TAG_UPDATE_EXPIRY")
                .setCallback(new NetworkUtils.RequestCallback() {
                    @Override
                    public void onRequestStart() {
                        // Replaces the dialog made in onCreate with a shown one that Back can
                        // cancel but an outside touch cannot.
                        dialog = ProgressDialog.show(KudiPaymentWebView.this,"","Updating status..please wait");
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setIndeterminate(true);
                    }

                    @Override
                    public void onRequestError(VolleyError error) {
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // An error, like a cancellation, routes to LoginActivity with CLEAR_TOP
                        // and closes this screen.
                        Toast.makeText(KudiPaymentWebView.this, "Please login with your details", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(KudiPaymentWebView.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onRequestCompleted(String response) {
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        User user = prefs.getUser();
                        // The parsed list is read as the status at index 0 and the expiry date at
                        // index 1. The status must be an integer string, so "1" stores status 1,
                        // while a non-numeric value makes parseInt throw.
                        ArrayList<String> data = ParseExpiryDate.parse(response);
                        if (!AppUtils.isEmpty(data)) {
                            String subscriptionStatus = data.get(0);
                            String expiryDate = data.get(1);
                            user.setExpiryDate(expiryDate);
                            user.setSubscriptionStatus(Integer.parseInt(subscriptionStatus));
                            prefs.saveUser(user);
                            // This local builder named dialog shadows the field, which still holds
                            // the progress dialog.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(KudiPaymentWebView.this);
                            dialog.setMessage("To activate your subscription, you need to re-login into your account.");
                            dialog.setTitle("Activate Subscription");
                            dialog.setIcon(R.drawable.logout_icon_small);
                            dialog.setCancelable(false);
                            dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The user must log in again to pick up the new subscription,
                                    // so logout runs before LoginActivity opens and this screen
                                    // finishes.
                                    AppPreferences pref = new AppPreferences();
                                    pref.logout();
                                    Intent i = new Intent(KudiPaymentWebView.this, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            // When the parsed list is empty, nothing is shown and the user stays
                            // on the web view.
                            dialog.create().show();
                        }
                    }

                    @Override
                    public void onRequestCancelled() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(KudiPaymentWebView.this, "Please login with your details", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(KudiPaymentWebView.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });

        net.makeRequest(Endpoints.getSubscriptionStatusEndpoint(user.getToken()), Request.Method.GET);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired with the activity's visible lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
