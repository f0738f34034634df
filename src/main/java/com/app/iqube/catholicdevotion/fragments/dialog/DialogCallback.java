/*
 * Receives answers from DialogFrag and DatePickerDialogFragment; which echoes the caller's id and
 * param carries any result text.
 */
package com.app.iqube.catholicdevotion.fragments.dialog;

public interface DialogCallback {
	
	public void onPositiveButtonSelected(int which, String param);

	public void onNegativeButtonSelected(int which, String param);
	
	public void onNeutralButtonSelected(int which, String param);

	void onDialogCancel(int which);

}
