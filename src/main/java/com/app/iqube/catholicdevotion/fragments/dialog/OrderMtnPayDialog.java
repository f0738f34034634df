/*
 * Asks the user for a verification code and sends it, with a session id and an amount, to a nested
 * DialogCallback. getInstance stores the callback and the session id in static fields, so the
 * latest call sets them for every instance. The positive handler reads the stored period from
 * AppPreferences and turns it into an amount. Nothing is saved, so a rebuilt instance still
 * reaches the static callback but its which falls back to 0 and its texts to null.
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
import android.widget.EditText;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.utils.AppPreferences;

public class OrderMtnPayDialog extends DialogFragment {

	/**
	 * Static, so each getInstance call replaces the callback used by every instance, including one
	 * that is already showing.
	 */
	static DialogCallback callback;

	int which;

	String title;

	String message;

	String negativeButton;

	String positiveButton;

	EditText verificationCodeEditText;

	static AppPreferences prefs = null;

	/**
	 * Read once in getInstance, so a code entered later is sent with the session id from the
	 * latest getInstance call.
	 */
	static String sessionId = "";

	public static OrderMtnPayDialog getInstance(DialogCallback callback,
			int which, String title, String message, String positiveButton,
			String negativeButton) {
		OrderMtnPayDialog frag = new OrderMtnPayDialog();
		OrderMtnPayDialog.callback = callback;
		frag.which = which;
		frag.title = title;
		frag.message = message;
		frag.positiveButton = positiveButton;
		frag.negativeButton = negativeButton;
		prefs = new AppPreferences();
		// getAuthDetails must return a non-null object here, or getSsid throws.
		sessionId = prefs.getAuthDetails().getSsid();
		return frag;
	}

	@Override
	public
	@NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(),
				R.layout.dialog_mtn_payment_order, null);
		builder.setView(view);
		TextView tv = (TextView) view.findViewById(R.id.textview_text);
		verificationCodeEditText = (EditText) view
				.findViewById(R.id.dialog_mtn_pay_verification_edittext);
		tv.setText(message);

		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				callback.onNegativeButtonSelected(which, null);
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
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
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getDialog().dismiss();

						// This local instance hides the static prefs; the period is read fresh on
						// each tap.
						AppPreferences prefs = new AppPreferences();

						// If getSubType returns null, getAmountFromSubType throws at equals.
						String subType = prefs.getSubType();

						String verificationCode = verificationCodeEditText
								.getText().toString().trim();
						// Arguments in order: session id, code, amount from the period (for
						// example "Y" gives 2000), then subscription 0, the fixed cycle and
						// interval 30.
						callback.onPositiveButtonSelected(which, sessionId,
								verificationCode,
								getAmountFromSubType(subType), 0, " \" \" ",
								30);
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

	/**
	 * The comparisons are case-sensitive, so "D" gives 15 and "M" gives 200, while any other
	 * string, such as "m", leaves the amount at 0.
	 */
	public int getAmountFromSubType(String subType) {
		int amount = 0;

		if (subType.equals("D"))
			amount = 15;
		if (subType.equals("M"))
			amount = 200;
		if (subType.equals("Y"))
			amount = 2000;

		return amount;
	}

	public interface DialogCallback {

		/**
		 * The parameters follow the order of the positive handler's call: session id, code,
		 * amount, subscription, cycle and interval.
		 */
		public void onPositiveButtonSelected(int which, String sessionId,
				String verificationCode, int amount, int subscription,
				String subscriptionCycle, int subscription_interval);

		/**
		 * This class always passes null as value.
		 */
		public void onNegativeButtonSelected(int which, Object value);
	}
}
