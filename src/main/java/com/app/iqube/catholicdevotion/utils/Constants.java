/*
 * Shared constants for the app, grouped by its comments into preference names, prayer names, web
 * service field names, payment and store parameters, news fields and intent extras, plus small
 * integer codes. Only some fields are final, so only those can act as switch case labels. Several
 * keys hold the same text under different names, so changing one leaves the others as they are.
 */
package com.app.iqube.catholicdevotion.utils;

public class Constants {
	/**
	 * Message kinds numbered 0 to 2. They share the int values of other groups here, for example
	 * MESSAGE_EDITORIAL equals FRAG_DEVOTIONS, so the groups must not be mixed.
	 */
	public static final int MESSAGE_EDITORIAL = 0;
	public static final int MESSAGE_REFLECTION = 1;
	public static final int MESSAGE_FAITH = 2;
	/**
	 * Fragment codes are 0, 3 and 4, and the order of the declarations does not follow their
	 * values.
	 */
	public static final int FRAG_SETTINGS = 4;
	public static final int FRAG_MESSAGES = 3;
	public static final int FRAG_DEVOTIONS = 0;

	/**
	 * Final, like the int codes above, so it can be used where a constant expression is required.
	 */
	public static final String MSG_KEY = "m";
	public static final String GOOGLE_PROJ_ID = "YOUR_GCM_PROJECT_ID";

	public static String EMAIL_REGEX_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

	// Preferences
	public static String PREFS = "word_among_us";
	/**
	 * Preference file names; BookmarkPrefs opens the file named by PREFS_BOOKMARKS.
	 */
	public static String PREFS_BOOKMARKS = "bookmarks";
	public static String PREFS_USER = "user";
	public static String PREFS_AUTH = "auth";
	public static String FIRST_TIME_LOG = "first_time";
	public static String FIRST_TIME_USAGE = "first_time_usage";

	public static String SUB_TYPE = "sub_type";

	/**
	 * Key names inside preference files. A stored value is found only under the exact same key
	 * text.
	 */
	public static String PREFS_IS_LOGGED_IN = "is_logged_in";
	public static String PREFS_FONTSIZE = "font_size";
	public static String PREFS_DEVICE_ID = "device_id";
	public static String PREFS_SAVED_NOTIFIERS = "notif_list";

	// Prayers
	public static String PRAYER_MORNING = "morning_prayer";
	/**
	 * Same text as PARSE_EVENING_PRAYER, and PRAYER_MORNING likewise equals PARSE_MORNING_PRAYER.
	 */
	public static String PRAYER_EVENING = "evening_prayer";
	public static String PRAYER_MASS = "mass";
	public static String PRAYER_MIDDAY = "midday_prayer";
	public static String PRAYER_THREE_O_CLOCK = "three_o_clock_prayer";
	public static String PRAYER_NIGHT = "night_prayer";

	// Data
	public static String EXTRA_SELECTED_INDEX = "selected_index";
	/**
	 * Not final, so any assignment to it changes the value for every reader.
	 */
	public static String EMPTY_STRING = "";

	// Web Service
	public static final String APP_SERVER_URL = "http://192.168.2.4:9000/gcmwebapp/insertuser.php";
	/**
	 * From here on, values are field names looked up in parsed data, so each must match the
	 * server's spelling exactly.
	 */
	public static String REQ_TAG = "req_tag";
	public static String PARSE_META = "meta";
	public static String pARSE_DATA = "data";
	public static String PARSE_MONTHLY_MESSAGE = "monthly_messages";
	public static String PARSE_USER = "user";
	public static String PARSE_STATUS = "status";
	public static String PARSE_MESSAGE = "message";
	public static String PARSE_DEVOTION = "devotion";

	/**
	 * Holds the same "id" text as PARSE_NEWS_ID.
	 */
	public static String PARSE_ID = "id";
	public static String PARSE_TITLE = "title";
	public static String PARSE_TAG = "tag";
	public static String PARSE_DATE = "date";
	public static String PARSE_LONG_DATE_DESCRIPTION = "long_date_description";
	public static String PARSE_FULL_DATE = "full_date";
	public static String PARSE_DAILY_DEVOTION_ID = "daily_devotion_id";
	public static String PARSE_FIRST_READING = "first_reading";
	public static String PARSE_RESPONSORIAL_PSALM = "responsorial_psalm";
	public static String PARSE_SECOND_READING = "second_reading";
	public static String PARSE_ALLELUIA = "alleluia";
	public static String PARSE_GOSPEL_READING = "gospel_reading";
	/**
	 * The value "meditation_for_day" differs from the field's name; matching uses the value.
	 */
	public static String PARSE_MEDITATION_OF_THE_DAY = "meditation_for_day";
	public static String PARSE_DAILY_READING = "daily_reading";
	public static String PARSE_ENTRANCE_ANTIPHON = "entrance_antiphon";
	public static String PARSE_OPENING_PRAYER = "opening_prayer";
	public static String PARSE_PRAYER_OVER_OFFERING = "prayer_over_offering";
	public static String PARSE_COMMUNION_ANTIPHON = "communion_antiphon";
	public static String PARSE_PRAYER_AFTER_COMMUNION = "prayer_after_communion";
	/**
	 * Same "subscribe" text as PARSE_SUBSCRIBE.
	 */
	public static String PARSE_SUBSCRIPTION_STATUS = "subscribe";
	public static String PARSE_EXPIRY_DATE = "expiry_date";
	public static String PARSE_RESPONSORY = "responsory";
	public static String PARSE_GOSPEL_CANTICLE = "gospel_canticle";
	public static String PARSE_CONCLUDING_PRAYER = "concluding_prayer";

	public static String PARSE_MONTH = "month";
	public static String PARSE_YEAR = "year";
	public static String PARSE_MONTH_REFLECTION = "month_reflection";
	public static String PARSE_EDITORIAL = "editorial";
	public static String PARSE_KNOW_YOUR_FAITH = "know_your_faith";

	/**
	 * These values equal the list keys BookmarkPrefs declares for itself, but the two sets are
	 * separate fields.
	 */
	public static String PARSE_MORNING_PRAYERS = "morning_prayers";
	public static String PARSE_MIDDAY_PRAYERS = "midday_prayers";
	public static String PARSE_ANGELUS = "angelus";
	public static String PARSE_DAILY_DEVOTION = "daily_devotion";
	public static String PARSE_EVENING_PRAYERS = "evening_prayers";
	public static String PARSE_NIGHT_PRAYERS = "night_prayers";

	public static String PARSE_EVENING_PRAYER = "evening_prayer";
	public static String PARSE_TODAYS_ROSARY = "todays_rosary";
	public static String PARSE_MORNING_PRAYER = "morning_prayer";
	public static String PARSE_HYMN = "hymn";
	public static String PARSE_PSALM = "psalm";
	public static String PARSE_SCRIPTURE_READING = "scripture_reading";
	public static String PARSE_INTERCESSIONS = "intercessions";

	// Payment Params
	public static String PARSE_PARAMS = "params";
	/**
	 * Parameter names of a payment request; they differ in spelling from the EXTRA_ keys below.
	 */
	public static String PARSE_MERC_ID = "mercId";
	public static String PARSE_CURR_CODE = "currCode";
	public static String PARSE_AMT = "amt";
	public static String PARSE_ORDER_ID = "orderId";
	public static String PARSE_PROD = "prod";

	// Payment Reply
	public static String PARSE_SUBMIT = "submit";
	/**
	 * Field names read from a payment reply.
	 */
	public static String PARSE_PAYMENT_GATEWAY_URL = "payment_gateway_url";
	public static String PARSE_PAYMENT_REFERENCE = "paymentRef";
	public static String PARSE_PAYMENT_RETURN_URL = "returnUrl";
	public static String PARSE_PAYMENT_MERCHANT_PHONE = "mercPhone";

	public static String PARSE_PHONE = "phone";
	public static String PARSE_FIRSTNAME = "firstname";
	public static String PARSE_LASTNAME = "lastname";
	public static String PARSE_EMAIL = "email";
	public static String PARSE_AUID = "auid";
	public static String PARSE_TOKEN = "token";
	public static String PARSE_SUBSCRIPTION = "subscription";
	public static String PARSE_SUBSCRIBE = "subscribe";
	/**
	 * Same "created_at" text as PARSE_NEWS_CREATED_AT.
	 */
	public static String PARSE_CREATED_DATE = "created_at";
	
	

	// MTN store variables
	public static int MTN_CHAP_ID = 21134;
	/**
	 * Keys for the store exchange. "status", "message" and "subscription" repeat the text of
	 * PARSE_STATUS, PARSE_MESSAGE and PARSE_SUBSCRIPTION.
	 */
	public static String PARSE_MTN_USERNAME = "username";
	public static String PARSE_MTN_PASSWORD = "password";
	public static String PARSE_MTN_AMOUNT = "amount";
	public static String PARSE_MTN_CURRENCY = "currency";
	public static String PARSE_MTN_CARRIER_ID = "carrier_id";
	public static String PARSE_MTN_MDN = "mdn";
	public static String PARSE_MTN_NEXVA_APP_ID = "nexva_app_id";
	public static String PARSE_MTN_SSID = "ssid";
	public static String PARSE_MTN_TRANSACTION_ID = "transaction_id";
	public static String PARSE_MTN_STATUS = "status";
	public static String PARSE_MTN_RESPONSE = "response";
	public static String PARSE_MTN_VERIFICATION_CODE = "verification_code";
	public static String PARSE_MTN_MODE = "mode";
	public static String PARSE_MTN_SUBSCRIPTION = "subscription";
	public static String PARSE_MTN_SUBSCRIPTION_INTERVAL = "subscription_interval";
	public static String PARSE_MTN_MESSAGE = "message";

	/**
	 * Message texts whose field names end in a number; each holds only the readable text shown.
	 */
	public static String PARSE_CODE_1 = "Authenticated";
	public static String PARSE_CODE_104 = "Invalid Password";
	public static String PARSE_CODE_106 = "ssid is not provided";
	public static String PARSE_CODE_107 = "product id is not provided";
	public static String PARSE_CODE_108 = "call_back url is not provided";
	public static String PARSE_CODE_109 = "price is not provided";
	public static String PARSE_CODE_110 = "ssid is not valid";
	public static String PARSE_CODE_111 = "product id is not valid";
	public static String PARSE_CODE_112 = "Subscription interval is not valid";

	/**
	 * Plain file name with no directory part.
	 */
	public static String MTN_STORE_FILE_NAME = "expiry_date.txt";

	// News
	public static String PARSE_NEWS_ID = "id";
	/**
	 * News field names; the id and creation keys share text with the general ones above.
	 */
	public static String PARSE_NEWS_TITLE = "news_title";
	public static String PARSE_NEWS_CONTENT = "news_content";
	public static String PARSE_NEWS_UPDATED_DATE = "updated_at";
	public static String PARSE_NEWS_CREATED_AT = "created_at";

	/**
	 * Instance fields, not static, so they are read through a Constants object. Values 0 to 4
	 * follow the order morning, midday, three o'clock, evening, night.
	 */
	public int TYPE_PRAYER_MORNING = 0;
	public int TYPE_PRAYER_MIDDAY = 1;
	public int TYPE_PRAYER_3_O_CLOCK = 2;
	public int TYPE_PRAYER_EVENING = 3;
	public int TYPE_PRAYER_NIGHT = 4;

	// Extras
	public static final String EXTRA_AMT = "extra_amt";
	/**
	 * Final strings, so the code that puts an extra and the code that reads it must both use the
	 * same constant.
	 */
	public static final String EXTRA_EMAIL = "extra_email";
	public static final String EXTRA_ACTION = "extra_action";
	public static final String EXTRA_CURR_CODE = "extra_curr_code";
	public static final String EXTRA_MER_ID = "extra_mercid";
	public static final String EXTRA_ORDER_ID = "extra_order_id";
	public static final String EXTRA_PROD = "extra_prod";
	public static final String EXTRA_ORDER = "extra_order";
	public static final String EXTRA_DATA = "extra_data";
	
	/**
	 * Key for passing a message kind, one of the MESSAGE_ values.
	 */
	public static final String EXTRA_WHICH_MESSAGE = "which_message";
	/**
	 * Final int, so it can serve as a case label where dialogs are chosen by id.
	 */
	public static final int DIALOG_DATE = 1;
}
