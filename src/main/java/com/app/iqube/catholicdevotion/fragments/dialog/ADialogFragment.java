/*
 * Shows a single-choice list of four text sizes that line up by index with SCALES, starts on the
 * stored font scale, and reports the pick through the caller's DialogCallback. Instances must come
 * from getInstance, because the callback, title and button texts are held only in fields, not in
 * arguments. onCreateDialog tracks the checked index as rows are tapped and converts it to a scale
 * only when the positive button is pressed.
 */
package com.app.iqube.catholicdevotion.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.app.iqube.catholicdevotion.utils.AppPreferences;

/**
 * Lets the user pick a text size. The positive button reports the chosen scale as a float string
 * through DialogCallback with which; the negative button reports null.
 */
public class ADialogFragment extends DialogFragment {

	static final String[] SIZES = {"Small", "Normal", "Large", "Extra large"};
	/**
	 * Must keep the same length and order as SIZES: index i of one is index i of the other, so an
	 * entry added to one needs a matching entry in the other.
	 */
	static final float[] SCALES = {0.85f, 1.0f, 1.15f, 1.3f};

	DialogCallback callback;
	int which;
	String title;
	String positiveButton;
	String negativeButton;
	/**
	 * Index of the highlighted size; each tap on a row overwrites it, and the positive button
	 * reads it.
	 */
	int checked;

	public static ADialogFragment getInstance(DialogCallback callback, int which,
			String title, String positiveButton, String negativeButton) {
		ADialogFragment frag = new ADialogFragment();
		frag.callback = callback;
		frag.which = which;
		frag.title = title;
		frag.positiveButton = positiveButton;
		frag.negativeButton = negativeButton;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system after a rotation or a restart, this instance has lost the caller's
		// callback and no answer could reach anyone, so it closes; the caller can open it again.
		if (callback == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public
	@NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		// The stored scale starts checked; Normal when it matches none of the sizes.
		float current = new AppPreferences().getFontScale();
		checked = 1;
		for (int i = 0; i < SCALES.length; i++) {
			if (SCALES[i] == current) checked = i;
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setSingleChoiceItems(SIZES, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						checked = item;
					}
				})
				.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						// Example: with Large checked, index 2, the callback receives "1.15" with
						// the same which it was given. Tapping a row without pressing this button
						// reports nothing.
						callback.onPositiveButtonSelected(which, String.valueOf(SCALES[checked]));
					}
				})
				.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						// Passing null lets the caller tell a cancel from a choice; which comes
						// back unchanged.
						callback.onNegativeButtonSelected(which, null);
					}
				})
				.create();
	}
}
