/*
 * Shows a title and a message with positive and negative buttons, and reports the user's choice to
 * a DialogCallback tagged with the caller's which id. getInstance fills the fields, and
 * onSaveInstanceState and onCreate carry the texts across recreation. onCreateDialog builds an
 * AlertDialog, shows it so its buttons exist, and then puts its own click handlers on the button
 * views. The handler that runs for a tap closes the dialog before it reports.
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
import android.widget.TextView;

import com.app.iqube.catholicdevotion.R;

public class DialogFrag extends DialogFragment {

	/**
	 * Set by getInstance or, after recreation, taken from the activity in onCreate; every button,
	 * cancel and key path calls it without a null check.
	 */
	DialogCallback callback;
	int which;
	String title;
	String message;
	String negativeButton;
	String positiveButton;

	public static DialogFrag getInstance(DialogCallback callback, int which,
			String title, String message, String positiveButton,
			String negativeButton) {
		DialogFrag frag = new DialogFrag();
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
		// Rebuilt by the system after a rotation or a restart: the texts and which come back from
		// the saved state, and the answer goes to the screen when it is a DialogCallback. With no
		// callback to answer, the dialog closes.
		if (savedInstanceState != null) {
			which = savedInstanceState.getInt("which");
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
			positiveButton = savedInstanceState.getString("positiveButton");
			negativeButton = savedInstanceState.getString("negativeButton");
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
		// These keys must match the ones onCreate reads back.
		outState.putInt("which", which);
		outState.putString("title", title);
		outState.putString("message", message);
		outState.putString("positiveButton", positiveButton);
		outState.putString("negativeButton", negativeButton);
	}

	@Override
	public
	@NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog_text layout must contain a TextView with id textview_text, or tv is null and
		// setText throws.
		View view = View.inflate(getActivity(), R.layout.dialog_text, null);
		builder.setView(view);
		TextView tv = (TextView) view.findViewById(R.id.textview_text);
		tv.setText(message);
		builder.setTitle(title);
		// Non-cancelable, so the back key and outside touches do not close the dialog by
		// themselves; the key listener below handles back.
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				callback.onNegativeButtonSelected(which, null);
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Empty listeners still make the buttons appear with these labels; the real handling is
		// put on the button views after show().
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButton,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// AlertDialog creates its button views only when it is first shown, so show() must come
		// before getButton, which would otherwise return null.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A listener set on the button view replaces AlertDialog's own click
						// handling, including its automatic dismiss, so the handler closes the
						// dialog itself and then reports a null param.
						getDialog().dismiss();
						callback.onPositiveButtonSelected(which, null);
					}
				});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getDialog().dismiss();
						callback.onNegativeButtonSelected(which, null);
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.onNegativeButtonSelected(which, null);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				callback.onNegativeButtonSelected(which, null);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is handled here because the dialog is not cancelable: the negative answer
				// is reported, the dialog closes, and returning true consumes the key. Any other
				// key returns false and passes through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					callback.onNegativeButtonSelected(which, null);
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		return dialog;
	}
}
