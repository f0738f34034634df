/*
 * Checks the free-trial and subscription gate that decides whether a dated screen loads its
 * content or shows the payment prompt. storedUser writes a user whose created date lies some days
 * back, with an optional expiry date, and then screens are opened from the hub to see which
 * outcome appears. storedUser reuses the logged-in user when there is one, so repeated calls
 * within one test edit the same record. The date-difference and activity checks call the AppUtils
 * helpers directly with fixed dates.
 */
package com.app.iqube.catholicdevotion;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.activities.MassActivity;
import com.app.iqube.catholicdevotion.activities.MorningPrayerActivity;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.OrderCardDialog;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The free-trial and expiry gate that the dated screens and monthly messages apply. */
public class GateTest extends AppTestCase {

    /**
     * Shifts today back by the given days, so a negative count gives a future date: daysAgo(-1,
     * "yyyy-MM-dd") is tomorrow.
     */
    private static String daysAgo(int days, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

    /** A registered user whose stored account was created, and expires, at the given days. */
    private void storedUser(int createdDaysAgo, Integer expiresInDays) throws Exception {
        // Reuses the stored user when already logged in, so the two storedUser calls in the trial
        // test edit one record rather than logging in again.
        User user = new AppPreferences().isLoggedIn() ? new AppPreferences().getUser()
                : loggedInUser("08037770000");
        // The fixed time of day gives the "yyyy-MM-dd HH:mm:ss" shape that printDateDifference is
        // fed in the date tests below.
        user.setCreatedDate(daysAgo(createdDaysAgo, "yyyy-MM-dd") + " 10:00:00");
        // A null count leaves the expiry date as it was; a count n sets it n days ahead.
        if (expiresInDays != null) user.setExpiryDate(daysAgo(-expiresInDays, "yyyy-MM-dd"));
        new AppPreferences().saveUser(user);
    }

    @Test
    public void aUserPastTheTrialWithoutSubscriptionGetsThePaymentPromptAndNoContent() throws Exception {
        // Created eight days ago with no expiry, so the user is past the seven-day trial.
        storedUser(8, null);
        MainActivity main = openHub();
        tapRow(main, R.id.listview_devotions, 0);
        MorningPrayerActivity screen = next(main, MorningPrayerActivity.class);

        // The prompt is found by its fragment tag. While it shows, the content stays hidden and no
        // progress dialog appears, so no load was started.
        DialogFragment prompt = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_pay");
        assertTrue(prompt instanceof OrderCardDialog);
        assertTrue(prompt.getDialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_prayer_content).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aPaidUserPastTheTrialLoadsUntilTheExpiryDate() throws Exception {
        // Thirty days past creation, but an expiry date of tomorrow makes the user active, so the
        // gate lets the load run.
        storedUser(30, 1);
        MainActivity main = openHub();
        tapRow(main, R.id.listview_devotions, 1);
        final MassActivity screen = next(main, MassActivity.class);
        // The content becomes visible only after the asynchronous reply arrives, hence the poll.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.layout_mass_content).getVisibility() == View.VISIBLE;
            }
        });
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("tag_pay"));
    }

    @Test
    public void isUserActiveUntilTheStartOfTheExpiryDay() {
        User user = new User(1, "t");
        long now = System.currentTimeMillis();
        // A null user and a user with no expiry date both count as inactive.
        assertFalse(AppUtils.isUserActive(null, now));
        assertFalse(AppUtils.isUserActive(user, now));
        user.setExpiryDate(daysAgo(-1, "yyyy-MM-dd"));
        assertTrue(AppUtils.isUserActive(user, now));
        // An expiry of today is already inactive now, so the active window ends at the start of
        // the expiry day.
        user.setExpiryDate(daysAgo(0, "yyyy-MM-dd"));
        assertFalse(AppUtils.isUserActive(user, now));

        // A missing date maps to 0 and a date not in the year-first shape maps to -1, so the two
        // cases stay distinct.
        assertEquals(0L, AppUtils.longFromExpiryDate(null));
        assertEquals(-1L, AppUtils.longFromExpiryDate("15/12/2026"));
    }

    @Test
    public void theTrialEndsOnTheSeventhWholeDayAfterRegistration() throws Exception {
        // The expected values fit a count of whole elapsed days, truncated. From the 1st at 10:00
        // to the 8th is 6 days 14 hours, giving 6; to the 9th gives 7. From the 10th at 10:00 back
        // to the 8th is -2 days 10 hours, giving -2. An empty created date gives 0.
        assertEquals(6, AppUtils.printDateDifference("2026-12-01 10:00:00", "2026/12/08"));
        assertEquals(7, AppUtils.printDateDifference("2026-12-01 10:00:00", "2026/12/09"));
        assertEquals(-2, AppUtils.printDateDifference("2026-12-10 10:00:00", "2026/12/08"));
        assertEquals(0, AppUtils.printDateDifference("", "2026/12/08"));

        // Seven days back is still inside the trial, and eight days back exceeds it.
        storedUser(7, null);
        assertFalse(new AppUtils().userExceedsFreeTrial());
        storedUser(8, null);
        assertTrue(new AppUtils().userExceedsFreeTrial());

        // The calendar variant measures from the created date to a picked day rather than to
        // today. The 8th is still inside the trial; the 9th, seven whole days on, is past it.
        User user = new AppPreferences().getUser();
        user.setCreatedDate("2026-12-01 10:00:00");
        new AppPreferences().saveUser(user);
        assertFalse(new AppUtils().userExceedsFreeTrialCalendarSelection("2026/12/08"));
        assertTrue(new AppUtils().userExceedsFreeTrialCalendarSelection("2026/12/09"));
    }
}
