/*
 * Exercises the helpers on their own under Robolectric: the generic dialog fragment and its
 * callback, the prayer-notification dialog, bitmap loading through a background task, the
 * infinite-scroll trigger and the stored preferences. Each dialog test shows a fragment on a
 * LoginActivity or RegisterActivity host. It then drains the main looper before reading the built
 * AlertDialog, because the dialog exists only once the fragment transaction has run. The tests
 * share no base class and keep their state local, apart from the stored preferences.
 */
package com.app.iqube.catholicdevotion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.activities.LoginActivity;
import com.app.iqube.catholicdevotion.activities.RegisterActivity;
import com.app.iqube.catholicdevotion.entities.Auth;
import com.app.iqube.catholicdevotion.entities.User;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogFrag;
import com.app.iqube.catholicdevotion.fragments.dialog.PrayerNotifDialog;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.BitmapWorkerTask;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.InfiniteScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The helpers the code offers its callers, and the stored settings they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static FragmentActivity host() {
        // setup() runs the full create, start and resume lifecycle, so the activity can host
        // fragments at once.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static AlertDialog show(FragmentActivity host, DialogFragment frag) {
        // show() only queues the transaction; idling the main looper commits it, so getDialog()
        // returns the built dialog instead of null.
        frag.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) frag.getDialog();
    }

    @Test
    public void dialogFragShowsItsMessageAndReportsEachButtonWithItsWhich() {
        final List<String> events = new ArrayList<>();
        // Records which button fired together with the request code passed to getInstance, so the
        // asserts can tell the two dialogs apart.
        DialogCallback callback = new DialogCallback() {
            public void onPositiveButtonSelected(int which, String param) {
                events.add("positive " + which);
            }

            public void onNegativeButtonSelected(int which, String param) {
                events.add("negative " + which);
            }

            public void onNeutralButtonSelected(int which, String param) {
            }

            public void onDialogCancel(int which) {
            }
        };
        FragmentActivity host = host();
        // Request code 5 must come back as which. The second dialog uses 6, so a leftover event
        // from the first cannot satisfy its check.
        AlertDialog dialog = show(host, DialogFrag.getInstance(callback, 5, "Title", "Message", "Yes", "No"));
        assertEquals("Message", String.valueOf(((TextView) dialog.findViewById(R.id.textview_text)).getText()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(events.contains("positive 5"));

        events.clear();
        // A fresh instance on the same host and tag; only the negative handler may fire for it.
        dialog = show(host, DialogFrag.getInstance(callback, 6, "Title", "Message", "Yes", "No"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(events.contains("negative 6"));
        assertFalse(events.contains("positive 6"));
    }

    @Test
    public void dialogFragRebuiltByARotationKeepsItsTextAndAnswersItsScreen() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        // This overload takes the activity itself as the callback, so after recreate() the rebuilt
        // fragment must answer the new RegisterActivity instance.
        show(controller.get(), DialogFrag.getInstance(controller.get(), 1, "Title", "Message", "Yes", "No"));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt fragment is found again by the tag that show() used. Its message must
        // survive the rebuild, and a click must still close the dialog.
        AlertDialog dialog = (AlertDialog) ((DialogFrag) controller.get().getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        assertEquals("Message", String.valueOf(((TextView) dialog.findViewById(R.id.textview_text)).getText()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadBitmapDecodesOnceForAViewAndResource() {
        FragmentActivity host = host();
        ImageView view = new ImageView(host);
        // Background work runs at once; the result still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // The first call puts a placeholder AsyncDrawable on the view. A second call for the
            // same view and resource keeps that same placeholder, so no second decode replaces it.
            AppUtils.loadBitmap(host, R.drawable.bishop_badejo, view, 48, 48);
            Drawable pending = view.getDrawable();
            assertTrue(pending instanceof BitmapWorkerTask.AsyncDrawable);
            AppUtils.loadBitmap(host, R.drawable.bishop_badejo, view, 48, 48);
            assertSame(pending, view.getDrawable());

            // Only when the main looper runs does the task deliver its result, replacing the
            // placeholder with a decoded bitmap.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(view.getDrawable() instanceof BitmapWorkerTask.AsyncDrawable);
            assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        } finally {
            // Restores the normal executor so that later tests do not run background work inline.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void infiniteScrollFiresNearTheEndOnlyWhileNoLoadRuns() {
        // One-element arrays let the anonymous listener read the loading flag and count the calls.
        final boolean[] loading = {false};
        final int[] fired = {0};
        InfiniteScrollListener listener = new InfiniteScrollListener(null,
                new InfiniteScrollListener.OnScrollFinishedListener() {
                    public void onScrollFinished() {
                        fired[0]++;
                    }

                    public boolean isScrollLoading() {
                        return loading[0];
                    }
                });
        // The arguments are the first visible item, the visible count and the total. At 0 with 9
        // shown out of 20, eleven items are unseen and nothing fires. At 10, with one item left,
        // it fires once. Once isScrollLoading reports true, the next position fires nothing.
        listener.onScroll(null, 0, 9, 20);
        assertEquals(0, fired[0]);
        listener.onScroll(null, 10, 9, 20);
        assertEquals(1, fired[0]);
        loading[0] = true;
        listener.onScroll(null, 11, 9, 20);
        assertEquals(1, fired[0]);
    }

    @Test
    public void prayerNotifDialogTicksTheStoredPrayers() {
        FragmentActivity host = host();
        // Mass and evening are stored first; the dialog must tick exactly the stored prayers and
        // leave morning unticked.
        new AppPreferences().setNotifList(new HashSet<>(List.of(Constants.PRAYER_MASS, Constants.PRAYER_EVENING)));
        AlertDialog dialog = show(host, PrayerNotifDialog.getInstance(
                new PrayerNotifDialog.DialogCallback() {
                    public void onPositiveButtonSelected(int which, Set<String> prayers) {
                    }

                    public void onNegativeButtonSelected(int which, Object data) {
                    }
                }, 0, "Title", "Message", "Ok", "Cancel"));
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox_mass)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox_evening_prayer)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkbox_morning_prayer)).isChecked());
    }

    @Test
    public void preferencesRoundTripLoginSubTypeAuthAndNotifications() {
        // Called only to bring up an activity before AppPreferences is used.
        host();
        AppPreferences prefs = new AppPreferences();
        assertFalse(prefs.isLoggedIn());
        // Saving a user is what makes isLoggedIn true; logout clears both the flag and the stored
        // user.
        prefs.saveUser(new User(3, "tok"));
        assertTrue(prefs.isLoggedIn());
        assertEquals("tok", prefs.getUser().getToken());
        prefs.logout();
        assertFalse(prefs.isLoggedIn());
        assertNull(prefs.getUser());

        // The subscription type is saved as a char and read back as a one-character string;
        // clearing leaves null.
        prefs.saveSubType('Y');
        assertEquals("Y", prefs.getSubType());
        prefs.clearSubSavedPrefs();
        assertNull(prefs.getSubType());

        Auth auth = new Auth();
        auth.setSsid("S1");
        // Auth details round-trip through their ssid, and clearAuthPrefs removes them entirely, so
        // getAuthDetails returns null.
        prefs.saveAuthDetails(auth);
        assertEquals("S1", prefs.getAuthDetails().getSsid());
        prefs.clearAuthPrefs();
        assertNull(prefs.getAuthDetails());

        // The notification set is compared by contents; clearing yields null rather than an empty
        // set.
        prefs.setNotifList(new HashSet<>(List.of(Constants.PRAYER_NIGHT)));
        assertEquals(Set.of(Constants.PRAYER_NIGHT), prefs.getNotifList());
        prefs.clearNotifList();
        assertNull(prefs.getNotifList());
    }
}
