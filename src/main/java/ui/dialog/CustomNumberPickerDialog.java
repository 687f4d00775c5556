/*
 * An alert dialog whose only content is a number picker showing the given strings, indexed from 0
 * to length minus one. The chosen index is held in mSelectedValue: set from the constructor,
 * corrected in initdialog and updated by onValueChange, so getSelectedValue returns the latest
 * index the user scrolled to.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import utils.global.SilknApplication;

public class CustomNumberPickerDialog extends AlertDialog implements
		NumberPicker.OnValueChangeListener {

	private NumberPicker mNumberPicker;
	private Context mContext;
	private String[] mCustomValues;
	private int mSelectedValue;

	public CustomNumberPickerDialog(Context context,
                                    String[] customValues, int selectedValue) {
		super(context);
		mContext = context;
		mCustomValues = customValues;
		mSelectedValue = selectedValue;
		initdialog();
		setListeners();
	}

	private void initdialog() {
		mNumberPicker = new NumberPicker(mContext);
		setView(mNumberPicker);
		// With null values the picker keeps its default range and the given index is neither
		// applied nor corrected.
		if (mCustomValues != null) {
			mNumberPicker.setDisplayedValues(mCustomValues);
			mNumberPicker.setMinValue(0);
			// For three values the range is 0 to 2; a given index of 5 or -1 is then stored as 0.
			mNumberPicker.setMaxValue(mCustomValues.length - 1);
		}

		// An index outside the range is replaced by the minimum, where the picker stays. Index 0
		// needs no call because it already is the minimum.
		if(mSelectedValue > 0 && mCustomValues != null && mSelectedValue < mCustomValues.length)
		    mNumberPicker.setValue(mSelectedValue);
		else if (mCustomValues != null)
		    mSelectedValue = mNumberPicker.getValue();
	}

	private void setListeners() {
		mNumberPicker.setOnValueChangedListener(this);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		mSelectedValue = newVal;
	}

	public int getSelectedValue() {
		return mSelectedValue;
	}
	
	/**
	 * iWhich is one of the DialogInterface button constants; sResTxt is a string resource resolved
	 * through the application instance.
	 */
	public CustomNumberPickerDialog setButton(int iWhich,
			int sResTxt,
                                              DialogInterface.OnClickListener onClickListener) {
		super.setButton(iWhich, SilknApplication.getInstance().getString(sResTxt),
				onClickListener);
		return this;
	}
}
