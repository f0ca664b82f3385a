package com.velrera.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.velrera.startup.R;

/**
 * Progress dialog of the login screens: a spinner beside a message.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
	}

	public void setMessage(int messageId) {
		((TextView) findViewById(R.id.dialog_message)).setText(messageId);
	}
}
