/*
 * Builds the request URLs the app calls by joining a shared base address with a resource path and,
 * for most builders, a query string, and holds the parameter key names sent with those requests.
 * The builders read URL_BASE each time they are called, so reassigning it redirects every builder
 * except the two payment-host getters. Those getters return their host constants unchanged. Dates,
 * tokens, ids and emails are concatenated into the string exactly as passed.
 */
package com.app.iqube.catholicdevotion.utils;

public class Endpoints {
    public static String URL_BASE = "https://backend.example/catholicapp/api/public/";

    // MTN
    public static String URL_MTN_API_AUTH_BASE = "https://api.nexva.com/nexpayer/auth/";
    public static String URL_MTN_API_PAYMENT_REQ = "https://api.nexva.com/nexpayer/payment";
    public static String URL_MTN_API_CHECK_SUBSCRIPTION = "https://api.nexva.com/nexpayer/check-subscription";

    public static String URL_DAILY_READINGS= "daily_readings";
    public static String URL_MORNING_PRAYER = "morning_prayers";
    public static String URL_MIDDAY_PRAYER = "midday_prayers";
    public static String URL_EVENING_PRAYER = "evening_prayers";
    public static String URL_NIGHT_PRAYER = "night_prayers";
    public static String URL_MONTHLY_MESSAGES = "monthly_messages";
    public static String URL_LOGIN = "login";
    public static String URL_REGISTER = "register";
    public static String URL_FORGOT_PASSWORD = "forgotpassword";
    /**
     * Ends with "?", so getOrder appends its first key directly without adding a separator of its
     * own.
     */
    public static String URL_ORDER = "p1/order/new?";
    public static String URL_SUBSCRIPTION_STATUS = "subscription/status";
    public static String URL_SUBSCRIPTION_UPDATE_MTN = "order/new_mtn";

    /**
     * Of the keys from here to PARAM_MERCHANT_URL, only PARAM_TOKEN and PARAM_EMAIL are used by
     * builders in this class; the other builders write their key names as literals.
     */
    public static String PARAM_TOKEN = "token";
    public static String PARAM_PHONE = "phone";
    public static String PARAM_PASSWORD = "password";
    public static String PARAM_FIRSTNAME = "firstname";
    public static String PARAM_AUID = "auid";
    public static String PARAM_LASTNAME = "lastname";
    public static String PARAM_FULLNAME = "fullname";
    public static String PARAM_COUNTRY_CODE = "country_code";
    public static String PARAM_EMAIL = "email";
    public static String PARAM_ORDER_ID = "order_id";
    public static String PARAM_MERCH_ID = "mercId";
    public static String PARAM_CURR_CODE = "currCode";
    public static String PARAM_ORDERID = "orderId";
    public static String PARAM_PROD = "prod";
    public static String PARAM_SUBMIT = "submit";
    public static String PARAM_MERCHANT_URL = "merchant_url";

    // MTN
    public static String PARAM_MTN_USERNAME = "username";
    /**
     * Holds the same key string as PARAM_PASSWORD, so either constant produces the same parameter
     * name.
     */
    public static String PARAM_MTN_PASSWORD = "password";
    public static String PARAM_MTN_AMOUNT = "amount";
    public static String PARAM_MTN_CURRENCY = "currency";
    public static String PARAM_MTN_CARRIER_ID = "carrier_id";
    public static String PARAM_MTN_MDN = "mdn";
    public static String PARAM_MTN_NEXVA_APP_ID = "nexva_app_id";
    public static String PARAM_MTN_SSID = "ssid";
    public static String PARAM_MTN_VERIFICATION_CODE = "verification_code";
    public static String PARAM_MTN_MODE = "mode";
    public static String PARAM_MTN_SUBSCRIPTION = "subscription";
    public static String PARAM_MTN_SUBSCRIPTION_INTERVAL = "subscription_interval";
    public static String PARAM_MTN_MESSAGE = "message";

    // OTHERS
    public static String PARAM_SUB_TYPE = "subType";

    // NEWS ARTICLE ENDPOINTS
    public static String PARAM_ARTICLE_ALL = "newsarticles/all";
    /**
     * Despite the PARAM_ prefix, this and PARAM_ARTICLE_ALL are path segments that the news
     * builders append to URL_BASE.
     */
    public static String PARAM_ARTICLE = "newsarticles";

    public static String getSubscriptionStatusEndpoint(String token) {
        // With token "abc" this gives URL_BASE + "subscription/status?token=abc".
        String endPoint = URL_BASE + URL_SUBSCRIPTION_STATUS + "?token=" + token;
        return endPoint;
    }

    public static String getOrder(final String id, final String token, final String subscriptionType, final  String currencyCode) {
        // With id "7", token "t", subscriptionType "monthly" and currencyCode "USD" the result is
        // URL_BASE + "p1/order/new?id=7&token=t&subType=monthly&currCode=USD"; the literal keys
        // match PARAM_SUB_TYPE and PARAM_CURR_CODE, while "id" matches no constant here.
        String endpoint = URL_BASE + URL_ORDER + "id=" + id + "&token=" + token + "&subType=" + subscriptionType + "&currCode=" + currencyCode;
        return endpoint;
    }

    public static String getMassEndpoint(String dateFormated, String token) {
        // The five dated builders share this shape: resource, "/", the date string, then "?token="
        // and the token, e.g. date "d" and token "t" give URL_BASE + "daily_readings/d?token=t";
        // the date is inserted unchanged, so callers must format it for the server.
        String endPoint = URL_BASE + URL_DAILY_READINGS + "/" + dateFormated + "?" + PARAM_TOKEN + "=" + token;
        return endPoint;
    }

    public static String getMorningPrayerEndpoint(String dateFormatted, String token) {
        String endpoint = URL_BASE + URL_MORNING_PRAYER + "/" + dateFormatted + "?" + PARAM_TOKEN + "=" + token;
        return endpoint;
    }

    public static String getMiddayPrayerEndpoint(String dateFormatted, String token) {
        String endpoint = URL_BASE + URL_MIDDAY_PRAYER + "/" + dateFormatted + "?" + PARAM_TOKEN + "=" + token;
        return endpoint;
    }

    public static String getEveningPrayerEndpoint(String dateFormatted, String token) {
        String endpoint = URL_BASE + URL_EVENING_PRAYER + "/" + dateFormatted + "?" + PARAM_TOKEN + "=" + token;
        return endpoint;
    }

    public static String getNightPrayerEndpoint(String dateFormatted, String token) {
        String endpoint = URL_BASE + URL_NIGHT_PRAYER + "/" + dateFormatted + "?" + PARAM_TOKEN + "=" + token;
        return endpoint;
    }

    public static String getMontlyMessageEndpoint(String monthFormatted, String token) {
        // Same shape as the dated builders, but the path segment is a month string.
        String endpoint = URL_BASE + URL_MONTHLY_MESSAGES + "/" + monthFormatted + "?" + PARAM_TOKEN + "=" + token;
        return endpoint;
    }

    public static String getLoginEndpoint() {
        // Login and register add no query string, only the resource path.
        String endpoint = URL_BASE + URL_LOGIN;
        return endpoint;
    }

    public static String getRegisterEndpoint() {
        String endpoint = URL_BASE + URL_REGISTER;
        return endpoint;
    }

    public static String getForgotPasswordEndpoint(String email) {
        // The email becomes the only query value, e.g. "a@b" gives URL_BASE +
        // "forgotpassword?email=a@b".
        String endpoint = URL_BASE + URL_FORGOT_PASSWORD + "?" +  PARAM_EMAIL + "=" + email;
        return endpoint;
    }

    public static String getUrlMtnApiAuthEndPoint() {
        // Returned without URL_BASE because the payment calls go to a separate host.
        return URL_MTN_API_AUTH_BASE;
    }

    public static String getUrlMtnApiPaymentReq() {
        return URL_MTN_API_PAYMENT_REQ;
    }

    public static String getMtnUpdatePaymentEndPoint(final String subType, final String token) {
        // Unlike the two getters above, this points back at the main backend, e.g. subType "s" and
        // token "t" give URL_BASE + "order/new_mtn?subType=s&token=t".
        String endpoint = URL_BASE + URL_SUBSCRIPTION_UPDATE_MTN + "?subType=" + subType + "&" + "token=" + token;
        return endpoint;
    }

    // NEWS ARTICLE ENDPOINTS
    public static String getAllNewsArticles() {
        String endpoint = URL_BASE + PARAM_ARTICLE_ALL;
        return endpoint;
    }

    public static String getNewsArticles(final String startId, final String stopId, final String number) {
        // Arguments become path segments in call order, e.g. startId "10", stopId "20", number "5"
        // give URL_BASE + "newsarticles/10/20/5".
        String endpoint = URL_BASE + PARAM_ARTICLE + "/" + startId + "/" + stopId +
                "/" + number;
        return endpoint;
    }
}
