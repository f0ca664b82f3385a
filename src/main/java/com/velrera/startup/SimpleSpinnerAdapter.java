package com.velrera.startup;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Plain text adapter for the spinners of CompleteLoginActivity.
 */
public class SimpleSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * The callers pass 1 as spinnerType; it selects no layout, every spinner uses the platform's
	 * simple rows.
	 */
	public SimpleSpinnerAdapter(Context context, int spinnerType, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
