package com.app.iqube.catholicdevotion;

import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.parsers.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsers' required and optional fields and their error checks. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    @Test
    public void parseUserNeedsIdAndTokenAndLeavesNullOptionalsUnset() {
        User user = ParseUser.parse("{\"meta\":{\"status\":0,\"message\":\"ok\"},\"data\":{\"user\":"
                + "{\"id\":7,\"token\":\"t\",\"phone\":\"080\",\"created_at\":\"2026-12-01 10:00:00\","
                + "\"expiry_date\":null}}}");
        assertEquals(7, user.getId());
        assertEquals("t", user.getToken());
        assertEquals("080", user.getPhoneNumber());
        assertEquals("2026-12-01 10:00:00", user.getCreatedDate());
        assertNull(user.getExpiryDate());

        assertNull(ParseUser.parse("{\"data\":{\"user\":{\"id\":7,\"phone\":\"080\"}}}"));
        assertNull(ParseUser.parse("{\"data\":{\"user\":{\"token\":\"t\"}}}"));
        assertNull(ParseUser.parse("not json"));
    }

    @Test
    public void parseUserHasErrorUnlessTheStatusIsZero() {
        assertTrue(ParseUser.hasError("{\"meta\":{\"status\":1,\"message\":\"Invalid\"}}"));
        assertEquals("Invalid", ParseUser.parseMessage("{\"meta\":{\"status\":1,\"message\":\"Invalid\"}}"));
        assertTrue(ParseUser.hasError("{\"meta\":{}}"));
        assertFalse(ParseUser.hasError("{\"meta\":{\"status\":0,\"message\":\"ok\"}}"));
    }
}
