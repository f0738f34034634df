/*
 * Asks the user for a subscription period and a currency, and reports both as short codes through
 * its own nested DialogCallback. getInstance fills the fields, but nothing is saved, so an
 * instance rebuilt without a callback closes in onCreate. onCreateDialog inflates the layout,
 * shows the dialog and then puts its own click handlers on the buttons. The positive handler maps
 * the checked radio ids to codes and stays silent when either group has no choice.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.R;

public class OrderCardDialog extends DialogFragment {

	/**
	 * This is the nested OrderCardDialog.DialogCallback, not the package-level interface, so its
	 * positive answer carries two codes instead of one param.
	 */
	DialogCallback callback;
	int which;
	String title;
	String message;
	String negativeButton;
	String positiveButton;
	/**
	 * Looked up in onCreateDialog; the positive handler compares only the checked ids of the two
	 * groups.
	 */
	RadioGroup mSubscriptionType, mCurrencyCode;
	RadioButton mSubMonthly, mSubYearly, mCurDollars, mCurPounds, mCurNaira;

	public static OrderCardDialog getInstance(DialogCallback callback,
			int which, String title, String message, String positiveButton,
			String negativeButton) {
		OrderCardDialog frag = new OrderCardDialog();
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
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog_card_order layout must hold every id looked up below, or the matching field
		// is null and throws when used.
		View view = View.inflate(getActivity(), R.layout.dialog_card_order,
				null);
		builder.setView(view);
		TextView tv = (TextView) view.findViewById(R.id.textview_text);
		mSubscriptionType = (RadioGroup) view
				.findViewById(R.id.radio_group_subscription_type);
		mCurrencyCode = (RadioGroup) view.findViewById(R.id.radio_group_currency);
		mSubMonthly = (RadioButton) view.findViewById(R.id.radio_button_monthly);
		mSubYearly = (RadioButton) view.findViewById(R.id.radio_button_yearly);
		mCurDollars = (RadioButton) view.findViewById(R.id.radio_button_dollars);
		mCurPounds = (RadioButton) view.findViewById(R.id.radio_button_pounds);
		mCurNaira = (RadioButton) view.findViewById(R.id.radio_button_naira);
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
		// Together with setCancelable(false), touches outside the dialog leave it open.
		dialog.setCanceledOnTouchOutside(false);
		// Empty listeners make the buttons appear; the real handlers are put on the button views
		// after show().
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
		// Buttons exist only after the first show, so getButton below depends on this call.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog closes before the choices are checked, so if a group is left
						// unchecked it closes with no answer reported.
						getDialog().dismiss();
						String curType, subType;
						{
							// getCheckedRadioButtonId returns -1 when nothing is checked, which
							// falls to the return. Otherwise naira maps to "NG", dollars to "USD"
							// and pounds to "PND".
							int cur = mCurrencyCode.getCheckedRadioButtonId();
							if (cur == R.id.radio_button_naira)
								curType = "NG";
							else if (cur == R.id.radio_button_dollars)
								curType = "USD";
							else if (cur == R.id.radio_button_pounds)
								curType = "PND";
							else
								return;
						}
						{
							// Monthly maps to "MTH" and yearly to "YR"; with no period checked the
							// handler returns without calling back.
							int sub = mSubscriptionType.getCheckedRadioButtonId();
							if (sub == R.id.radio_button_monthly)
								subType = "MTH";
							else if (sub == R.id.radio_button_yearly)
								subType = "YR";
							else
								return;
						}
						// subscriptionType is the period code and currency the currency code. For
						// example, yearly in pounds gives ("YR", "PND").
						callback.onPositiveButtonSelected(which, subType,
								curType);
					}
				});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getDialog().dismiss();
						// The negative answer closes the dialog and reports a null value with the
						// same which id.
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
				// Back is consumed here because the dialog is not cancelable: it reports the
				// negative answer and closes. Other keys return false and pass through.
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
	 * Answer interface for this dialog only; which is echoed from getInstance.
	 */
	public interface DialogCallback {

		public void onPositiveButtonSelected(int which, String subscriptionType,
				String currency);

		/**
		 * This class always passes null as value.
		 */
		public void onNegativeButtonSelected(int which, Object value);
	}
}
