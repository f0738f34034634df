/*
 * Shows a date picker and reports the chosen day to a DialogCallback as a string of epoch
 * milliseconds, tagged with the caller's which id. getInstance fills the fields, and
 * onSaveInstanceState and onCreate carry the start date and which across recreation.
 * onCreateDialog seeds the picker from the start date, onDateSet merges the picked day into it,
 * and onCancel reports a cancel.
 */
package com.app.iqube.catholicdevotion.fragments.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * -1 means no start date: the picker opens on today and the result keeps the current time of
	 * day.
	 */
	long date=-1;
	int which;
	DialogCallback callback;

	/**
	 * which is echoed back unchanged in every callback so one listener can tell several dialogs
	 * apart.
	 */
	public static DatePickerDialogFragment getInstance(DialogCallback callback,
			int which, long date) {
		DatePickerDialogFragment frag = new DatePickerDialogFragment();
		frag.callback = callback;
		frag.which = which;
		frag.date = date;
		return frag;
	}

	public static DatePickerDialogFragment getInstance(DialogCallback callback,
			int which) {
		DatePickerDialogFragment frag = new DatePickerDialogFragment();
		frag.callback = callback;
		frag.which = which;
		frag.date = -1;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system after a rotation or a restart: the start date and which come back
		// from the saved state, and the answer goes to the screen when it is the callback, as
		// every dated screen is. With no callback to answer, the picker closes.
		if (savedInstanceState != null) {
			date = savedInstanceState.getLong("date", -1);
			which = savedInstanceState.getInt("which");
		}
		if (callback == null && getActivity() instanceof DialogCallback) {
			callback = (DialogCallback) getActivity();
		}
		if (callback == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads, or a recreated picker loses its start
		// date and which id.
		outState.putLong("date", date);
		outState.putInt("which", which);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Calendar cal = Calendar.getInstance();
		if (date != -1)
			cal.setTimeInMillis(date);
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
		// without a shift.
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		if (date != -1)
			cal.setTimeInMillis(date);
		// Only the date fields are replaced, so the hour, minute and seconds come from the start
		// date, or from now when date is -1. For example, a start of 1 March at 14:30 with 5 May
		// picked in the same year gives 5 May at 14:30.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// The milliseconds are sent as a decimal string; the receiver parses them back with
		// Long.parseLong.
		callback.onPositiveButtonSelected(which, cal.getTimeInMillis() + "");
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The cancel is reported with the same which id before the base class handles the cancel.
		callback.onDialogCancel(which);
		super.onCancel(dialog);
	}
}
