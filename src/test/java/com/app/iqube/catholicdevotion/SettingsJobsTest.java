/*
 * Drives MainActivity under Robolectric through its settings drawer entry and the devotions list,
 * using AppTestCase helpers (openHub, tapRow, next, recreate) to reach screens. Dialogs are found
 * by their fragment tag only after the main looper is idled. Each test reads its outcome back from
 * where the app leaves it: AppPreferences, the shadow AlarmManager and NotificationManager, the
 * latest toast, or the next started intent. Steps within a test depend on order, since each tap
 * acts on whatever screen the previous one left open.
 */
package com.app.iqube.catholicdevotion;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.activities.LoginActivity;
import com.app.iqube.catholicdevotion.activities.MainActivity;
import com.app.iqube.catholicdevotion.activities.ThreeOClockPrayerActivity;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (font size, prayer reminders) and the devotions list's own actions. */
public class SettingsJobsTest extends AppTestCase {

    /**
     * Showing a DialogFragment commits a fragment transaction that runs later on the main looper,
     * so the looper is idled first; without that, findFragmentByTag would find nothing.
     */
    private static AlertDialog dialog(MainActivity main, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The click goes through a row view built by the list's own adapter, so the dialog's item
     * listener receives position `item`. The button is pressed next, and the looper is idled so
     * the dismissal and its listeners finish before the caller reads preferences.
     */
    private static void choose(AlertDialog dialog, int item, int button) {
        ListView sizes = dialog.getListView();
        sizes.performItemClick(sizes.getAdapter().getView(item, null, sizes), item, item);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drawer row 0 and then devotions row 3 lead to ThreeOClockPrayerActivity. The measured text
     * is the third child of the header image's parent, so this depends on that layout order.
     */
    private static float prayerTextSize(MainActivity main) throws Exception {
        tapRow(main, R.id.left_drawer, 0);
        tapRow(main, R.id.listview_devotions, 3);
        ThreeOClockPrayerActivity prayer = next(main, ThreeOClockPrayerActivity.class);
        TextView text = (TextView) ((ViewGroup) prayer.findViewById(R.id.imageview_header).getParent()).getChildAt(2);
        return text.getTextSize();
    }

    @Test
    public void theChosenFontSizeScalesTheReadingScreensAndCancelKeepsIt() throws Exception {
        MainActivity main = openHub();
        // The unscaled size is taken first so the later check is relative to it and not to a fixed
        // pixel value.
        float normal = prayerTextSize(main);

        tapRow(main, R.id.left_drawer, 4);
        main.findViewById(R.id.button_font).performClick();
        // Row 3 of the font dialog, confirmed with OK, stores a scale of 1.3.
        choose(dialog(main, "tag_font"), 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1.3f, new AppPreferences().getFontScale(), 0.001f);
        // Android scales large text less than linearly: 16sp at 1.3 becomes 20px, not 20.8.
        assertTrue(prayerTextSize(main) >= normal * 1.2f);

        tapRow(main, R.id.left_drawer, 4);
        main.findViewById(R.id.button_font).performClick();
        // Picking row 0 and then pressing Cancel must leave 1.3 stored, so a choice is saved only
        // on the positive button.
        choose(dialog(main, "tag_font"), 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1.3f, new AppPreferences().getFontScale(), 0.001f);
    }

    @Test
    public void eachTickedPrayerGetsItsOwnDailyAlarmWhoseNotificationOpensTheApp() throws Exception {
        MainActivity main = openHub();
        tapRow(main, R.id.left_drawer, 4);
        main.findViewById(R.id.button_turn_notif).performClick();
        AlertDialog prayers = dialog(main, "tag_prayer_notif");
        // Three boxes are ticked. OK must save exactly those three prayer keys and also tick the
        // settings screen's notification checkbox.
        prayers.findViewById(R.id.checkbox_morning_prayer).performClick();
        prayers.findViewById(R.id.checkbox_three_o_clock_prayer).performClick();
        prayers.findViewById(R.id.checkbox_night_prayer).performClick();
        prayers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new HashSet<>(List.of(Constants.PRAYER_MORNING, Constants.PRAYER_THREE_O_CLOCK,
                Constants.PRAYER_NIGHT)), new AppPreferences().getNotifList());
        assertTrue(((CheckBox) main.findViewById(R.id.notif_check_box)).isChecked());

        Context app = RuntimeEnvironment.getApplication();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        List<Integer> hours = new ArrayList<>();
        // Every alarm must repeat daily. Their local-time hours, sorted, must be 7, 15 and 21: one
        // alarm per ticked prayer.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            hours.add(at.get(Calendar.HOUR_OF_DAY));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
        Collections.sort(hours);
        assertEquals(List.of(7, 15, 21), hours);

        // Firing the first alarm's PendingIntent must post exactly one notification, and its
        // content intent opens LoginActivity rather than the hub.
        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(LoginActivity.class.getName(), shadowOf(posted.get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRotationClosesThePrayerDialogThatSettingsThenOpensAnew() throws Exception {
        MainActivity main = openHub();
        tapRow(main, R.id.left_drawer, 4);
        main.findViewById(R.id.button_turn_notif).performClick();
        dialog(main, "tag_prayer_notif");
        // After recreation the prayer dialog's fragment must be gone. The button on the new
        // activity must still open a fresh dialog whose OK saves only the mass choice.
        main = recreate(main);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tag_prayer_notif"));

        main.findViewById(R.id.button_turn_notif).performClick();
        AlertDialog prayers = dialog(main, "tag_prayer_notif");
        prayers.findViewById(R.id.checkbox_mass).performClick();
        prayers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Set.of(Constants.PRAYER_MASS), new AppPreferences().getNotifList());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        MainActivity main = openHub();
        // The logout menu item clears the login flag, finishes the hub and starts LoginActivity.
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        assertFalse(new AppPreferences().isLoggedIn());
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    /**
     * Registers a resolvable activity for ACTION_SEND with text/plain under the given package,
     * named package + ".ShareActivity", so the share code's package query can find it.
     */
    private static void install(String packageName, String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        Intent intent = new Intent(action).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void shareButtonsUseTheInstalledAppsOrFallBack() throws Exception {
        MainActivity main = openHub();
        main.findViewById(R.id.listview_devotions_share_fb).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("www.facebook.com", Uri.parse(String.valueOf(browser.getData())).getHost());
        main.findViewById(R.id.listview_devotions_share_tw).performClick();
        assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast());

        install("com.facebook.katana", Intent.ACTION_SEND);
        install("com.twitter.android", Intent.ACTION_SEND);
        // Once installed, the Facebook share is addressed by package and the Twitter share by the
        // resolved activity's class name.
        main.findViewById(R.id.listview_devotions_share_fb).performClick();
        assertEquals("com.facebook.katana", shadowOf(main).getNextStartedActivity().getPackage());
        main.findViewById(R.id.listview_devotions_share_tw).performClick();
        assertEquals("com.twitter.android.ShareActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
