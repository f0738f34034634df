/*
 * Builds the settings screen for font size and daily prayer reminders. The font button opens an
 * ADialogFragment with this fragment as its DialogCallback, and onPositiveButtonSelected saves the
 * chosen scale when the dialog id is WHICH_FONT. The reminder button opens a PrayerNotifDialog.
 * Its positive callback sets the check box, replaces the stored reminder set in AppPreferences,
 * and schedules one daily alarm through AlarmManager for each selected prayer. Each alarm
 * broadcasts to PrayerNotificationReceiver under its own request code. The check box starts from
 * whether a stored set exists.
 */
package com.app.iqube.catholicdevotion.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.fragments.dialog.ADialogFragment;
import com.app.iqube.catholicdevotion.fragments.dialog.DialogCallback;
import com.app.iqube.catholicdevotion.fragments.dialog.PrayerNotifDialog;
import com.app.iqube.catholicdevotion.services.PrayerNotificationReceiver;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.Constants;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class SettingsFrag extends Fragment implements DialogCallback {
    View buttonFont;
    View buttonSetNotif;
    CheckBox notifBox;
    AppPreferences prefs;
    /**
     * Starts as an empty set and is overwritten in onCreateView by the stored reminder set, which
     * may be null.
     */
    Set<String> list = new HashSet<>();

    /**
     * Dialog id given to the font dialog and matched in onPositiveButtonSelected; any other id is
     * ignored there.
     */
    static final int WHICH_FONT = 0;

    public static SettingsFrag getInstance() {
        SettingsFrag frag = new SettingsFrag();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_settings, container, false);
        prefs = new AppPreferences();

        list = prefs.getNotifList();

        buttonFont = view.findViewById(R.id.button_font);
        buttonFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the callback, so the chosen size comes back through
                // onPositiveButtonSelected with which equal to WHICH_FONT.
                ADialogFragment dialog = ADialogFragment.getInstance(SettingsFrag.this,
                        WHICH_FONT, "Adjust font size", "Use this size", "Cancel");
                dialog.show(getFragmentManager(), "tag_font");
            }
        });

        notifBox = (CheckBox) view.findViewById(R.id.notif_check_box);
        notifBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
            }
        });

        // The box reflects only whether a stored set is present (non-null), not how many prayers
        // it holds.
        if (list == null) {
            notifBox.setChecked(false);
        } else {
            notifBox.setChecked(true);
        }

        buttonSetNotif = view.findViewById(R.id.button_turn_notif);
        buttonSetNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The stored list stays until the dialog's positive button replaces it, so Cancel
                // keeps the reminders as they were.
                showNotifDialog();

            }
        });

        return view;
    }

    private void showNotifDialog() {
        // The callback's list parameter shadows the field, so the stored set is replaced while the
        // field keeps the value read in onCreateView.
        PrayerNotifDialog frag = PrayerNotifDialog.getInstance(new PrayerNotifDialog.DialogCallback() {
            @Override
            public void onPositiveButtonSelected(int which, Set<String> list) {

                if (list.size() == 0 || list == null) {
                    notifBox.setChecked(false);
                } else {
                    notifBox.setChecked(true);
                }

                Logger.d(list.toString());
                // The stored set is cleared and then written with the dialog's selection, so
                // prayers left unselected drop out of it.
                prefs.clearNotifList();
                prefs.setNotifList(list);

                if (list.size() > 0) {

                    // Each selected prayer is checked against all six constants. A string that
                    // matches none schedules nothing, and each match replaces any earlier alarm
                    // with the same request code.
                    for (String prayer: list) {
                        if (prayer.equals(Constants.PRAYER_MORNING)) {
                            setRecurringAlarmMorning(getActivity());
                        }
                        if (prayer.equals(Constants.PRAYER_MASS)) {
                            setRecurringAlarmMass(getActivity());
                        }
                        if (prayer.equals(Constants.PRAYER_MIDDAY)) {
                            setRecurringAlarmMidday(getActivity());
                        }
                        if (prayer.equals(Constants.PRAYER_THREE_O_CLOCK)) {
                            setRecurringAlarmThreeOClock(getActivity());
                        }
                        if (prayer.equals(Constants.PRAYER_EVENING)) {
                            setRecurringAlarmEvening(getActivity());
                        }
                        if (prayer.equals(Constants.PRAYER_NIGHT)) {
                            setRecurringAlarmNight(getActivity());
                        }
                    }
                }
            }

            @Override
            public void onNegativeButtonSelected(int which, Object response) {

            }
        }, 0, "Select Prayer Notifications", "select the prayers you want to be notified of, click ok to continue",
                "Ok", "Cancel");

        frag.show(getFragmentManager(), "tag_prayer_notif");
    }

    private void toggleNotifView(CheckBox box) {
        if (box.isChecked()) {
            box.setChecked(false);
        } else {
            box.setChecked(true);
        }
    }

    @Override
    public void onPositiveButtonSelected(int which, String data) {
        switch (which) {
            case WHICH_FONT:
                // data must parse as a float; for example, "1.2" gives a scale of 1.2, and text
                // that does not parse makes Float.valueOf throw NumberFormatException.
                float scaleFactor = Float.valueOf(data);
                new AppPreferences().setFontScale(scaleFactor);
                break;
        }
    }

    @Override
    public void onNegativeButtonSelected(int which, String data) {

    }

    @Override
    public void onNeutralButtonSelected(int which, String data) {

    }

    @Override
    public void onDialogCancel(int which) {

    }

    /**
     * Schedules the daily 07:00 reminder with request code 1. Unlike the other five alarms, it
     * uses setInexactRepeating, which lets the system shift delivery to batch it with other
     * alarms.
     */
    private void setRecurringAlarmMorning(Context context) {
        Calendar updateTime = Calendar.getInstance();
        // Only hour and minute are replaced; seconds and milliseconds stay as now. For example, at
        // 09:15:42 the trigger becomes 07:00:42 today. That time is already past, so, as in each
        // alarm below, the first trigger moves to tomorrow rather than firing at once.
        updateTime.set(Calendar.HOUR_OF_DAY, 7);
        updateTime.set(Calendar.MINUTE, 0);
        if (updateTime.before(Calendar.getInstance())) updateTime.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(context, PrayerNotificationReceiver.class);
        // FLAG_CANCEL_CURRENT cancels an existing PendingIntent with the same request code before
        // creating the new one. Scheduling the same prayer again therefore replaces its alarm
        // instead of adding a second, while the distinct codes 1 to 6 keep the six prayers' alarms
        // apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; INTERVAL_DAY repeats the alarm
        // every day from the first trigger.
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Same 07:00 time as the morning reminder but request code 2, so both alarms can be set
     * together; setRepeating keeps an exact daily interval.
     */
    private void setRecurringAlarmMass(Context context) {
        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, 7);
        updateTime.set(Calendar.MINUTE, 0);
        if (updateTime.before(Calendar.getInstance())) updateTime.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(context, PrayerNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Daily at 12:00 with request code 3, using the same steps as the mass alarm.
     */
    private void setRecurringAlarmMidday(Context context) {
        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, 12);
        updateTime.set(Calendar.MINUTE, 0);
        if (updateTime.before(Calendar.getInstance())) updateTime.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(context, PrayerNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Daily at 15:00 with request code 4; chosen at 15:30:10, it first triggers at 15:00:10 the
     * next afternoon.
     */
    private void setRecurringAlarmThreeOClock(Context context) {
        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, 15);
        updateTime.set(Calendar.MINUTE, 0);
        if (updateTime.before(Calendar.getInstance())) updateTime.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(context, PrayerNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Daily at 18:00 with request code 5.
     */
    private void setRecurringAlarmEvening(Context context) {

        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, 18);
        updateTime.set(Calendar.MINUTE, 0);
        if (updateTime.before(Calendar.getInstance())) updateTime.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(context, PrayerNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Daily at 21:00 with request code 6; chosen at 20:59:30, the trigger 21:00:30 is still ahead,
     * so it first fires that same evening.
     */
    private void setRecurringAlarmNight(Context context) {
        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, 21);
        updateTime.set(Calendar.MINUTE, 0);
        if (updateTime.before(Calendar.getInstance())) updateTime.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(context, PrayerNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 6, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
