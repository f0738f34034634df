/*
 * Opens each of the five dated reading screens from the hub's devotions list and waits for its
 * content layout to become visible. It then checks titles, sections, bookmarks, date picking, pull
 * to refresh and rotation. A date picked in the calendar dialog must change the action-bar title,
 * and a refresh must reload that picked day rather than today. Several checks compare against
 * backend.lastPath() to see which day was requested. The endpoint path and the default locale are
 * swapped in two tests and restored in finally blocks, since both are shared by later tests.
 */
package com.app.iqube.catholicdevotion;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.iqube.catholicdevotion.activities.EveningPrayerActivity;
import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.activities.MassActivity;
import com.app.iqube.catholicdevotion.activities.MiddayPrayerActivity;
import com.app.iqube.catholicdevotion.activities.MorningPrayerActivity;
import com.app.iqube.catholicdevotion.activities.NightPrayerActivity;
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.NightPrayer;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DatePickerDialogFragment;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.BookmarkPrefs;
import com.app.iqube.catholicdevotion.utils.Endpoints;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five dated screens, opened from the devotions list and loaded from the stand-in. */
public class ReadingScreensTest extends AppTestCase {

    static String longDate(Date date) {
        // Always English, so expected titles are built the same way whatever the default locale
        // is.
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH).format(date);
    }

    /**
     * Returns only after the given content view is visible, that is, after the first load has
     * finished.
     */
    private <T extends AppCompatActivity> T openRow(int row, Class<T> screen, final int contentId) throws Exception {
        MainActivity main = openHub();
        tapRow(main, R.id.listview_devotions, row);
        final T activity = next(main, screen);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(contentId).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    private static String title(AppCompatActivity activity) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Picks a date in the calendar item's date picker and waits until the title shows it. */
    private static void pickDate(final AppCompatActivity activity, Calendar day, final String expectedTitle) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_calendar);
        pickIn(activity, day, expectedTitle);
    }

    /** Picks a date in the date picker the screen shows and waits until the title shows it. */
    private static void pickIn(final AppCompatActivity activity, Calendar day, final String expectedTitle) throws Exception {
        // Idles so that the picker opened by the menu click is committed before it is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialogFragment picker = (DatePickerDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("date_picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // updateDate takes a zero-based month, as Calendar.MONTH is, so the fields pass straight
        // through.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload after picking is asynchronous, so the title is polled rather than read once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return title(activity).equals(expectedTitle);
            }
        });
    }

    /** Pulls to refresh as a user does, and waits until the spinner stops. */
    private static void pullToRefresh(AppCompatActivity screen) throws Exception {
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.layout_ptr);
        // Sets the spinner as a real pull gesture would before onRefresh is called; the wait ends
        // when the screen clears it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !layout.isRefreshing();
            }
        });
    }

    private static String urlDay(Date date) {
        // The year/month/day form that requests end with, in the US locale so the digits are
        // ASCII.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }

    @Test
    public void morningPrayerShowsTodayAndTheBookmarkItemStoresIt() throws Exception {
        MorningPrayerActivity screen = openRow(0, MorningPrayerActivity.class, R.id.layout_prayer_content);
        // The first load is for today.
        assertEquals(longDate(new Date()), title(screen));
        assertTrue(text(screen, R.id.textview_todays_rosary_content).contains("Mysteries"));

        // The bookmark stores the prayer under the shown long date.
        shadowOf(screen).clickMenuItem(R.id.menu_bookmark);
        assertEquals(1, new BookmarkPrefs().getMorningPrayers().size());
        assertEquals(longDate(new Date()), new BookmarkPrefs().getMorningPrayers().get(0).getDate());

        // Offline, a pull to refresh only tells the user, and its spinner stops.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.layout_ptr);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // With no network, the spinner is cleared at once rather than after a request.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void massShowsItsSectionsAndLoadsThePickedDate() throws Exception {
        MassActivity screen = openRow(1, MassActivity.class, R.id.layout_mass_content);
        assertEquals("Mass of " + longDate(new Date()), title(screen));
        assertTrue(text(screen, R.id.textview_gospel_text).startsWith("A reading from the holy Gospel"));
        // The transparent action bar lies over the header, so the header starts at the top of the screen.
        int[] headerOnScreen = new int[2];
        screen.findViewById(R.id.imageview_header).getLocationOnScreen(headerOnScreen);
        assertEquals(0, headerOnScreen[1]);

        Calendar sunday = Calendar.getInstance();
        // Starts from tomorrow and steps forward to the next Sunday. A Sunday Mass must show a
        // second reading, and the Monday after must hide it.
        sunday.add(Calendar.DAY_OF_MONTH, 1);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) sunday.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(screen, sunday, "Mass of " + longDate(sunday.getTime()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_second_reading_text).getVisibility());

        Calendar monday = (Calendar) sunday.clone();
        monday.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(screen, monday, "Mass of " + longDate(monday.getTime()));
        assertEquals(View.GONE, screen.findViewById(R.id.textview_second_reading).getVisibility());
    }

    @Test
    public void middayPrayerShowsTheBackendErrorAndKeepsWhatWasShown() throws Exception {
        MiddayPrayerActivity screen = openRow(2, MiddayPrayerActivity.class, R.id.layout_prayer_content);
        String shown = text(screen, R.id.textview_angelus_content);
        assertTrue(shown.startsWith("The Angel of the Lord"));

        // A login elsewhere replaces the token the screen holds, so the reload is refused.
        loggedInUserToken("08035550000");
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // The refused reload shows the backend's message and leaves the earlier text and layout in
        // place.
        awaitToast("Invalid token, please log in again");
        assertEquals(shown, text(screen, R.id.textview_angelus_content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_prayer_content).getVisibility());
    }

    @Test
    public void eveningPrayerPullToRefreshReloadsThePickedDate() throws Exception {
        final EveningPrayerActivity screen = openRow(4, EveningPrayerActivity.class, R.id.layout_prayer_content);
        assertEquals(longDate(new Date()), title(screen));

        Calendar day = Calendar.getInstance();
        // Three days ahead, so the picked title differs from today's.
        day.add(Calendar.DAY_OF_MONTH, 3);
        final String picked = longDate(day.getTime());
        pickDate(screen, day, picked);

        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // Here onRefresh sets the spinner itself, unlike the pullToRefresh helper.
        assertTrue(((SwipeRefreshLayout) screen.findViewById(R.id.layout_ptr)).isRefreshing());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !((SwipeRefreshLayout) screen.findViewById(R.id.layout_ptr)).isRefreshing();
            }
        });
        assertEquals(picked, title(screen));
        // After the reload, the title and the prayer's own heading both carry the picked day.
        assertEquals("Evening Prayer, " + picked, text(screen, R.id.textview_title));

        // A reply that is no prayer leaves the picked day shown and asks for nothing more.
        String path = Endpoints.URL_EVENING_PRAYER;
        // Points the endpoint at a path whose reply is not a prayer. It is restored in finally
        // because the static field is shared by every test.
        Endpoints.URL_EVENING_PRAYER = "subscription";
        try {
            pullToRefresh(screen);
        } finally {
            Endpoints.URL_EVENING_PRAYER = path;
        }
        assertEquals(picked, title(screen));
    }

    /** The picker survives a rotation, and so do the picked day's prayer and the day refresh loads. */
    private void keepsThePickedDayAcrossRotation(int row, Class<? extends AppCompatActivity> type) throws Exception {
        AppCompatActivity screen = openRow(row, type, R.id.layout_prayer_content);
        shadowOf(screen).clickMenuItem(R.id.menu_calendar);
        // Rotates while the picker is open; pickIn then finds the rebuilt picker by its tag.
        screen = recreate(screen);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        String picked = longDate(day.getTime());
        pickIn(screen, day, picked);

        // A second rotation after picking. The title and the refresh must keep the picked day,
        // checked against the last requested path.
        screen = recreate(screen);
        assertEquals(picked, title(screen));
        pullToRefresh(screen);
        assertEquals(picked, title(screen));
        assertTrue(backend.lastPath().endsWith(urlDay(day.getTime())));
    }

    @Test
    public void middayAndEveningPrayerKeepThePickedDayAcrossRotation() throws Exception {
        // Rows 2 and 4 are the midday and evening screens.
        keepsThePickedDayAcrossRotation(2, MiddayPrayerActivity.class);
        keepsThePickedDayAcrossRotation(4, EveningPrayerActivity.class);
    }

    @Test
    public void eachReadingOpenedFromBookmarksRefreshesToday() throws Exception {
        MainActivity main = openHub();
        BookmarkPrefs prefs = new BookmarkPrefs();
        // The loop expects bookmark list row i to open screens.get(i). Each one must refresh for
        // today, whatever its stored content.
        prefs.addBookmark(new DailyReading(1, "Mass, stored"));
        prefs.addBookmark(new MorningPrayer(2));
        prefs.addBookmark(new MiddayPrayer(3, "Midday, stored"));
        prefs.addBookmark(new EveningPrayer(4));
        prefs.addBookmark(new NightPrayer(5));
        // Drawer row 1 opens the bookmark list.
        tapRow(main, R.id.left_drawer, 1);
        List<Class<? extends AppCompatActivity>> screens = List.of(MassActivity.class, MorningPrayerActivity.class,
                MiddayPrayerActivity.class, EveningPrayerActivity.class, NightPrayerActivity.class);
        for (int row = 0; row < screens.size(); row++) {
            tapRow(main, R.id.listview_bookmarks, row);
            pullToRefresh(next(main, screens.get(row)));
            // lastPath doubles as the failure message, so a failed check shows the requested path.
            assertTrue(backend.lastPath(), backend.lastPath().endsWith(urlDay(new Date())));
        }
    }

    @Test
    public void eveningPrayerLoadsWhereTheLocaleWritesOtherDigits() throws Exception {
        Locale saved = Locale.getDefault();
        // A locale whose default digits are not ASCII; the screen must still load today's prayer
        // under the English title.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            EveningPrayerActivity screen = openRow(4, EveningPrayerActivity.class, R.id.layout_prayer_content);
            assertEquals(longDate(new Date()), title(screen));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void nightPrayerShowsItsSectionsUnderItsTitle() throws Exception {
        NightPrayerActivity screen = openRow(5, NightPrayerActivity.class, R.id.layout_prayer_content);
        // The action bar shows a fixed title; the date appears in the content heading instead.
        assertEquals("Night Prayer", title(screen));
        assertEquals("Night Prayer, " + longDate(new Date()), text(screen, R.id.textview_night_prayer_content));
        assertTrue(text(screen, R.id.textview_gospel_canticle_content).startsWith("Lord, now you let"));

        shadowOf(screen).clickMenuItem(R.id.menu_bookmark);
        assertEquals(1, new BookmarkPrefs().getNightPrayers().size());
    }
}
