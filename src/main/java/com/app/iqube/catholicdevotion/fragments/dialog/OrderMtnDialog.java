/*
 * Asks the user to choose a daily, monthly or yearly period and optionally to type another phone
 * number, then sends a billing request to its nested DialogCallback. getInstance fills the fields
 * and creates the shared static AppPreferences. The positive handler maps the period to a letter
 * and an amount, and takes the number from the text box or from the stored user. An instance
 * rebuilt without a callback closes in onCreate.
 */
package com.app.iqube.catholicdevotion.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.Constants;

public class OrderMtnDialog extends DialogFragment {

	DialogCallback callback;

	int which;

	String title;

	String message;

	String negativeButton;

	String positiveButton;

	RadioGroup mSubscriptionType;

	RadioButton mSubDaily, mSubMonthly, mSubYearly;

	CheckBox useOtherNumberBox;

	EditText useOtherNumberEditText;

	/**
	 * Static and replaced on each getInstance; the positive handler reads the stored user's phone
	 * number from it, so getInstance must have run in this process first.
	 */
	static AppPreferences prefs;

	/**
	 * Static, so it is shared by all instances and holds the number from the last positive tap.
	 */
	static String userNo = "";

	public static OrderMtnDialog getInstance(DialogCallback callback,
                                             int which, String title, String message, String positiveButton,
                                             String negativeButton) {
		OrderMtnDialog frag = new OrderMtnDialog();
		// Every getInstance call replaces the instance seen by all instances of this dialog.
		prefs = new AppPreferences();
		frag.callback = callback;
		frag.which = which;
		frag.title = title;
		frag.message = message;
		frag.positiveButton = positiveButton;
		frag.negativeButton = negativeButton;

		return frag;
	}

	/**
	 * The edit text is shown only while the box is checked; GONE also removes its space from the
	 * layout.
	 */
	void toggle(CheckBox box, EditText editText) {
		if (box.isChecked())
			editText.setVisibility(View.VISIBLE);
		else
			editText.setVisibility(View.GONE);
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
		View view = View.inflate(getActivity(),
				R.layout.dialog_mtn_auth_order, null);
		builder.setView(view);
		mSubscriptionType = (RadioGroup) view
				.findViewById(R.id.radio_group_subscription_type);
		mSubDaily = (RadioButton) view.findViewById(R.id.radio_button_daily);
		mSubMonthly = (RadioButton) view.findViewById(R.id.radio_button_monthly);
		mSubYearly = (RadioButton) view.findViewById(R.id.radio_button_yearly);
		useOtherNumberBox = (CheckBox) view.findViewById(R.id.mtn_pay_use_other_no_checkbox);
		useOtherNumberEditText = (EditText) view.findViewById(R.id.mtn_pay_use_other_no_edittext);
		// Set before the listener is attached, so toggle does not run here and the edit text keeps
		// its layout visibility until the box first changes.
		useOtherNumberBox.setChecked(false);
		useOtherNumberBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				toggle(useOtherNumberBox, useOtherNumberEditText);
			}
		});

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
		// Buttons exist only after the first show, so getButton below depends on this call.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog closes before the period is checked, so with no period chosen
						// it closes and nothing is reported.
						getDialog().dismiss();
						char subType;
						// Trimmed, so a box holding only spaces counts as empty and falls back to
						// the stored number.
						String user = useOtherNumberEditText.getText().toString().trim();
						//verify subscription type
						int sub = mSubscriptionType.getCheckedRadioButtonId();
						// Daily maps to 'D', monthly to 'M' and yearly to 'Y'; the -1 returned
						// when nothing is checked ends the handler.
						if (sub == R.id.radio_button_daily)
							subType = 'D';
						else if (sub == R.id.radio_button_monthly)
							subType = 'M';
						else if (sub == R.id.radio_button_yearly)
							subType = 'Y';
						else
							return;
						// A typed number wins even if the box was later unchecked and the edit
						// text hidden, since only the text is tested. For example, " 123 " is sent
						// as "123", while an empty box sends the stored user's phone number.
						if (!TextUtils.isEmpty(user)) {
							userNo = user;
						} else {
							userNo = prefs.getUser().getPhoneNumber();
						}
						// The amount follows the period. For example, 'M' sends 200 with currency
						// "NGN" and the chosen number as mdn.
						callback.onPositiveButtonSelected(which, subType,
								"billing@merchant.example",
								"YOUR_BILLING_PASSWORD",
								getAmountFromSubType(subType), "NGN",
								Constants.MTN_CHAP_ID, userNo, 50840);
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
	 * D gives 15, M gives 200 and Y gives 2000; any other char leaves the amount at 0.
	 */
	public int getAmountFromSubType(char subType) {
		int amount = 0;

		switch (subType) {
		case 'D':
			amount = 15;
			break;

		case 'M':
			amount = 200;
			break;

		case 'Y':
			amount = 2000;
			break;
		}
		return amount;
	}

	/**
	 * Answer interface for this dialog only; the arguments arrive in the order the positive
	 * handler passes them.
	 */
	public interface DialogCallback {

		public void onPositiveButtonSelected(int which, char subType,
				String username, String password, int amount, String currencyCode,
				int carrier_id, String mdn, int nexva_app_id);

		/**
		 * This class always passes null as value.
		 */
		public void onNegativeButtonSelected(int which, Object value);
	}
}
