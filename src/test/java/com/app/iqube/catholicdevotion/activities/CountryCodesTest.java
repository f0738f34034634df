/*
 * Builds LoginActivity and RegisterActivity with Robolectric and checks the country list both
 * screens derive from the raw "code,region" entries. The first raw entry must be "234,Nigeria",
 * and both screens must produce the same six names in the same order. Selecting a spinner row and
 * idling the main looper runs the selection listener, which must set ISDCountryCode and ISDCode.
 */
package com.app.iqube.catholicdevotion.activities;

import android.os.Looper;
import android.widget.Spinner;

import com.app.iqube.catholicdevotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login and register screens turn "code,region" entries into country names and back. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodesTest {

    @Test
    public void bothScreensListCountryNamesAndSendTheSelectedRegion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("234,Nigeria", login.GetCountryCodeMap()[0]);
        assertEquals(List.of("Nigeria", "Ghana", "Kenya", "South Africa", "United Kingdom", "United States"),
                login.getCountries());
        ((Spinner) login.findViewById(R.id.country_spinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GB", login.ISDCountryCode);
        assertEquals("+44", login.ISDCode);

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(login.getCountries(), register.getCountries());
        ((Spinner) register.findViewById(R.id.country_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GH", register.ISDCountryCode);
    }
}
