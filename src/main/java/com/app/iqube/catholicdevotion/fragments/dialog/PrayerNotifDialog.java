/*
 * Shows a dialog with six prayer checkboxes where the user picks which prayers to be notified of.
 * A caller builds it with getInstance, passing a callback and a which code that this dialog passes
 * back on every callback, so one callback can serve several dialogs. onCreateDialog ticks the
 * boxes from the set stored in AppPreferences. The positive button writes the ticked set back to
 * preferences, then hands it to onPositiveButtonSelected. The negative button and the back key
 * report onNegativeButtonSelected with null data.
 */
package com.app.iqube.catholicdevotion.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.Logger;

import java.util.HashSet;
import java.util.Set;

import static com.app.iqube.catholicdevotion.utils.Constants.*;

public class PrayerNotifDialog extends DialogFragment {
    /**
     * The caller's code, passed unchanged as the first argument of every callback call this dialog
     * makes.
     */
    int which;
    String message;
    String title;
    String positiveButton;
    String negativeButton;
    PrayerNotifDialog.DialogCallback callback;
    AppPreferences prefs;
    /**
     * Starts empty and is replaced by the stored set in onCreateDialog when preferences hold one,
     * so the boxes start unticked if nothing is stored.
     */
    Set<String> tickedList = new HashSet<>();

    /**
     * Six boxes, each tied to one prayer constant; the positive handler reads them with the same
     * mapping used to tick them.
     */
    CheckBox morningPrayer;
    CheckBox mass;
    CheckBox middayPrayer;
    CheckBox threeOClockPrayer;
    CheckBox eveningPrayer;
    CheckBox nightPrayer;

    /**
     * The values are kept in plain fields rather than the arguments Bundle, so they exist only on
     * this instance; an instance that the system rebuilds without them closes in onCreate.
     */
    public static PrayerNotifDialog getInstance(PrayerNotifDialog.DialogCallback callback, int which, String title, String message, String positiveButton, String negativeButton) {
        PrayerNotifDialog frag = new PrayerNotifDialog();
        frag.callback = callback;
        frag.which = which;

        frag.title = title;
        frag.message = message;
        frag.positiveButton = positiveButton;
        frag.negativeButton = negativeButton;

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after a rotation or a restart, this instance has lost the caller's
        // callback and no answer could reach anyone, so it closes; settings can open it again.
        if (callback == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = View.inflate(getActivity(), R.layout.dialog_prayer_frag, null);
        builder.setView(view);
        // The positive handler reaches preferences through this field later, so it must be set
        // here before the buttons are wired.
        prefs = new AppPreferences();

        final TextView tv = view.findViewById(R.id.textview_text);
        morningPrayer = view.findViewById(R.id.checkbox_morning_prayer);
        mass = view.findViewById(R.id.checkbox_mass);
        middayPrayer = view.findViewById(R.id.checkbox_midday_prayer);
        threeOClockPrayer = view.findViewById(R.id.checkbox_three_o_clock_prayer);
        eveningPrayer = view.findViewById(R.id.checkbox_evening_prayer);
        nightPrayer = view.findViewById(R.id.checkbox_night_prayer);

        tv.setText(message);

        // Only names equal to one of the six prayer constants tick a box; any other stored string
        // is ignored, and a null or empty set leaves every box unticked.
        if (prefs.getNotifList() != null) {
            tickedList = prefs.getNotifList();
            Logger.d(tickedList + " tickedList on CreateDialog");

            if(tickedList.size() != 0){
                for (String prayer : tickedList) {
                    if (prayer.equals(PRAYER_MORNING))
                        morningPrayer.setChecked(true);
                    if (prayer.equals(PRAYER_MASS))
                        mass.setChecked(true);
                    if (prayer.equals(PRAYER_MIDDAY))
                        middayPrayer.setChecked(true);
                    if (prayer.equals(PRAYER_THREE_O_CLOCK))
                        threeOClockPrayer.setChecked(true);
                    if (prayer.equals(PRAYER_EVENING))
                        eveningPrayer.setChecked(true);
                    if (prayer.equals(PRAYER_NIGHT))
                        nightPrayer.setChecked(true);
                }
            } else Logger.d("prefs.GetNotfiList is empty");
        }

        builder.setTitle(title);
        // Not cancelable, so the back key does not close the dialog through default handling; the
        // key listener below deals with it instead.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onNegativeButtonSelected(which, null);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // These empty listeners give the buttons their labels and make AlertDialog create them;
        // the real handlers are attached after show.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // show() must come before getButton, because AlertDialog builds its buttons only when
        // first shown and getButton returns null until then.
        dialog.show();
        // A View.OnClickListener set on the button replaces AlertDialog's own handler, which would
        // otherwise close the dialog; this handler dismisses the dialog itself and then builds the
        // result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                // A fresh set holds exactly the ticked boxes. For example, morning and night
                // ticked give a two-element set, and no boxes ticked give an empty set that is
                // still saved and passed on.
                Set<String> selectedPrayers = new HashSet<>();
                if (morningPrayer.isChecked())
                    selectedPrayers.add(PRAYER_MORNING);
                if (mass.isChecked())
                    selectedPrayers.add(PRAYER_MASS);
                if (middayPrayer.isChecked())
                    selectedPrayers.add(PRAYER_MIDDAY);
                if (threeOClockPrayer.isChecked())
                    selectedPrayers.add(PRAYER_THREE_O_CLOCK);
                if (eveningPrayer.isChecked())
                    selectedPrayers.add(PRAYER_EVENING);
                if (nightPrayer.isChecked())
                    selectedPrayers.add(PRAYER_NIGHT);

                // Saved before the callback, so a caller that reads preferences inside
                // onPositiveButtonSelected sees the new choice.
                prefs.setNotifList(selectedPrayers);
                callback.onPositiveButtonSelected(which, selectedPrayers);
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                callback.onNegativeButtonSelected(which, null);
            }
        });

        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callback.onNegativeButtonSelected(which, null);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onNegativeButtonSelected(which, null);
            }
        });

        // Returning true for KEYCODE_BACK keeps the key from the dialog's default handling; other
        // keys return false and pass through unchanged.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyevent) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback.onNegativeButtonSelected(which, null);
                    dialogInterface.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
        return dialog;
    }

    public interface DialogCallback {
        /**
         * Receives the same set that was just saved to preferences.
         */
        void onPositiveButtonSelected(int which, Set<String> prayers);

        /**
         * Every call this dialog makes passes null as data.
         */
        void onNegativeButtonSelected(int which, Object data);
    }
}
