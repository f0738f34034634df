/*
 * Robolectric-run checks of the app's parsers, bookmark store, URL builders and carrier amount
 * maps, each fed hand-written JSON or plain values directly with no server in between. Each parser
 * test pairs a complete reply with replies that lack one required field, so it pins which fields
 * turn the whole result into null and which are only left unset. The bookmark test checks that
 * duplicates are ignored and that equality holds within each kind. The amount test requires three
 * separate classes to agree on the same period-to-amount table in both directions.
 */
package com.app.iqube.catholicdevotion;

import com.app.iqube.catholicdevotion.activities.BaseMtnFinalPayActivity;
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.NightPrayer;
import com.app.iqube.catholicdevotion.entities.Order;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderMtnDialog;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderMtnPayDialog;
import com.app.iqube.catholicdevotion.parsers.ParseArticle;
import com.app.iqube.catholicdevotion.parsers.ParseDailyReading;
import com.app.iqube.catholicdevotion.parsers.ParseEveningPrayer;
import com.app.iqube.catholicdevotion.parsers.ParseExpiryDate;
import com.app.iqube.catholicdevotion.parsers.ParseMiddayPrayer;
import com.app.iqube.catholicdevotion.parsers.ParseMonthlyMessge;
import com.app.iqube.catholicdevotion.parsers.ParseMorningPrayer;
import com.app.iqube.catholicdevotion.parsers.ParseMtnAuth;
import com.app.iqube.catholicdevotion.parsers.ParseMtnPayment;
import com.app.iqube.catholicdevotion.parsers.ParseNightPrayer;
import com.app.iqube.catholicdevotion.parsers.ParseOrder;
import com.app.iqube.catholicdevotion.parsers.ParseUser;
import com.app.iqube.catholicdevotion.utils.BookmarkPrefs;
import com.app.iqube.catholicdevotion.utils.Endpoints;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: parsers' required and optional fields, bookmarks, endpoints. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void parseUserNeedsIdAndTokenAndLeavesNullOptionalsUnset() {
        // A JSON null expiry_date must come back as a Java null, while the required id and token
        // and the plain strings are carried over as sent.
        User user = ParseUser.parse("{\"meta\":{\"status\":0,\"message\":\"ok\"},\"data\":{\"user\":"
                + "{\"id\":7,\"token\":\"t\",\"phone\":\"080\",\"created_at\":\"2026-12-01 10:00:00\","
                + "\"expiry_date\":null}}}");
        assertEquals(7, user.getId());
        assertEquals("t", user.getToken());
        assertEquals("080", user.getPhoneNumber());
        assertEquals("2026-12-01 10:00:00", user.getCreatedDate());
        assertNull(user.getExpiryDate());

        // A reply missing the token or the id makes the whole parse give null, and text that is
        // not JSON also gives null instead of throwing.
        assertNull(ParseUser.parse("{\"data\":{\"user\":{\"id\":7,\"phone\":\"080\"}}}"));
        assertNull(ParseUser.parse("{\"data\":{\"user\":{\"token\":\"t\"}}}"));
        assertNull(ParseUser.parse("not json"));
    }

    @Test
    public void parseUserHasErrorUnlessTheStatusIsZero() {
        // Only an explicit status of 0 counts as success: status 1 is an error, and so is a meta
        // block with no status at all.
        assertTrue(ParseUser.hasError("{\"meta\":{\"status\":1,\"message\":\"Invalid\"}}"));
        assertEquals("Invalid", ParseUser.parseMessage("{\"meta\":{\"status\":1,\"message\":\"Invalid\"}}"));
        assertTrue(ParseUser.hasError("{\"meta\":{}}"));
        assertFalse(ParseUser.hasError("{\"meta\":{\"status\":0,\"message\":\"ok\"}}"));
    }

    @Test
    public void contentParsersNeedTheirRequiredFieldsAndLeaveOptionalOnesUnset() {
        // The prayer's date is read from the sibling daily_devotion block (its full_date), not
        // from the prayer object itself.
        String devotion = "\"daily_devotion\":{\"title\":\"T\",\"full_date\":\"D\"}";
        MorningPrayer morning = ParseMorningPrayer.parse("{\"data\":{\"morning_prayers\":{\"id\":3,\"hymn\":\"H\"}," + devotion + "}}");
        assertEquals("H", morning.getHymn());
        assertEquals("D", morning.getDate());
        assertNull(morning.getPsalm());
        // Without an id every prayer parser gives null, even when hymn or title is present, and an
        // empty prayer object fails the same way.
        assertNull(ParseMorningPrayer.parse("{\"data\":{\"morning_prayers\":{\"hymn\":\"H\"}}}"));
        assertNull(ParseMiddayPrayer.parse("{\"data\":{\"midday_prayers\":{\"hymn\":\"H\"}}}"));
        assertNull(ParseEveningPrayer.parse("{\"data\":{\"evening_prayers\":{}}}"));
        assertNull(ParseNightPrayer.parse("{\"data\":{\"night_prayers\":{\"title\":\"N\"}}}"));
        // Once the id is present, a title alone is enough for the night prayer parser.
        assertEquals("N", ParseNightPrayer.parse("{\"data\":{\"night_prayers\":{\"id\":1,\"title\":\"N\"}}}").getTitle());

        // Every field of a daily reading is required.
        assertNull(ParseDailyReading.parse("{\"data\":{\"daily_reading\":{\"id\":1,\"title\":\"Mass\"}}}"));
        // Monthly messages and articles follow the same rule: id is required and the text fields
        // are not.
        assertNull(ParseMonthlyMessge.parse("{\"data\":{\"monthly_messages\":{\"editorial\":\"E\"}}}"));
        assertEquals("E", ParseMonthlyMessge.parse("{\"data\":{\"monthly_messages\":{\"id\":1,\"editorial\":\"E\"}}}").getEditorial());
        assertNull(ParseArticle.parse("{\"data\":{\"params\":{\"news_title\":\"T\"}}}"));
        assertEquals("T", ParseArticle.parse("{\"data\":{\"params\":{\"id\":5,\"news_title\":\"T\"}}}").getTitle());
        // With no expiry_date the parse gives null; with one, the date is found at index 1 of the
        // returned list.
        assertNull(ParseExpiryDate.parse("{\"data\":{\"subscription\":{\"subscribe\":\"1\"}}}"));
        assertEquals("2027-01-15", ParseExpiryDate.parse(
                "{\"data\":{\"subscription\":{\"subscribe\":\"1\",\"expiry_date\":\"2027-01-15\"}}}").get(1));
    }

    @Test
    public void bookmarksOfEachKindAreAddedOnceAndRemoved() {
        // Each of the five kinds is added twice, yet the total stays 5 and each typed list holds
        // one, so a second add of an equal bookmark is ignored.
        BookmarkPrefs prefs = new BookmarkPrefs();
        Object[] kinds = {new DailyReading(1, "M"), new MorningPrayer(2), new MiddayPrayer(3),
                new EveningPrayer(4), new NightPrayer(5)};
        for (Object bookmark : kinds) {
            prefs.addBookmark(bookmark);
            prefs.addBookmark(bookmark);
        }
        assertEquals(5, prefs.getBookmarks().size());
        assertEquals(1, prefs.getMasses().size());
        assertEquals(1, prefs.getEveningPrayers().size());
        // The midday prayer is looked up by its id given as a string, "3" here.
        assertEquals(3, prefs.getMiddayPrayer("3").getId());
        // Equal by id within a kind only, with hash codes to match: the mixed list and a hashed set
        // find each stored copy.
        Set<Object> found = new HashSet<>(prefs.getBookmarks());
        for (Object bookmark : kinds) {
            // Every original finds exactly one stored copy, and adding the originals to a set
            // built from the stored list leaves it at 5.
            assertEquals(1, Collections.frequency(prefs.getBookmarks(), bookmark));
            found.add(bookmark);
        }
        assertEquals(5, found.size());
        for (Object bookmark : kinds) {
            // removeBookmark reports true for each stored kind; an object of no bookmark kind is
            // refused with false and removes nothing.
            assertTrue(prefs.removeBookmark(bookmark));
        }
        assertTrue(prefs.getBookmarks().isEmpty());
        assertFalse(prefs.removeBookmark("not a bookmark"));
    }

    @Test
    public void endpointsBuildTheirUrlsOnTheBase() {
        // URL_BASE is read at run time rather than written out, so the expectations hold whatever
        // base the app has been pointed at.
        String base = Endpoints.URL_BASE;
        assertEquals(base + "daily_readings/2026/12/15?token=T", Endpoints.getMassEndpoint("2026/12/15", "T"));
        assertEquals(base + "night_prayers/2026/12/15?token=T", Endpoints.getNightPrayerEndpoint("2026/12/15", "T"));
        assertEquals(base + "monthly_messages/2026/12?token=T", Endpoints.getMontlyMessageEndpoint("2026/12", "T"));
        // The card order path carries a "p1/" prefix and takes its arguments in the order id,
        // token, subType, currCode.
        assertEquals(base + "p1/order/new?id=1&token=T&subType=MTH&currCode=NG", Endpoints.getOrder("1", "T", "MTH", "NG"));
        assertEquals(base + "order/new_mtn?subType=YR&token=T", Endpoints.getMtnUpdatePaymentEndPoint("YR", "T"));
        assertEquals(base + "subscription/status?token=T", Endpoints.getSubscriptionStatusEndpoint("T"));
        // News ranges are path segments (start/stop/number), not query parameters.
        assertEquals(base + "newsarticles/5/9/10", Endpoints.getNewsArticles("5", "9", "10"));
        assertEquals(base + "forgotpassword?email=a@b.c", Endpoints.getForgotPasswordEndpoint("a@b.c"));
    }

    @Test
    public void carrierAmountsFollowThePeriodBothWays() {
        // Two dialogs and the final pay screen each keep their own mapping. The loop requires D to
        // give 15, M 200 and Y 2000, and the reverse to give DAY, MTH and YR.
        OrderMtnDialog auth = new OrderMtnDialog();
        OrderMtnPayDialog pay = new OrderMtnPayDialog();
        BaseMtnFinalPayActivity finalPay = new BaseMtnFinalPayActivity();
        char[] periods = {'D', 'M', 'Y'};
        int[] amounts = {15, 200, 2000};
        String[] subTypes = {"DAY", "MTH", "YR"};
        for (int i = 0; i < 3; i++) {
            assertEquals(amounts[i], auth.getAmountFromSubType(periods[i]));
            assertEquals(amounts[i], pay.getAmountFromSubType(String.valueOf(periods[i])));
            assertEquals(subTypes[i], finalPay.getSubTypeFromAmount(amounts[i]));
        }
        // An unknown period gives an amount of 0, and an amount outside the table (100) gives a
        // null subtype.
        assertEquals(0, auth.getAmountFromSubType('W'));
        assertEquals(0, pay.getAmountFromSubType("W"));
        assertNull(finalPay.getSubTypeFromAmount(100));
    }

    @Test
    public void paymentParsersReadSuccessAndErrorShapes() {
        // The gateway URL comes from data, while amt and returnUrl come from data.params.
        Order order = ParseOrder.parse("{\"meta\":{\"status\":0},\"data\":{\"payment_gateway_url\":\"G\","
                + "\"params\":{\"orderId\":\"O\",\"amt\":\"5\",\"returnUrl\":\"R\"}}}");
        assertEquals("G", order.getPaymentGatewayUrl());
        assertEquals("5", order.getAmt());
        assertEquals("R", order.getPaymentReturnUrl());
        // A reply with neither orderId nor payment_gateway_url parses to null.
        assertNull(ParseOrder.parse("{\"data\":{\"params\":{\"amt\":\"5\"}}}"));
        assertTrue(ParseOrder.hasError("{\"meta\":{\"status\":1,\"message\":\"No\"}}"));
        assertEquals("No", ParseOrder.parseMessage("{\"meta\":{\"status\":1,\"message\":\"No\"}}"));

        // Carrier replies keep their status at the top level, with no meta block, and 1 means
        // success.
        String authenticated = "{\"status\":1,\"ssid\":\"S\",\"transaction_id\":3}";
        assertFalse(ParseMtnAuth.hasError(authenticated));
        assertEquals("S", ParseMtnAuth.parseMtnAuth(authenticated).getSsid());
        // Status 110 has its own fixed message; a status with no known message, such as 5, gives
        // an empty string.
        assertTrue(ParseMtnAuth.hasError("{\"status\":110}"));
        assertEquals("ssid is not valid", ParseMtnAuth.parseMessage("{\"status\":110}"));
        assertEquals("", ParseMtnAuth.parseMessage("{\"status\":5}"));

        assertFalse(ParseMtnPayment.hasError("{\"status\":1,\"message\":\"Paid\"}"));
        assertEquals("Paid", ParseMtnPayment.parseMessage("{\"status\":1,\"message\":\"Paid\"}"));
        // A quoted "1" still counts as an error, so success needs a numeric 1. For a status-0
        // reply the message is taken from the response field, and an empty object is an error.
        assertTrue(ParseMtnPayment.hasError("{\"status\":\"1\",\"response\":\"Quoted\"}"));
        assertEquals("Declined", ParseMtnPayment.parseMessage("{\"status\":0,\"response\":\"Declined\"}"));
        assertTrue(ParseMtnPayment.hasError("{}"));
    }
}
